/*
 * Produces Google Mobile Ads query-info signals for bidding loads. collectSignal derives a key
 * from the ad type through the inherited getSignalKey and passes it to collectPlacementSignal.
 * That method builds an AdRequest from the injected provider and starts QueryInfo.generate. The
 * result arrives later in a QueryInfoCallback, which carries the key into a BiddingCallbackWrapper
 * built from the a_2 callback, the shared QueryInfo cache and the load callback.
 */
package ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import admodel.AdType;
import adrequest.AdRequestProvider;
import bidding.BiddingCallbackWrapper;
import bidding.BiddingLoadCallback;
import bidding.BiddingLoader;
import bidding.QueryCallback;

/**
 * Generates encoded signals
 */
public class PrivoRiaInfoSignals extends BiddingLoader {

    // Supplies the AdRequest passed to QueryInfo.generate
    private AdRequestProvider requestFactory;

    // Keeps each QueryInfo by its signal key, for the loaders
    private QueryCallback<QueryInfo> queryInfoCache;

    public PrivoRiaInfoSignals(AdRequestProvider factory, QueryCallback<QueryInfo> cache){
        super();
        requestFactory = factory;
        queryInfoCache = cache;
    }

    /**
     * Generate the request signals for an ad load bid request.
     *
     * @param context  The context of the application.
     * @param adFormat The type of bidding ad request to fetch.
     * @param callback The callback to notify when the request succeeded or failed.
     */
    @Override
    public void collectSignal(Context context, AdType adFormat, com.unity3d.scar.adapter.common.a_2 unityCallback,
                         BiddingLoadCallback callback) {
        // Callers that already hold their own placement key can skip this step by calling
        // collectPlacementSignal directly.
        this.collectPlacementSignal(context, getSignalKey(adFormat), adFormat, unityCallback, callback);
    }

    @Override
    public void collectPlacementSignal(Context context, String key, AdType adFormat,
                                com.unity3d.scar.adapter.common.a_2 unityCallback,
                                BiddingLoadCallback callback) {
        AdRequest adRequest = requestFactory.buildAdRequest();
        // The key is attached to the callback because generate returns nothing; the key is only
        // used again when the SDK reports success.
        QueryInfoCallback ourCallback = new QueryInfoCallback(key, new BiddingCallbackWrapper<>(unityCallback, queryInfoCache, callback));
        QueryInfo.generate(context, toAdFormat(adFormat), adRequest, ourCallback);
    }

    /**
     * Any AdType other than BANNER or REWARDED falls to the default branch and maps to
     * AdFormat.INTERSTITIAL, including enum constants added later.
     */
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
