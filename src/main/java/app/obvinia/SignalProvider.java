/*
 * Provides bidding signals by asking the Google Mobile Ads SDK for QueryInfo for a given
 * placement. collectPlacementSignal builds a plain AdRequest and wraps the dispatcher, the stored
 * queryCallback and the load callback in a BiddingQueryCallback. That callback then receives the
 * result of QueryInfo.generate. collectSignal has no placement, so it only reports an error
 * through reportSignalError. getAdFormat maps the ad type to the SDK format.
 */
package app.obvinia;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.a_2;

import admodel.AdType;

import app.privoria.BiddingQueryCallback;

import bidding.BiddingCallbackWrapper;
import bidding.BiddingLoader;
import bidding.BiddingLoadCallback;
import bidding.QueryCallback;

public class SignalProvider extends BiddingLoader {

    /**
     * Supplied at construction and handed to every BiddingCallbackWrapper, so all placement
     * queries from this instance report to it.
     */
    private QueryCallback<QueryInfo> queryCallback;

    public SignalProvider(QueryCallback<QueryInfo> queryCallback) {
        this.queryCallback = queryCallback;
    }

    @Override
    public void collectSignal(Context context, AdType adType, a_2 dispatcher,
                     BiddingLoadCallback loadCallback) {
        reportSignalError(
                "GMA v2000 - SCAR signal retrieval without a placementId not relevant", dispatcher, loadCallback);
    }


    @Override
    public void collectPlacementSignal(Context context, String placementId, AdType adType, a_2 dispatcher,
                     BiddingLoadCallback loadCallback) {
        // The request carries no extras or targeting; it only serves as the template for the
        // query.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        BiddingQueryCallback adLoadCallback =
                new BiddingQueryCallback(
                        placementId, new BiddingCallbackWrapper<>(dispatcher, queryCallback, loadCallback));

        // Generation runs inside the SDK, and the outcome reaches BiddingQueryCallback keyed by
        // the placementId given above.
        QueryInfo.generate(context, getAdFormat(adType), adRequest, adLoadCallback);
    }

    public AdFormat getAdFormat(AdType adType) {
        switch (adType) {
            case INTERSTITIAL:
                return AdFormat.INTERSTITIAL;
            case BANNER:
                return AdFormat.BANNER;
            case REWARDED:
                return AdFormat.REWARDED;
        }
        // Any type outside the three cases above is treated as a banner.
        return AdFormat.BANNER;
    }

}
