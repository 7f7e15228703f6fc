package com.zaldetec.juggle.common.utils;

/**
 * Another name for the one prefs store: it shares all of SharedPrefsHelper's state.
 */
public final class PrefsManager extends SharedPrefsHelper {
    /**
     * Eager singleton distinct from SharedPrefsHelper.getInstance(), yet both read and write the
     * same static MMKV store.
     */
    private static final PrefsManager INSTANCE = new PrefsManager();

    private PrefsManager() {
    }

    public static PrefsManager getInstance() {
        return INSTANCE;
    }
}
