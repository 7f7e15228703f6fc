// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): init keeps the dev key and the
// conversion listener, start() delivers the conversion data once on the main looper (organic unless
// a test or the console sets mediaSource), events are logged (tag "AppsFlyer") instead of being
// sent. The AppsFlyer id is a random id kept in the app's SharedPreferences.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyer";
    /** The media_source the conversion data carries; null means an organic install. */
    public static String mediaSource = null;

    private static AppsFlyerLib instance;

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init devKey=" + devKey);
        this.devKey = devKey;
        this.conversionListener = listener;
        this.started = false;
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start");
        if (started) {
            return;
        }
        started = true;
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        final Map<String, Object> data = new HashMap<>();
        if (mediaSource == null) {
            data.put("af_status", "Organic");
        } else {
            data.put("af_status", "Non-organic");
            data.put("media_source", mediaSource);
        }
        // Conversion data is built locally here; the real SDK fetches it from AppsFlyer's servers
        // after start.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(data));
    }

    public boolean isStarted() {
        return started;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only logged; the real SDK sends the in-app event to AppsFlyer.
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }
}
