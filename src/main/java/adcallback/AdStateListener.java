package adcallback;

import app.ads.config.AdConfig;

/**
 * isComplete is a boxed Boolean, so implementations may receive null.
 */
public interface AdStateListener {
    void onAdOpened(AdConfig adConfig);

    void onAdRewarded(AdConfig adConfig, String info);

    void onAdClosed(AdConfig adConfig);

    void onAdCompleted(AdConfig adConfig, Boolean isComplete);
}
