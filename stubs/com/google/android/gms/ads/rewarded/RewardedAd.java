// Stand-in for Google Mobile Ads' RewardedAd: load answers on the main looper (an ad when the request carries an
// ad string, else a no-fill error); show opens the ad, counts an impression, pays the reward and closes it at
// once; a second show fails.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final RewardedAdLoadCallback loadCallback) {
        final String adString = request.getAdInfo() == null ? null : request.getAdInfo().getAdString();
        Log.d("GMA", "RewardedAd.load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adString == null || adString.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
            } else {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Log.d("GMA", "RewardedAd.show " + adUnitId);
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            }
            return;
        }
        shown = true;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (rewardListener != null) {
            // Fixed reward here; in GMA the type and amount come from the ad unit's settings.
            rewardListener.onUserEarnedReward(new RewardItem("coins", 1));
        }
        if (callback != null) {
            // Closed at once, with no UI, unlike a real rewarded ad.
            callback.onAdDismissedFullScreenContent();
        }
    }
}
