// Stand-in for the ByteDance AppLog (DataTester) SDK (com.bytedance.applog.AppLog): events, profiles and
// headers are logged (tag "AppLog") instead of being sent. The A/B configs it hands out are read at init from
// stubs/standin/server/ab_config.json ({key: {"val": value, "vid": "..."}}), which can be edited before a run;
// once started, every observer gets its ids and one onRemoteAbConfigGet with all configs, on the main looper.
package com.bytedance.applog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.server.GameServer;

public final class AppLog {
    public static final String TAG = "AppLog";
    /** The A/B configs the "server" hands out. */
    private static JSONObject abConfigs = new JSONObject();

    private static InitConfig config;
    private static boolean started;
    private static String userUniqueId;
    private static final List<IDataObserver> observers = new ArrayList<>();
    private static final List<IDataObserver> served = new ArrayList<>();

    private AppLog() {
    }

    public static synchronized void init(Context context, InitConfig initConfig) {
        Log.i(TAG, "init appId=" + initConfig.appId + " channel=" + initConfig.channel);
        config = initConfig;
        try {
            // Configs come from a local file read at init, not from the DataTester server as in
            // the real SDK.
            abConfigs = new JSONObject(GameServer.dataFile("ab_config.json"));
        } catch (Exception e) {
            Log.e(TAG, "no A/B configs", e);
            abConfigs = new JSONObject();
        }
        started = false;
        observers.clear();
        served.clear();
        if (initConfig.autoStart) {
            start();
        }
    }

    public static synchronized void start() {
        Log.i(TAG, "start");
        if (config == null) {
            return;
        }
        started = true;
        for (IDataObserver o : new ArrayList<>(observers)) {
            serve(o);
        }
    }

    public static synchronized void addDataObserver(IDataObserver observer) {
        observers.add(observer);
        if (started) {
            serve(observer);
        }
    }

    public static synchronized void removeDataObserver(IDataObserver observer) {
        observers.remove(observer);
    }

    private static void serve(IDataObserver o) {
        if (served.contains(o)) {
            return;
        }
        served.add(o);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Fixed placeholder ids, unlike the real SDK, which gets device ids from its server.
            o.onIdLoaded(getDid(), "iid-standin", getSsid());
            o.onRemoteAbConfigGet(false, getAllAbTestConfigs());
        });
    }

    /**
     * Empty body, so the setting is ignored, unlike the real SDK.
     */
    public static void setEncryptAndCompress(boolean enable) {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getAbConfig(String key, T defaultValue) {
        JSONObject entry = abConfigs.optJSONObject(key);
        Object val = entry == null ? null : entry.opt("val");
        T result = defaultValue;
        if (val != null && (defaultValue == null || defaultValue.getClass().isInstance(val))) {
            result = (T) val;
        }
        Log.i(TAG, "getAbConfig " + key + " -> " + result);
        return result;
    }

    public static JSONObject getAllAbTestConfigs() {
        try {
            return new JSONObject(abConfigs.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static void profileSet(JSONObject profile) {
        Log.i(TAG, "profileSet " + profile);
    }

    public static void profileSetOnce(JSONObject profile) {
        Log.i(TAG, "profileSetOnce " + profile);
    }

    public static void onEventV3(String event) {
        // Events are only logged; the real SDK queues and reports them.
        Log.i(TAG, "onEventV3 " + event);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "onEventV3 " + event + " " + params);
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        Log.i(TAG, "setHeaderInfo " + header);
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "setUserUniqueID " + id);
        userUniqueId = id;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }

    public static String getDid() {
        return started ? "did-standin" : "";
    }

    public static String getSsid() {
        return started ? "ssid-standin" : "";
    }
}
