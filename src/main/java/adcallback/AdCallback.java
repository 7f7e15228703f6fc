/*
 * Reports either a ready ad with its AdConfig or an error naming the ad network.
 */
package adcallback;

import app.ads.config.AdConfig;

public interface AdCallback {
    void onAdReady(AdConfig adConfig);
    void onAdError(String adNetwork, String error);
}
