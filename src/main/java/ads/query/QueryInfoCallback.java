/*
 * Adapts the SDK's QueryInfo generation callback to a BiddingListener. Success forwards the stored
 * key, the query string and the QueryInfo itself; failure forwards only the error message.
 */
package ads.query;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import bidding.BiddingListener;

public class QueryInfoCallback extends QueryInfoGenerationCallback {

    private String adId;
    private BiddingListener callback;

    public QueryInfoCallback(String adId, BiddingListener bCallback){
        this.adId = adId;
        callback = bCallback;
    }

    @Override
    public void onFailure(String error) {
        callback.onFailure(error);
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        String query = queryInfo.getQuery();
        callback.onSuccess(adId, query, queryInfo);
    }
}
