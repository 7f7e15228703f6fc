/*
 * Relays a Google Mobile Ads query-info result to a BiddingListener: failure passes on the
 * message, while success passes the ad unit id fixed at construction, the query string and the
 * QueryInfo.
 */
package app.privoria;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import bidding.BiddingListener;

public class BiddingQueryCallback extends QueryInfoGenerationCallback{

    private String adUnitId;
    private BiddingListener listener;

    public BiddingQueryCallback(String unitId, BiddingListener callback) {
        adUnitId = unitId;
        listener = callback;
    }

    @Override
    public void onFailure(String message) {
        listener.onFailure(message);
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        listener.onSuccess(adUnitId, queryInfo.getQuery(), queryInfo);
    }
}
