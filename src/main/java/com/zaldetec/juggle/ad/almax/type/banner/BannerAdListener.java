/*
 * Callbacks forwarded by AbsBannerManager.load from the MAX view listener; each gets an AdConfig
 * built from the MAX ad, while a load failure gets the unit id and message.
 */
package com.zaldetec.juggle.ad.almax.type.banner;

import app.ads.config.AdConfig;

/**
 * What happens to a banner: loaded or not, display failures, clicks and full-screen expansion.
 */
public interface BannerAdListener {
    void onAdLoadFailed(String adUnitId, String errorMsg);

    void onAdLoaded(AdConfig adConfig);

    void onAdDisplayFailed(AdConfig adConfig, String errorMsg);

    void onAdClicked(AdConfig adConfig);

    void onAdExpanded(AdConfig adConfig);

    void onAdCollapsed(AdConfig adConfig);
}
