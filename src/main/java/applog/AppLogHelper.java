/*
 * Wraps the AppLog analytics SDK. initAppLog configures and starts it, then sends a start event
 * through GlDataManager.thinking; registerDataObserver hooks the A/B config callback that sends
 * the first-open report, sets header fields and calls AbCodeHelper.checkAbCode; fetchNetworkConfig
 * stores flags from a ConfigFetcher response. reportEnabled gates the profile, user-id and
 * observer calls, but not event tracking or header updates. AppActivity.server_time, written by
 * fetchNetworkConfig, feeds the day count computed in the callback.
 */
package applog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.UriConfig;

import java.util.HashMap;

import app.ads.ConfigFetcher;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MainApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字节上报初始化
 */
public class AppLogHelper {

    // 上报开关
    public static boolean reportEnabled = true;

    // 标记第一次打开
    public static boolean firstOpenReport = true;

    /**
     * Set when registerDataObserver runs; the callback reports the milliseconds elapsed since then
     * as callback_time.
     */
    public static long startTime = 0;

    /**
     * Passes a fresh empty object as the fallback the SDK returns when the key has no value.
     */
    public static JSONObject getAbConfig(String key) {
        JSONObject defaultValue = new JSONObject();
        return AppLog.getAbConfig(key, defaultValue);
    }

    /**
     * Returns the object under the key's "val" entry. A missing key, a non-object entry or a
     * missing "val" all give a new empty object. Example: {"k":{"val":{"x":1}}} gives {"x":1} for
     * "k".
     */
    public static JSONObject getAbConfigVal(String key) {
        JSONObject defaultValue = new JSONObject();
        JSONObject allConfigs = AppLog.getAllAbTestConfigs();
        if (allConfigs.has(key)){
            try{
                JSONObject valJson = allConfigs.getJSONObject(key);
                JSONObject val = valJson.getJSONObject("val");
               return val;
            }catch (JSONException jsonException){

            }
        }
        return defaultValue;
    }

