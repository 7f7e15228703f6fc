// Stand-in for the AppLovin SDK's internal Bundle helper (com.applovin.impl.sdk.utils.BundleUtils),
// which network adapters call.
package com.applovin.impl.sdk.utils;

import android.os.Bundle;

public class BundleUtils {
    /** The string under key, or defaultValue when the bundle is null or has no string there. */
    public static String getString(String key, String defaultValue, Bundle bundle) {
        if (bundle == null) {
            return defaultValue;
        }
        String value = bundle.getString(key);
        return value != null ? value : defaultValue;
    }
}
