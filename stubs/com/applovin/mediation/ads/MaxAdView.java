// Part of the AppLovin MAX stand-in (com.applovin.mediation.ads): the banner view. loadAd() answers on
// the main looper after StandInAds.loadDelayMs with onAdLoaded and one impression's revenue (or
// onAdLoadFailed 204 when StandInAds says no fill). Nothing is rendered; the view is an empty
// FrameLayout of the banner's place. No automatic refresh: each loadAd() is one load.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private static final String TAG = "AppLovinSdk";

    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener l) {
        listener = l;
    }

    public void setRevenueListener(MaxAdRevenueListener l) {
        revenueListener = l;
    }

    public void setExtraParameter(String key, String value) {
        Log.i(TAG, "Banner " + adUnitId + " setExtraParameter " + key + "=" + value);
        extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    /**
     * Only a flag that isAutoRefreshEnabled reports; no reload ever follows from it, whereas a MAX
     * banner reloads itself on a timer while refresh is on.
     */
    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public boolean isAutoRefreshEnabled() {
        return autoRefresh;
    }

    public void loadAd() {
        Log.i(TAG, "Banner loadAd " + adUnitId);
        main.postDelayed(() -> {
            if (destroyed) {
                return;
            }
            final MaxAd ad = new StandInAds.Ad(adUnitId, MaxAdFormat.BANNER);
            if (StandInAds.failsToLoad(adUnitId)) {
                Log.i(TAG, "Banner onAdLoadFailed " + adUnitId + " 204 No Fill");
                if (listener != null) listener.onAdLoadFailed(adUnitId, new StandInAds.Error(204, "No Fill"));
                return;
            }
            Log.i(TAG, "Banner onAdLoaded " + adUnitId);
            if (listener != null) listener.onAdLoaded(ad);
            Log.i(TAG, "Banner onAdRevenuePaid " + adUnitId + " " + ad.getRevenue());
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        }, StandInAds.loadDelayMs);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        revenueListener = null;
    }
}
