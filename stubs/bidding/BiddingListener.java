// Stand-in for the Unity Ads SCAR host's bidding listener: one signal (the GMA query string) or one error.
package bidding;

import com.google.android.gms.ads.query.QueryInfo;

public interface BiddingListener {
    void onSuccess(String key, String signal, QueryInfo queryInfo);

    void onFailure(String error);
}
