/*
 * Receives show, show-failure, click and close events for an ad, each with its AdConfig; close
 * also says whether the ad completed.
 */
package adcallback;

import app.ads.config.AdConfig;

public interface AdStateListener {
    void onAdShown(AdConfig adConfig);

    void onAdShowFailed(AdConfig adConfig, String info);

    void onAdClicked(AdConfig adConfig);

    void onAdClosed(AdConfig adConfig, Boolean isComplete);
}
