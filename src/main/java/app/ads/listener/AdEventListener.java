/*
 * Callbacks for the SDK init result, ad readiness and paid revenue, where each ad event carries
 * its AdConfig.
 */
package app.ads.listener;

import app.ads.config.AdConfig;

public interface AdEventListener {
    void onAdRevenuePaid(AdConfig config);

    /**
     * ad callback.
     */
    void onInitComplete(Boolean result, String message);

    void onAdReady(AdConfig config);
}
