// Stand-in for the ThinkingData analytics SDK (cn.thinkingdata.android.ThinkingAnalyticsSDK): one
// instance per app id; every call is logged (tag "ThinkingData", prefixed with the app id) instead
// of being sent. The distinct id is a random UUID kept in the app's SharedPreferences.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    public static final String TAG = "ThinkingData";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final Context context;
    private final String appId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        Context app = config.getContext().getApplicationContext();
        this.context = app != null ? app : config.getContext();
        this.appId = config.getAppId();
        log("init serverUrl=" + config.getServerUrl());
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.getAppId());
        if (sdk == null || sdk.context != config.getContext().getApplicationContext()) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.getAppId(), sdk);
        }
        return sdk;
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return sharedInstance(TDConfig.getInstance(context, appId, serverUrl));
    }

    private void log(String msg) {
        Log.i(TAG, "[" + appId + "] " + msg);
    }

    public void track(String eventName, JSONObject properties) {
        log("track " + eventName + " " + properties);
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public String getDistinctId() {
        SharedPreferences sp = context.getSharedPreferences("thinkingdata_standin", Context.MODE_PRIVATE);
        String id = sp.getString("distinct_id_" + appId, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("distinct_id_" + appId, id).apply();
        }
        return id;
    }

    /**
     * The SDK keeps this account id and attaches it to later events; this stub stores nothing, so
     * later track lines carry no account.
     */
    public void login(String accountId) {
        log("login " + accountId);
    }

    public void user_set(JSONObject properties) {
        log("user_set " + properties);
    }

    public void user_setOnce(JSONObject properties) {
        log("user_setOnce " + properties);
    }

    public void user_uniqAppend(JSONObject properties) {
        log("user_uniqAppend " + properties);
    }

    /**
     * The SDK stores super properties and merges them into every later event; this stub keeps
     * none, so track logs only its own properties.
     */
    public void setSuperProperties(JSONObject properties) {
        log("setSuperProperties " + properties);
    }

    public void unsetSuperProperty(String name) {
        log("unsetSuperProperty " + name);
    }

    public void clearSuperProperties() {
        log("clearSuperProperties");
    }

    public void flush() {
        log("flush");
    }
}