    /**
     * Every setting must be in place before AppLog.init; setAutoStart(false) leaves starting to
     * the explicit startAppLog call after init.
     */
    public static void initAppLog(Context context) {
        InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", "google_play");
        config.setUriConfig(UriConfig.createByDomain("https://data.example",null));
        config.setAbEnable(true);
        config.setAutoTrackEnabled(false);
        config.clearABCacheOnUserChange(true);
        config.setLogEnable(false);
        config.setLogEnable(true);
        config.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable t) {
            }
        });
        // Of the device identifiers, only the Android ID stays enabled; MAC, IMEI, OAID, ICCID,
        // GAID and operator info are switched off.
        config.setMacEnable(false);
        config.setImeiEnable(false);
        config.setOaidEnabled(false);
        config.setAndroidIdEnabled(true);
        config.setIccIdEnabled(false);
        config.setGaidEnabled(false);
        config.setOperatorInfoEnabled(false);
        AppLog.setEncryptAndCompress(true);
        config.setAutoStart(false);
        AppLog.init(context, config);
        startAppLog();
        //调用用户上报
        JSONObject extra = new JSONObject();
        // The start event goes through GlDataManager.thinking, and its distinct id then becomes
        // the AppLog user unique id, so AppLog uses the same id.
        try {
            extra.put("callback_type", "start");
            extra.put("is_new_user", org.cocos2dx.javascript.TimeUtil.initialized);
            GlDataManager.thinking.eventTracking("s_datatester_start", extra);
            //获取did
            String did = GlDataManager.thinking.distinctId();
            setUserUniqueId(did);
        } catch (JSONException e) {

        }
    }

    /**
     * Like profileSetOnce and setUserUniqueId, this does nothing while reportEnabled is false.
     */
    public static void profileSet(JSONObject jsonObject) {
        if (reportEnabled) {
            AppLog.profileSet(jsonObject);
        }
    }

    public static void profileSetOnce(JSONObject jsonObject) {
        if (reportEnabled) {
            AppLog.profileSetOnce(jsonObject);
        }
    }

    /**
     * Event calls ignore reportEnabled.
     */
    public static void trackEvent(String eventName) {
        AppLog.onEventV3(eventName);
    }

    public static void trackEventWithProps(String eventName, JSONObject properties) {
        AppLog.onEventV3(eventName, properties);
    }

    public static void setHeaderInfo(HashMap<String, Object> headerInfo) {
        AppLog.setHeaderInfo(headerInfo);
    }

    public static void setUserUniqueId(String newUserId) {
        if (reportEnabled) {
            AppLog.setUserUniqueID(newUserId);
        }
    }

    /**
     * 设置监听器
     */
    public static void registerDataObserver(long firstInstallTime) {
        // With reporting off, no observer is added, so the first-open report, the header fields
        // and the A/B code check never run.
        if (!reportEnabled) {
            return;
        }

        startTime = System.currentTimeMillis();

        IDataObserver iDataObserver = new IDataObserver() {

            @Override
            public void onIdLoaded(@NonNull String did, @NonNull String iid, @NonNull String ssid) {

            }

            @Override
            public void onRemoteConfigGet(boolean isChanged, @Nullable JSONObject data) {

            }

            // Every A/B config delivery refreshes the header and calls checkAbCode. Only the first
            // delivery, while firstOpenReport is still true, sends the callback start event and
            // the install event.
            @Override
            public void onRemoteAbConfigGet(boolean isChanged, @NonNull JSONObject jsonObject) {
                try {
                    if (firstOpenReport){
                        //第一次打开
                        try {
                            //调用用户上报
                            JSONObject extra = new JSONObject();
                            // Milliseconds from registerDataObserver to this callback.
                            extra.put("callback_time",System.currentTimeMillis()-startTime);
                            extra.put("callback_json",jsonObject.toString());
                            extra.put("callback_type", "callback");
                            extra.put("is_new_user", org.cocos2dx.javascript.TimeUtil.initialized);
                            extra.put("ssid",AppLog.getSsid());
                            GlDataManager.thinking.eventTracking("s_datatester_start", extra);
                            //获取did
                            String did = GlDataManager.thinking.distinctId();
                            setUserUniqueId(did);
                        } catch (JSONException e) {

                        }

                        // "n2" is returned when no country was stored; only a stored value is
                        // sent, once, as hs_ip_country.
                        String ip_country = SharedPrefsHelper.getInstance().getString("ip_country","n2");
                        if (!StringUtils.isEqual("n2",ip_country)){
                            JSONObject json = new JSONObject();
                            try {
                                json.put("hs_ip_country",ip_country);
                            }catch (JSONException e){

                            }
                            profileSetOnce(json);
                        }

                        // Cleared before the install event, so later deliveries skip this block
                        // even if trackEvent throws.
                        firstOpenReport = false;
                        if (MainApplication.isInitialized){
                            //调用第一次打开
                            trackEvent("s_ta_install");
                        }

                    }
                    HashMap<String, Object> header = new HashMap<>();
                    header.put("first_open_time", AppActivity.firstOpenTime);
                    header.put("first_install_time", firstInstallTime);
                    // server_time is in seconds and falls back to the device clock in
                    // milliseconds.
                    long currentTimeMs = AppActivity.server_time==0L?System.currentTimeMillis(): AppActivity.server_time*1000L;
                    long sinceDays = 0;
                    // A first-open time at or after now gives 0 days. Example: 3 days 5 hours
                    // after first open is 277,200,000 ms, which divides to 3, because integer
                    // division drops the hours.
                    if (currentTimeMs>AppActivity.firstOpenTime){
                        sinceDays = (currentTimeMs - AppActivity.firstOpenTime)/1000L/60L/60L/24L;
                    }
                    header.put("since_first_open_days", sinceDays);
                    setHeaderInfo(header);
                    // Runs on every delivery, but AbCodeHelper's flag lets only the first call do
                    // work.
                    AbCodeHelper.checkAbCode();
                } catch (Exception e) {

                }
            }

            @Override
            public void onAbVidsChange(@NonNull String vids, @NonNull String extraVids) {

            }

            @Override
            public void onRemoteIdGet(boolean isChanged, @Nullable String oldDeviceId, @NonNull String deviceId, @NonNull String newSsid, @NonNull String oldSsid, @NonNull String ssid) {

            }
        };
        AppLog.addDataObserver(iDataObserver);
    }

    /**
     * On success, copies is_open_datatester into shared prefs and server_time into AppActivity. A
     * missing "data" object or a wrong type lands in the catch and is reported as
     * s_app_listener_catch with code 1009, as is any non-null failure response.
     */
    public static void fetchNetworkConfig(Context context) {
        new ConfigFetcher().request(context, new ConfigFetcher.ConfigCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject dataJson = response.getJSONObject("data");
                    if (dataJson.has("is_open_datatester")) {
                        SharedPrefsHelper.getInstance().editor().putString("is_open_datatester", dataJson.getString("is_open_datatester"));
                    }

                    if (dataJson.has("server_time")) {
                        // Kept in seconds; the A/B callback multiplies it by 1000 and treats 0 as
                        // not yet known.
                        AppActivity.server_time = dataJson.getLong("server_time");
                    }

                } catch (Exception e) {
                    JSONObject jso = new JSONObject();
                    try {
                        jso.put("s_stage", "js_error");
                        jso.put("s_catch_msg", e.toString());
                        jso.put("s_catch_code", "1009");
                        GlDataManager.thinking.eventTracking("s_app_listener_catch", jso);
                    } catch (JSONException exception) {
                    }
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                if (response != null) {
                    JSONObject jso = new JSONObject();
                    try {
                        jso.put("s_stage", "getInfoModel_failure");
                        jso.put("s_catch_msg", response.toString());
                        jso.put("s_catch_code", "1009");
                        GlDataManager.thinking.eventTracking("s_app_listener_catch", jso);
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    public static void startAppLog() {
        AppLog.start();
    }

    public static String getSsid() {
        return AppLog.getSsid();
    }

    /**
     * Returns "" for an absent key, which checkAbCode turns into "n".
     */
    public static String getStringAbConfig(String key) {
        return AppLog.getAbConfig(key, "");
    }
}
