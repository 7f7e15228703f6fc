/*
 * Static helpers that add event properties and keep a per-day cold-start counter. putShowTimes
 * writes the next value of a process-wide counter for insert or rewarded ads, and putSceneId
 * writes the scene id last taken from setCurrentSceneId. saveColdStartCount reads today's count
 * through getColdStartCountToday, adds one, publishes it as SessionInfo.sessionId and stores it in
 * MMKV as day and count joined by an underscore.
 */
package norlera;

import android.text.TextUtils;

import com.zaldetec.juggle.common.utils.SessionInfo;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class NorleRa {
    /**
     * Both start at 0 and only increase, so the first counted show gets 1.
     */
    private static final AtomicInteger showCountInsert = new AtomicInteger(0);
    private static final AtomicInteger showCountRewarded = new AtomicInteger(0);
    /**
     * Empty until setCurrentSceneId finds a source key.
     */
    private static String sceneId = "";

    public static void putShowTimes(JSONObject properties, String s_ad_type) {
        if (properties == null) {
            properties = new JSONObject();
        }
        int times = 0;
        // Other ad types write 0 and leave both counters unchanged; each matching call consumes
        // one number.
        if (PeDataSDKEvent.S_AD_Value_AdType_Insert.equals(s_ad_type)) {
            times = NorleRa.nextInsertShowCount();
        } else if (PeDataSDKEvent.S_AD_Value_AdType_Rewarded.equals(s_ad_type)) {
            times = NorleRa.nextRewardedShowCount();
        }
        try {
            properties.put("s_ad_show_times", times);
        } catch (JSONException ignored) {
        }
    }

    public static void putSceneId(JSONObject properties) {
        if (properties == null) {
            properties = new JSONObject();
        }
        try {
            properties.put("sceneid", sceneId);
        } catch (JSONException ignored) {
        }
    }

    public static int getColdStartCountToday(int currentDay) {
        MMKV mmkv = SharedPrefsHelper.getInstance().getMmkv();
        // Stored as day and count joined by an underscore, for example "17_3"; empty means no
        // start is recorded.
        String savedJson = mmkv.getString("current_day_cold_start_count", "");
        int result = 0;
        if (TextUtils.isEmpty(savedJson)) {
            result = 0;
        } else {
            if (savedJson.contains("_")) {
                String[] saveArr = savedJson.split("_");
                // Non-numeric parts throw NumberFormatException, which is not caught here.
                int saveDay = Integer.parseInt(saveArr[0]);
                int saveCount = Integer.parseInt(saveArr[1]);
                // A different day gives 0: with "17_3" stored, day 17 returns 3 and day 18 returns
                // 0.
                if (saveDay == currentDay) {
                    result = saveCount;
                }
            }
        }
        return result;
    }


    public static int nextInsertShowCount() {
        return showCountInsert.incrementAndGet();
    }

    public static int nextRewardedShowCount() {
        return showCountRewarded.incrementAndGet();
    }

    public static void saveColdStartCount(int currentDay) {
        // With "17_3" stored, day 17 yields 4 and writes "17_4", while day 18 yields 1 and writes
        // "18_1".
        int startCount = getColdStartCountToday(currentDay) + 1;
        SessionInfo.sessionId = startCount;
        String coldStartTime = currentDay + "_" + startCount;
        MMKV mmkv = SharedPrefsHelper.getInstance().getMmkv();
        mmkv.putString("current_day_cold_start_count", coldStartTime);
    }

    public static void setCurrentSceneId(String info) {
        // Empty input, invalid JSON or a missing source key all keep the previous scene id.
        if (TextUtils.isEmpty(info)) return;
        try {
            JSONObject infoJson = new JSONObject(info);
            if (infoJson.has("source")) {
                sceneId = infoJson.optString("source");
            }
        } catch (Exception ignored) {
        }
    }
}
