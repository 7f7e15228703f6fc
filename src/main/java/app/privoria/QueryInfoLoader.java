/*
 * Generates Google Mobile Ads QueryInfo signals for an ad type or for a given ad unit id. Each
 * call builds a fresh AdRequest from the provider, wraps the caller's callback, the shared
 * QueryInfo cache and the load callback in a BiddingCallbackWrapper, and passes that to
 * QueryInfo.generate through a BiddingQueryCallback carrying the unit id. The result comes back
 * later through that callback chain rather than as a return value.
 */
package app.privoria;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import admodel.AdType;

import bidding.BiddingCallbackWrapper;
import bidding.BiddingLoadCallback;
import bidding.BiddingLoader;
import bidding.QueryCallback;

import adrequest.AdRequestProvider;

public class QueryInfoLoader extends BiddingLoader {

    //providing the method to build GADs AdRequest.
    private AdRequestProvider requestProvider;

    // Keeps each QueryInfo by its ad unit id, for the loaders
    private QueryCallback<QueryInfo> queryInfoCache;

    public QueryInfoLoader(AdRequestProvider provider, QueryCallback<QueryInfo> cache) {
        requestProvider = provider;
        queryInfoCache = cache;
    }

    /**
     * collectSignal resolves the unit id from the ad type; collectPlacementSignal lets callers supply the id
     * directly.
     */
    @Override
    public void collectSignal(Context context, AdType adType, com.unity3d.scar.adapter.common.a_2 callback, BiddingLoadCallback loadCallback) {
        // The unit id comes from getSignalKey for the given type.
        String unitId = getSignalKey(adType);

        collectPlacementSignal(context, unitId, adType, callback, loadCallback);
    }

    @Override
    public void collectPlacementSignal(Context context, String adUnitId, AdType adType, com.unity3d.scar.adapter.common.a_2 callback, BiddingLoadCallback loadCallback) {
        // A new AdRequest is built for every signal request.
        AdRequest adRequest = requestProvider.buildAdRequest();

        // The wrapper gets the same cache instance on every call, so all results land in one
        // shared store.
        BiddingQueryCallback queryCallback = new BiddingQueryCallback(adUnitId, new BiddingCallbackWrapper<>(callback, queryInfoCache, loadCallback));

        QueryInfo.generate(context, getAdFormat(adType),
                adRequest,
                queryCallback
        );
    }

    /**
     * Ad types other than banner, interstitial and rewarded map to UNKNOWN.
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
