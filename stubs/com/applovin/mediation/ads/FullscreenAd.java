// Part of the AppLovin MAX stand-in (com.applovin.mediation.ads): what the interstitial and rewarded
// ads share. loadAd() answers on the main looper after StandInAds.loadDelayMs with onAdLoaded (or
// onAdLoadFailed 204 when StandInAds says no fill); showAd() of a ready ad posts displayed, revenue
// paid, (rewarded) rewarded, hidden; of an ad that is not ready, display failed.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.HashMap;
import java.util.Map;

abstract class FullscreenAd {
    private static final String TAG = "AppLovinSdk";

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> extraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;
    private boolean loading;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        StandInAds.ads.put(adUnitId, this);
    }

    MaxAd makeAd() {
        return new StandInAds.Ad(adUnitId, format);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isReady() {
        return ready;
    }

    void setListenerInternal(MaxAdListener l) {
        listener = l;
    }

    public void setRevenueListener(MaxAdRevenueListener l) {
        revenueListener = l;
    }

    public void setExtraParameter(String key, String value) {
        Log.i(TAG, format.getLabel() + " " + adUnitId + " setExtraParameter " + key + "=" + value);
        extraParameters.put(key, value);
    }

    /** The extra parameters set on this ad (the price corridor keys among them). */
    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    public void loadAd() {
        Log.i(TAG, format.getLabel() + " loadAd " + adUnitId);
        loading = true;
        main.postDelayed(() -> {
            loading = false;
            MaxAdListener l = listener;
            if (StandInAds.failsToLoad(adUnitId)) {
                ready = false;
                Log.i(TAG, format.getLabel() + " onAdLoadFailed " + adUnitId + " 204 No Fill");
                if (l != null) l.onAdLoadFailed(adUnitId, new StandInAds.Error(204, "No Fill"));
            } else {
                ready = true;
                Log.i(TAG, format.getLabel() + " onAdLoaded " + adUnitId);
                if (l != null) l.onAdLoaded(makeAd());
            }
        }, StandInAds.loadDelayMs);
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(String placement) {
        Log.i(TAG, format.getLabel() + " showAd " + adUnitId + " ready=" + ready);
        // The placement is dropped in this stub; in MAX it travels with the shown ad and its
        // impression.
        final MaxAd ad = makeAd();
        if (!ready) {
            main.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(ad, new StandInAds.Error(-23, "ad not ready"));
            });
            return;
        }
        ready = false;
        main.post(() -> {
            Log.i(TAG, format.getLabel() + " onAdDisplayed " + adUnitId);
            if (listener != null) listener.onAdDisplayed(ad);
        });
        main.post(() -> {
            Log.i(TAG, format.getLabel() + " onAdRevenuePaid " + adUnitId + " " + ad.getRevenue());
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        main.post(() -> onShown(ad));
        // Hidden follows the other posts at once here, with no user in between; in MAX it comes
        // only when the user closes the ad.
        main.post(() -> {
            Log.i(TAG, format.getLabel() + " onAdHidden " + adUnitId);
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    /** Between revenue and hidden: the rewarded ad's reward. */
    void onShown(MaxAd ad) {
    }

    public void destroy() {
        ready = false;
        listener = null;
        revenueListener = null;
    }
}
