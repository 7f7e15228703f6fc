// Stand-in for safedk's (AppLovin Ad Review) BrandSafetyUtils: the app reports every activity it
// starts, so a click out of an ad can be detected; here the call is logged only.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public final class BrandSafetyUtils {
    private BrandSafetyUtils() {
    }

    public static void detectAdClick(Intent intent, String packageName) {
        Log.d("SafeDK", "detectAdClick " + intent + " from " + packageName);
    }
}
