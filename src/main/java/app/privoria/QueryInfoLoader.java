package app.privoria;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import adtype.AdType;

import bidding.BiddingCallbackWrapper;
import bidding.BiddingLoadCallback;
import bidding.BiddingLoader;

import adrequest.AdRequestProvider;

public class QueryInfoLoader extends BiddingLoader {

    //providing the method to build GADs AdRequest.
    private AdRequestProvider requestProvider;

    public QueryInfoLoader(AdRequestProvider provider) {
        requestProvider = provider;
    }

    /**
     * load resolves the unit id from the ad type; loadWithUnitId lets callers supply the id
     * directly.
     */
    @Override
    public void load(Context context, AdType adType, com.unity3d.scar.adapter.common.a_2 callback, BiddingLoadCallback loadCallback) {
        String unitId = getAdUnitId(adType);

        loadWithUnitId(context, unitId, adType, callback, loadCallback);
    }

    @Override
    public void loadWithUnitId(Context context, String adUnitId, AdType adType, com.unity3d.scar.adapter.common.a_2 callback, BiddingLoadCallback loadCallback) {
        // A new AdRequest is built for every load.
        AdRequest adRequest = requestProvider.buildAdRequest();

        BiddingQueryCallback queryCallback = new BiddingQueryCallback(adUnitId, new BiddingCallbackWrapper<>(callback,loadCallback));

        // QueryInfo.generate returns at once; the result reaches the listener later through
        // queryCallback's onSuccess or onFailure.
        QueryInfo.generate(context, getAdFormat(adType),
                adRequest,
                queryCallback
        );
    }

    /**
     * Unlisted types map to UNKNOWN, and a null adType throws from the switch.
     */
    public AdFormat getAdFormat(AdType adType){
        switch (adType) {
            case BANNER:
                return AdFormat.BANNER;
            case INTERSTITIAL:
                return AdFormat.INTERSTITIAL;
            case REWARDED:
                return AdFormat.REWARDED;
            default:
                return AdFormat.UNKNOWN;
        }
    }
}
