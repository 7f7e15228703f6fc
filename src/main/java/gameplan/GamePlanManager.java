/*
 * Stores the plan JSON as one prefs string and reads it back, whole or one field at a time.
 * Nothing is cached in memory, so every getField call reparses the stored text.
 */
package gameplan;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import org.json.JSONObject;

/**
 * The game plan the plan server handed out (its shunt and batch fields), kept in the prefs so it
 * is there from the next start on. JS reads it through JsCallJava.getGamePlan.
 */
public final class GamePlanManager {
    private static final String KEY_GAME_PLAN = "s_game_plan";

    private GamePlanManager() {
    }

    public static void setGamePlan(String planJson) {
        // null is stored as "", which getGamePlan then reports as no plan.
        SharedPrefsHelper.getInstance().putString(KEY_GAME_PLAN, planJson == null ? "" : planJson);
    }

    /** The stored plan JSON, "" when none came yet. */
    public static String getGamePlan() {
        return SharedPrefsHelper.getInstance().getString(KEY_GAME_PLAN, "");
    }

    /** One field of the stored plan, "" when absent. */
    public static String getField(String name) {
        try {
            String plan = getGamePlan();
            // optString gives "" for a missing key and the string form of a non-string value, e.g.
            // 3 becomes "3". Text that is not valid JSON throws, and the catch returns "".
            return plan.isEmpty() ? "" : new JSONObject(plan).optString(name, "");
        } catch (Exception e) {
            return "";
        }
    }
}
