// Stand-in for the AppLovin MAX rewarded ad (com.applovin.mediation.ads.MaxRewardedAd): one instance
// per unit id; the behaviour is FullscreenAd's, with the user rewarded before the ad hides.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        setListenerInternal(listener);
    }

    @Override
    void onShown(MaxAd ad) {
        if (listener instanceof MaxRewardedAdListener) {
            MaxRewardedAdListener l = (MaxRewardedAdListener) listener;
            l.onRewardedVideoStarted(ad);
            l.onRewardedVideoCompleted(ad);
            Log.i("AppLovinSdk", "REWARDED onUserRewarded " + ad.getAdUnitId());
            // The reward is fixed here at one unit labelled coins; in MAX it is the amount and
            // currency set up for the ad unit.
            l.onUserRewarded(ad, new StandInAds.Reward());
        }
    }

    /** Test hook: forget the per-unit instances. */
    public static synchronized void resetForTest() {
        instances.clear();
    }
}
