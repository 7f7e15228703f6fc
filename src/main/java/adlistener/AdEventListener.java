package adlistener;

import app.ads.config.AdConfig;

/**
 * Reports a load outcome: onAdLoaded with the config, or onAdError naming the ad unit.
 */
public interface AdEventListener {
    void onAdLoaded(AdConfig adConfig);

    void onAdError(String adUnitId, String error);
}
