// Stand-in for the Bugsnag crash reporter (com.bugsnag.android.Bugsnag): start marks it started; the
// context and user calls are logged (tag "Bugsnag") instead of being sent.
package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

public final class Bugsnag {
    public static final String TAG = "Bugsnag";
    private static boolean started;
    private static String context;

    private Bugsnag() {
    }

    public static synchronized void start(Context androidContext) {
        Log.i(TAG, "start");
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }

    public static void setContext(String ctx) {
        Log.i(TAG, "setContext " + ctx);
        context = ctx;
    }

    public static String getContext() {
        return context;
    }

    public static void setUser(String id, String email, String name) {
        // Only logged; real Bugsnag attaches the user to reports.
        Log.i(TAG, "setUser id=" + id + " email=" + email + " name=" + name);
    }

    public static void notify(Throwable exception) {
        // Only logged; real Bugsnag sends an error report.
        Log.i(TAG, "notify " + exception);
    }

    public static void leaveBreadcrumb(String message) {
        Log.i(TAG, "leaveBreadcrumb " + message);
    }
}
