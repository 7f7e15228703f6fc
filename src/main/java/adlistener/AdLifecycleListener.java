/*
 * Receives shown, clicked, closed and failed events for an ad, each passing its AdConfig.
 */
package adlistener;

import app.ads.config.AdConfig;

public interface AdLifecycleListener {
    void onAdShown(AdConfig adConfig);
    void onAdClicked(AdConfig adConfig);
    void onAdClosed(AdConfig adConfig);
    void onAdFailed(AdConfig adConfig, String error);
}
