/*
 * Turns GMA rewarded-ad callbacks into calls on the host listener i_2. The load callback stores
 * the ad on the RewardedAdLoader, attaches the show callback the constructor builds once, then
 * tells the tracked load listener and the host listener. getRewardListener is a separate object of
 * the kind GMA takes when a rewarded ad is shown.
 */
package ads;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.scar.adapter.common.i_2;

/**
 * GMA callbacks of one rewarded loader: a loaded ad is handed to the loader, then the tracked load listener
 * and the host's listener are told; the show events and the reward go to the host's listener.
 */
public class RewardedAdEventListener extends AdListenerWrapper {

    private final i_2 listener;
    private final RewardedAdLoader loader;

    private final FullScreenContentCallback contentCallback;

    private final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            // The ad is stored and wired first, so the listeners told next can show it at once.
            loader.setAd(rewardedAd);
            rewardedAd.setFullScreenContentCallback(contentCallback);
            notifyLoaded();
            listener.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // A failed load leaves the loader's ad unchanged and skips the tracked load listener.
            listener.onAdFailedToLoad(error.getCode(), error.getMessage());
        }
    };

    private final OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem reward) {
            // The RewardItem's amount and type are dropped, so the host listener learns only that
            // a reward was earned.
            listener.onUserEarnedReward();
        }
    };

    public RewardedAdEventListener(i_2 listener, RewardedAdLoader loader) {
        this.listener = listener;
        this.loader = loader;
        this.contentCallback = showCallback(listener);
    }

    public RewardedAdLoadCallback getLoadCallback() {
        return loadCallback;
    }

    public OnUserEarnedRewardListener getRewardListener() {
        return rewardListener;
    }
}
