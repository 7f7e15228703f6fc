// Stand-in for the AppLovin MAX interstitial ad (com.applovin.mediation.ads.MaxInterstitialAd); the
// behaviour is FullscreenAd's.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        // Unlike MAX, this stub ignores the activity.
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        setListenerInternal(listener);
    }
}
