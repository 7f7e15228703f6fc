// Stand-in for the safedk (AppLovin Ad Review) logger the app's activity starts call: logs the line.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
