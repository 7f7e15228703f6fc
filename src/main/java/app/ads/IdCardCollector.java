/*
 * Gathers several device identifiers on a worker thread and sends them as one s_idcard analytics
 * event. init stores the context and, unless the stored init count is above 30, schedules a check
 * ten seconds later. That check collects only when the is_open_idcard_boolean preference is true;
 * start collects at once without it. Each collect run replaces the shared resultJson and errors. A
 * step that fails adds a type/msg entry to errors and the other steps still run. The event carries
 * the identifiers, the error array and idCardVersion.
 */
package app.ads;

import android.content.Context;
import android.provider.Settings;

import com.zaldetec.juggle.common.utils.DeviceInfo;
import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.common.utils.ThreadManager;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能 : 采集 ID 卡
 */
public class IdCardCollector {

    public interface IdCardListener { }

    private Context context;
    private JSONObject resultJson;
    private JSONArray errors;
    public static String idCardVersion = "0.0.1";
    private IdCardListener callback;

    /**
     * With the holder idiom, the single instance is created the first time getInstance touches
     * this class. Class loading makes that creation thread safe.
     */
    private static class InstanceHolder {
        private static final IdCardCollector instance = new IdCardCollector();
        static IdCardCollector instance() {
            return instance;
        }
    }

    private void collect() {
        resultJson = new JSONObject();
        errors = new JSONArray();
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The steps run in this order on one worker. The App Set step pauses this thread,
                // so the last two steps wait behind it.
                collectGaid();
                collectAppSetId();
                collectJyId();
                collectAndroidId();

                // The error array is attached only after all four steps have run, so it holds
                // every failure from this round. It is empty if none failed.
                try {
                    resultJson.put("idcard_exception", errors);
                } catch (JSONException ignored) {}
                try {
                    //上报卡版本号
                    resultJson.put("idcard_version", idCardVersion);
                } catch (JSONException ignored) {}
                GlDataManager.thinking.eventTracking("s_idcard", resultJson);
            }
        });
    }

    /**
     * 匿名 ID
     */

    private JSONObject collectAppSetId() {
        try {
            AppSet.getClient(context).getAppSetIdInfo()
                    .addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                        @Override
                        public void onSuccess(final AppSetIdInfo appSetIdInfo) {
                            // A null result is recorded as an error under the scope key, and no ID
                            // fields are written.
                            if (appSetIdInfo == null) {
                                recordError("idcard_google_setid_scope", "AppSetIdInfo对象为null");
                                return;
                            }
                            try {
                                int scope = appSetIdInfo.getScope();
                                resultJson.put("idcard_google_setid_scope", scope);

                                String id = appSetIdInfo.getId();
                                resultJson.put("idcard_google_setid", id);
                            } catch (JSONException ignored) {}
                        }
                    });
            // The App Set result arrives through the listener, so the worker pauses for up to one
            // second to give it a chance to fill resultJson. wait needs the thread's monitor,
            // which is why the synchronized block is there.
            final Thread thread = Thread.currentThread();
            synchronized (thread) {
                thread.wait(1000);
            }
        } catch (final Exception e) {
            recordError("idcard_google_setid", e.toString());
        }

        return resultJson;
    }

    /**
     * 谷歌 ID
     */

    private JSONObject collectGaid() {
        try {
            // getAdvertisingIdInfo blocks and must not be called on the main thread. Running
            // inside collect's worker meets that condition.
            final boolean isEnabled = AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
            resultJson.put("idcard_google_gaid_enabled", isEnabled);
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            resultJson.put("idcard_google_gaid", id);
        } catch (Exception e) {
            recordError("idcard_google_gaid", e.toString());
        }

        return resultJson;
    }

    private JSONObject collectJyId() {
        try {
            // The value comes from DeviceInfo.getAndroidId and is stored under idcard_jy. It is
            // separate from the Settings lookup in collectAndroidId.
            final String id = DeviceInfo.getAndroidId(context);
            resultJson.put("idcard_jy", id);
        } catch (Exception e) {
            recordError("idcard_jy", e.toString());
        }
        return resultJson;
    }

    /**
     * 系统 ID
     */

    private JSONObject collectAndroidId() {
        try {
            final String id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            resultJson.put("idcard_system_androidid", id);
        } catch (Exception e) {
            recordError("idcard_system_androidid", e.toString());

        }
        return resultJson;
    }

    private void collectIfEnabled() {
        // If the switch was never stored, the default false means nothing is collected.
        final boolean isOpenServer = SharedPrefsHelper.getInstance().getPrefs().getBoolean("is_open_idcard_boolean", false);
        if (isOpenServer) {
            collect();
        }
    }

    /**
     * A null or empty type or msg is left out, so an entry can lack either key. An entry is still
     * appended even when it ends up as {}.
     */
    private void recordError(String type, String msg) {
        final JSONObject errorItem = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(type)) {
                errorItem.put("type", type);
            }
            if (StringUtils.isNotEmpty(msg)) {
                errorItem.put("msg", msg);
            }
        } catch (JSONException ignored) { }
        errors.put(errorItem);
    }

    public static IdCardCollector getInstance() {
        return InstanceHolder.instance();
    }

    /**
     * 延迟 10 秒后按开关采集
     */
    public void init(Context context) {
        // Once the stored init count exceeds 30, init returns before it stores the context or
        // schedules anything.
        int count = SharedPrefsHelper.getInstance().getInitCount();
        if (count > 30) {
            return;
        }
        if (context == null) {
            return;
        }
        this.context = context;
        try {
            // The check runs 10000 ms later. If scheduling throws, an s_idcard_unusual event is
            // sent instead, carrying code 901 and the exception text.
            ThreadManager.getInstance().schedule(this::collectIfEnabled, 10000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            JsonBuilder builder = new JsonBuilder();
            builder.putString("s_message", e.toString());
            builder.putInt("s_code", 901);
            GlDataManager.thinking.eventTracking("s_idcard_unusual", builder.build());
        }
    }

    /**
     * This skips both the init-count limit and the preference switch. It relies on a context
     * already stored by init.
     */
    public void start(IdCardListener callback) {
        this.callback = callback;
        collect();
    }
}
