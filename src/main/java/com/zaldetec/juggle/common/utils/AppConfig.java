/*
 * Eager singleton distinct from SharedPrefsHelper.getInstance(), yet both read and write the same
 * static MMKV store.
 */
package com.zaldetec.juggle.common.utils;

/**
 * Another name for the one prefs store: it shares all of SharedPrefsHelper's state.
 */
public final class AppConfig extends SharedPrefsHelper {
    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }
}
