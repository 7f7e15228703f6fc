/*
 * Gathers the figures a plan request needs from three kinds of source. Plan fields are looked up
 * live in GamePlanManager. Device facts come from the platform and the trackers. Returning-user
 * counters are cached in static fields that only refresh() fills, so refresh must run before those
 * getters mean anything. Attribution is cached by setAttribution and read back through its
 * getters, while the media source is read live from MainApplication on each call.
 */
package stats;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.datareport.core.HSTracker;

import org.cocos2dx.javascript.MainApplication;
import org.cocos2dx.javascript.TimeUtil;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

import gameplan.GamePlanManager;

/**
 * The user's figures the plan request sends: the plan fields last handed out, device facts, and
 * for returning users their activity, ad and game counters (read from the prefs the trackers
 * keep) and their attribution.
 */
public final class AdStats {

    /**
     * Cached returning-user counters; they stay 0 until refresh() runs and keep their values until
     * the next refresh.
     */
    private static int activeDay;
    private static long gameDuration;
    private static double ecpm;
    private static int adNum;
    private static int gameNum;
    private static double gameRevenue;
    /**
     * Attribution starts as empty strings and changes only through setAttribution.
     */
    private static String campaign = "";
    private static String adset = "";
    private static String ad = "";

    private AdStats() {
    }

    /**
     * Plan fields are not cached here: each call asks GamePlanManager again, so they always follow
     * whatever plan it holds at that moment.
     */
    public static String getShuntType() {
        return GamePlanManager.getField("shunt_type");
    }

    public static String getPici() {
        return GamePlanManager.getField("pici");
    }

    public static String getShuntIndex() {
        return GamePlanManager.getField("shunt_index");
    }

    public static String getPlan() {
        return GamePlanManager.getField("plan");
    }

    public static String getPureScheme() {
        return GamePlanManager.getField("pure_scheme");
    }

    /** The stored ad country, else the SIM country, else the locale's, upper case. */
    public static String getCountry(Context context) {
        String country = SharedPrefsHelper.getInstance().getString("countryCode", "");
        // Only an empty stored code falls back. A null context skips the SIM lookup and goes
        // straight to the locale.
        if (country.isEmpty() && context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null SIM value is skipped, and an empty one leaves country empty, so both end at
            // the locale fallback below.
            if (tm != null && tm.getSimCountryIso() != null) {
                country = tm.getSimCountryIso();
            }
        }
        if (country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device locale, so "us" becomes "US"
        // whatever language the device uses.
        return country.toUpperCase(Locale.US);
    }

    /** When this process started (ms). */
    public static long getStartTime() {
        return MainApplication.startTime;
    }

    public static String getRamSize() {
        return HSTracker.getAllRam();
    }

    public static String getMemSize() {
        return HSTracker.getAllDisk();
    }

    /** True on the first launch after install. */
    public static boolean isNewUser() {
        // Comparing with Boolean.TRUE gives false for anything but true, null included.
        return Boolean.TRUE.equals(TimeUtil.initialized);
    }

    /** Reads the returning user's counters again. */
    public static void refresh() {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        // Each counter falls back to 0 when its key has never been written.
        activeDay = TimeUtil.getDaysSinceFirstOpen();
        gameDuration = prefs.getLong("onlineTotalTime", 0L);
        adNum = prefs.getInt("s_ipu_num_all", 0);
        // The eCPM sum is read as an int and widened, so this double always holds a whole number.
        ecpm = prefs.getInt("s_ipu_ecpm_all_sum", 0);
        gameNum = prefs.getInt("s_game_all", 0);
        try {
            // The revenue is stored as text and parsed through BigDecimal. A missing key parses
            // "0", and text that is not a number lands in the catch and also gives 0.
            gameRevenue = new BigDecimal(prefs.getString("j_hour168_ecpm_sum", "0")).doubleValue();
        } catch (Exception e) {
            gameRevenue = 0;
        }
    }

    public static int getActiveDay() {
        return activeDay;
    }

    public static long getGameDuration() {
        return gameDuration;
    }

    public static double getEcpm() {
        return ecpm;
    }

    public static int getAdNum() {
        return adNum;
    }

    public static int getGameNum() {
        return gameNum;
    }

    public static double getGameRevenue() {
        return gameRevenue;
    }

    /**
     * Keeps the attribution of the install (AppsFlyer conversion data).
     */
    public static void setAttribution(Map<String, Object> conversionData) {
        if (conversionData == null) {
            return;
        }
        // getOrDefault substitutes "" only for absent keys; a key present with a null value
        // becomes the text "null" through String.valueOf.
        campaign = String.valueOf(conversionData.getOrDefault("campaign", ""));
        adset = String.valueOf(conversionData.getOrDefault("adset", ""));
        ad = String.valueOf(conversionData.getOrDefault("ad", ""));
    }

    /** The attribution media source, "" for organic. */
    public static String getMediaSource() {
        // Read live on each call; null becomes "" so callers always get a string.
        return MainApplication.mediaSource == null ? "" : MainApplication.mediaSource;
    }

    public static String getCampaign() {
        return campaign;
    }

    public static String getAdset() {
        return adset;
    }

    public static String getAd() {
        return ad;
    }
}
