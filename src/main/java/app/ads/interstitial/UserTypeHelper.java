/*
 * Resolves the user type by checking three sources in order: the static cache, the
 * new_user_select_type preference, and the data field of the user_ability JSON in Cocos2dx local
 * storage. A value found in local storage is written back to the preference. Each call that ends
 * with a non-empty type and did not return from the cache passes the is_first preference (0 if
 * absent) to AdStrategyManager.setCorridorForBx25. addInstallTimeTag sorts an install day count
 * into one tag.
 */
package app.ads.interstitial;

import android.text.TextUtils;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import java.util.ArrayList;

import app.ads.AdStrategyManager;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTypeHelper {

    private static String userType;

    /**
     * Returns "" when the item is empty or is not valid JSON; a missing data key also yields ""
     * through optString.
     */
    private static String readUserAbility() {
        String abilityStr = Cocos2dxLocalStorage.getItem("user_ability");

        if (!TextUtils.isEmpty(abilityStr)) {
            try {
                JSONObject abilityObject = new JSONObject(abilityStr);

                return abilityObject.optString("data");
            } catch (JSONException ignored) {

            }
        }
        return "";
    }

    public static String getUserType() {
        // A cached non-empty value returns here, so the setCorridorForBx25 step below runs only on
        // calls that started with an empty cache.
        if (!TextUtils.isEmpty(userType)) {
            return userType;
        }
        if (TextUtils.isEmpty(userType)) {
            userType = SharedPrefsHelper.getInstance().getPrefs().getString("new_user_select_type", "");
        }
        if (TextUtils.isEmpty(userType)) {
            userType = readUserAbility();
            StringBuilder sb = new StringBuilder();
            sb.append("#getUserType from local storage =").append(userType);
            if (!TextUtils.isEmpty(userType)) {
                SharedPrefsHelper.getInstance().getPrefs().putString("new_user_select_type", userType);
            }
        }

        if (!TextUtils.isEmpty(userType)) {
            StringBuilder sb = new StringBuilder();
            sb.append("#getUserType =").append(userType);
            int isFirst = SharedPrefsHelper.getInstance().getPrefs().getInt("is_first", 0);
            AdStrategyManager.setCorridorForBx25(isFirst);
            StringBuilder sbForAB = new StringBuilder();
            sbForAB.append("#getUserType setCorridorForBX25  isFirst =").append(isFirst);
        }

        return userType;
    }

    public static void addInstallTimeTag(int installDay, ArrayList<String> tag) {
        if (tag == null) {
            return;
        }

        // Buckets by upper bound: day 3 adds installTime:6 and day 30 adds installTime:59. Day 60
        // or later adds nothing, and negative days are treated like day 0.
        if (installDay < 1) {
            tag.add("installTime:0");
        } else if (installDay < 7) {
            tag.add("installTime:6");
        } else if (installDay < 14) {
            tag.add("installTime:13");
        } else if (installDay < 60) {
            tag.add("installTime:59");
        }

    }
}
