// Stand-in for Google Mobile Ads' InterstitialAd: load answers on the main looper (an ad when the request carries
// an ad string, else a no-fill error); show opens the ad, counts an impression and closes it at once; a second
// show fails.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        final String adString = request.getAdInfo() == null ? null : request.getAdInfo().getAdString();
        Log.d("GMA", "InterstitialAd.load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adString == null || adString.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
            } else {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        Log.d("GMA", "InterstitialAd.show " + adUnitId);
        if (callback == null) {
            // Without a callback nothing is shown, unlike GMA, which shows the ad regardless.
            return;
        }
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        // Dismissed at once, with no activity or UI, unlike a real interstitial.
        callback.onAdDismissedFullScreenContent();
    }
}
