/*
 * Keeps a process-wide flag in a volatile static and sends the s_ad_disabled event the first time
 * onAdsDisabled runs.
 */
package com.zaldetec.juggle.common.utils;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import org.json.JSONObject;

/**
 * Notes that ads are switched off for this device (the ad SDK is then never started) and reports
 * it once per process.
 */
public final class AdSwitchHelper {
    private static volatile boolean adsDisabled;

    private AdSwitchHelper() {
    }

    public static void onAdsDisabled() {
        if (adsDisabled) {
            return;
        }
        // The flag is set before tracking, so a later call returns early even if tracking throws.
        adsDisabled = true;
        GlDataManager.thinking.eventTracking("s_ad_disabled", new JSONObject());
    }

    public static boolean isAdsDisabled() {
        return adsDisabled;
    }
}
