package app.ads.listener;

import app.ads.config.AdConfig;

/**
 * The result is a boxed Boolean, so it may be null.
 */
public interface AdEventListener {
    void onAdShow(AdConfig config);

    /**
     * ad callback.
     */
    void onAdCallback(Boolean result, String message);

    void onAdClick(AdConfig config);
}
