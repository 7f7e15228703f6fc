// Stand-in for Google Mobile Ads' banner AdView: loadAd answers through the AdListener on the main looper
// (loaded and an impression when the request carries an ad string, else a no-fill error).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final String adString = request.getAdInfo() == null ? null : request.getAdInfo().getAdString();
        Log.d("GMA", "AdView.loadAd " + adUnitId + " " + adSize);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) {
                return;
            }
            // Decided only by the ad string; real GMA requests the ad from its servers.
            if (adString == null || adString.isEmpty()) {
                adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
            } else {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
        });
    }
}
