/*
 * Loads and shows a rewarded ad. startLoad passes the request to RewardedAd.load with the load
 * callback of its RewardedAdEventListener. show displays the ad stored through setAd, and reports
 * the error from b_2.a to errorHandler when nothing is stored.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.scar.adapter.common.i_2;

import admodel.AdLoadListener;
import admodel.AdRequestInfo;
import admodel.ShowableAd;

public class RewardedAdLoader extends AdLoader<RewardedAd> implements ShowableAd {

    public RewardedAdLoader(Context context, QueryInfo queryInfo, AdRequestInfo adRequest,
                            com.unity3d.scar.adapter.common.d_2 errorHandler, i_2 rewardedListener) {
        super(context, adRequest, queryInfo, errorHandler);

        tracker = new RewardedAdEventListener(rewardedListener, this);
    }

    @Override
    protected void startLoad(AdRequest adRequest, AdLoadListener adLoadListener) {
        // Loading is asynchronous, and the outcome is delivered only through the tracker's load
        // callback.
        RewardedAd.load(context, this.adConfig.getAdUnitId(), adRequest, ((RewardedAdEventListener) tracker).getLoadCallback());
    }

    @Override
    public void show(Activity activity) {
        if (ad != null) {
            // The reward listener comes from the same tracker, so load and reward events reach one
            // listener object.
            ad.show(activity, ((RewardedAdEventListener) tracker).getRewardListener());
        } else {
            errorHandler.handleError(com.unity3d.scar.adapter.common.b_2.a(adConfig));
        }
    }
}
