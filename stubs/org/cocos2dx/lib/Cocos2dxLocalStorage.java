// Stand-in for the Cocos2d-x engine's localStorage: the JS side's key-value store, kept in the
// activity's SharedPreferences so Java reads what the scripts wrote.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxLocalStorage {
    /**
     * Cocos2d-x keeps this store in an SQLite table, not SharedPreferences.
     */
    private static SharedPreferences prefs() {
        return Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxLocalStorage", Context.MODE_PRIVATE);
    }

    public static String getItem(String key) {
        return prefs().getString(key, null);
    }

    public static void setItem(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
