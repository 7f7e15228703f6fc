// Part of the AppLovin MAX stand-in (com.applovin.mediation.ads): the fake ad and error objects the
// stand-in's full-screen ads hand to their listeners, plus the switches a test or the console may set
// (no fill, revenue, network name) and a hook that plays a user's click. No network, nothing rendered.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class StandInAds {
    /** Every load fails with 204 "No Fill" while set. */
    public static boolean noFill = false;
    /** Loads of these unit ids fail with 204 "No Fill". */
    public static final Set<String> noFillUnits = new HashSet<>();
    /** Revenue (USD) of each impression, unless revenueByUnit names the unit. */
    public static double revenue = 0.002;
    public static final Map<String, Double> revenueByUnit = new HashMap<>();
    public static String networkName = "AppLovin";
    /** Time from loadAd() to the load callback on the main looper. */
    public static long loadDelayMs = 100;

    /** The last full-screen ad created for each unit id. */
    static final Map<String, FullscreenAd> ads = new LinkedHashMap<>();

    private StandInAds() {
    }

    /** Plays a user's click on the ad of this unit id (its listener's onAdClicked). */
    public static void click(String adUnitId) {
        FullscreenAd ad = ads.get(adUnitId);
        if (ad != null && ad.listener != null) {
            ad.listener.onAdClicked(ad.makeAd());
        }
    }

    /** The extra parameters set on the last ad of this unit id (empty when there is none). */
    public static Map<String, String> extraParameters(String adUnitId) {
        FullscreenAd ad = ads.get(adUnitId);
        return ad != null ? ad.getExtraParameters() : new HashMap<>();
    }

    /** Clears the switches and destroys every ad made so far (none stays ready). */
    public static void reset() {
        noFill = false;
        noFillUnits.clear();
        revenue = 0.002;
        revenueByUnit.clear();
        networkName = "AppLovin";
        loadDelayMs = 100;
        for (FullscreenAd ad : ads.values()) {
            ad.destroy();
        }
        ads.clear();
        MaxRewardedAd.resetForTest();
    }

    static boolean failsToLoad(String adUnitId) {
        return noFill || noFillUnits.contains(adUnitId);
    }

    static double revenueOf(String adUnitId) {
        Double r = revenueByUnit.get(adUnitId);
        return r != null ? r : revenue;
    }

    static final class Ad implements MaxAd {
        private final String adUnitId;
        private final MaxAdFormat format;
        private final double revenue;
        private final String network;

        Ad(String adUnitId, MaxAdFormat format) {
            this.adUnitId = adUnitId;
            this.format = format;
            this.revenue = revenueOf(adUnitId);
            this.network = networkName;
        }

        @Override public String getAdUnitId() { return adUnitId; }
        @Override public String getNetworkName() { return network; }
        /**
         * Fixed strings in this stub; in MAX these come from the network and creative that served
         * the ad.
         */
        @Override public String getNetworkPlacement() { return "standin_placement"; }
        @Override public String getCreativeId() { return "standin_creative"; }
        @Override public String getAdReviewCreativeId() { return "standin_review_creative"; }
        @Override public double getRevenue() { return revenue; }
        @Override public MaxAdFormat getFormat() { return format; }
        /**
         * Reads the current loadDelayMs, so a later change reaches ads already made; in MAX it is
         * the measured latency of the ad's own request.
         */
        @Override public long getRequestLatencyMillis() { return loadDelayMs; }
        @Override public MaxAdWaterfallInfo getWaterfall() { return null; }
    }

    static final class Error implements MaxError {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override public int getCode() { return code; }
        @Override public String getMessage() { return message; }
        @Override public long getRequestLatencyMillis() { return loadDelayMs; }
        @Override public MaxAdWaterfallInfo getWaterfall() { return null; }
    }

    static final class Reward implements MaxReward {
        @Override public String getLabel() { return "coins"; }
        @Override public int getAmount() { return 1; }
    }
}
