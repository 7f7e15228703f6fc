// Stand-in for the Unity Ads SCAR host's bidding callback: records each answer in the result store (and the
// QueryInfo in the cache, when one is given) and leaves the dispatch group.
package bidding;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.a_2;

public class BiddingCallbackWrapper<T> implements BiddingListener {
    private final a_2 dispatcher;
    private final QueryCallback<T> cache;
    private final BiddingLoadCallback results;

    public BiddingCallbackWrapper(a_2 dispatcher, BiddingLoadCallback results) {
        this(dispatcher, null, results);
    }

    public BiddingCallbackWrapper(a_2 dispatcher, QueryCallback<T> cache, BiddingLoadCallback results) {
        this.dispatcher = dispatcher;
        this.cache = cache;
        this.results = results;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(String key, String signal, QueryInfo queryInfo) {
        if (cache != null) {
            cache.put(key, (T) queryInfo);
        }
        results.onSignal(key, signal);
        dispatcher.leave();
    }

    @Override
    public void onFailure(String error) {
        results.onError(error);
        dispatcher.leave();
    }
}
