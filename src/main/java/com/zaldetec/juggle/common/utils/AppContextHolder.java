/*
 * Finds the running Application by reflection on ActivityThread and caches it as a Context.
 * getContext returns the cached value, retries the lookup on each call until one succeeds, and
 * logs any failure.
 */
package com.zaldetec.juggle.common.utils;

import android.content.Context;
import android.util.Log;

public class AppContextHolder {
    private static Context appContext;

    public static Object getCurrentApplication() {
        return Reflector.forName("android.app.ActivityThread")
                .call("currentActivityThread")
                .call("getApplication")
                .get();
    }

    public static Context getContext() {
        if (appContext == null) {
            try {
                Context context = ((Context) getCurrentApplication());
                if (context != null) appContext = context;
            } catch (Throwable th) {
                Log.w("AppContextHolder", Log.getStackTraceString(th));
            }
        }
        return appContext;
    }
}
