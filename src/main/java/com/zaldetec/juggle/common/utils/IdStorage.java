/*
 * Each Group gets its own private SharedPreferences file, named by prefixing the enum constant's
 * name, and both methods open that file on each call.
 */
package com.zaldetec.juggle.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small persistent id store: one SharedPreferences file per group. getValue gives "" for a key
 * that was never saved.
 */
public class IdStorage {

    public enum Group {
        IdfaS
    }

    public enum StorageType {
        SP
    }

    private static SharedPreferences prefs(Context context, Group group) {
        return context.getSharedPreferences("id_storage_" + group.name(), Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, Group group, String key, StorageType type) {
        return prefs(context, group).getString(key, "");
    }

    public static void saveValue(Context context, Group group, String key, String value, StorageType type) {
        // apply writes to disk asynchronously, but a getValue right after already sees the new
        // value in memory.
        prefs(context, group).edit().putString(key, value).apply();
    }
}
