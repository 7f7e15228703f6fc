/*
 * Keeps the most recent plan config under the class lock and reads it when the ad setup event is
 * reported. saveConfig also hands the config's JSON text to GamePlanManager, and reset clears only
 * the local copy. report copies the reference inside the lock and then builds and sends the event
 * outside it, so the tracking call never runs while the lock is held.
 */
package adreport;

import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import org.json.JSONObject;

import gameplan.GamePlanManager;

/**
 * Keeps the data of the last plan config the server sent (AdManager.requestAdConfig) and reports
 * the ad part of it to analytics. A failed request resets it, so nothing stale is reported.
 */
public class AdDataReporter {
    /**
     * Null before the first saveConfig and after reset; report then sends an empty s_is_eea.
     */
    private static JSONObject savedConfig;

    /**
     * data must be non-null, because toString is called on it after it is stored.
     */
    public static synchronized void saveConfig(JSONObject data) {
        savedConfig = data;
        // Kept as the game plan too, for JS (JsCallJava.getGamePlan) and the next plan request.
        GamePlanManager.setGamePlan(data.toString());
    }

    public static synchronized void reset() {
        savedConfig = null;
    }

    /**
     * Sends "s_ad_config": where the config came from (source), the ad way number in use, and the
     * platform, AB group and SDK way number of adInfo, plus the EEA flag of the saved config.
     */
    public static void report(JSONObject adInfo, String source, String adWayNum) {
        JSONObject config;
        synchronized (AdDataReporter.class) {
            config = savedConfig;
        }
        JsonBuilder builder = new JsonBuilder()
                .putString("s_source", source)
                .putString("s_adwaynum", adWayNum)
                .putString("s_ad_platform", adInfo.optString("ad_platform"))
                .putString("s_abtest", adInfo.optString("abtest"))
                .putInt("s_sdkwaynum", adInfo.optInt("sdkwaynum"))
                .putString("s_is_eea", config == null ? "" : config.optString("is_eea"));
        GlDataManager.thinking.eventTracking("s_ad_config", builder.build());
    }
}
