package ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import ads.bidding.BiddingCallbackWrapper;
import ads.bidding.BiddingLoadCallback;
import ads.bidding.BiddingLoader;
import ads.format.AdType;
import ads.request.AdCore;

/**
 * Generates encoded signals
 */
public class PrivoRiaInfoSignals extends BiddingLoader {

    // Supplies the AdRequest passed to QueryInfo.generate
    private AdCore<AdRequest> requestFactory;

    public PrivoRiaInfoSignals(AdCore<AdRequest> factory){
        super();
        requestFactory = factory;
    }

    /**
     * Generate the request signals for an ad load bid request.
     *
     * @param context  The context of the application.
     * @param adFormat The type of bidding ad request to fetch.
     * @param callback The callback to notify when the request succeeded or failed.
     */
    @Override
    public void generate(Context context, AdType adFormat, com.unity3d.scar.adapter.common.a_2 unityCallback,
                         BiddingLoadCallback callback) {
        this.generateWithKey(context, getSignalKey(adFormat), adFormat, unityCallback, callback);
    }

    @Override
    public void generateWithKey(Context context, String key, AdType adFormat,
                                com.unity3d.scar.adapter.common.a_2 unityCallback,
                                BiddingLoadCallback callback) {
        AdRequest adRequest = requestFactory.buildRequest();
        QueryInfoCallback ourCallback = new QueryInfoCallback(key, new BiddingCallbackWrapper<>(unityCallback, callback));
        QueryInfo.generate(context, toAdFormat(adFormat), adRequest, ourCallback);
    }

    public AdFormat toAdFormat(AdType adFormat) {
        switch(adFormat) {
            case BANNER:
                return AdFormat.BANNER;
            case REWARDED:
                return AdFormat.REWARDED;
            default:
                return AdFormat.INTERSTITIAL;
        }
    }
}
