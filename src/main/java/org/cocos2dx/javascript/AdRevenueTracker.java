/*
 * Counts gameplay and ad-revenue milestones in persisted preferences and, when a milestone crosses
 * a threshold, sends named events through the appsflyer, firebase and thinking trackers of
 * GlDataManager. Game-scene events feed round counters in handleGameSceneEvent, which compares
 * them with revenue sums that AdRevenueReporter's accumulate methods keep, scaled by 1000, under
 * the j_hour24/72/120/168 keys. reportAdRevenue runs a two-phase, per-country check over the first
 * 48 hours, using day1EcpmSum and day2EcpmSum plus the in-memory flags custom7Sent and
 * revenueCheckPending. OnlineTimeTracker measures foreground time between onGameResume and
 * onGameStop and persists it so later play-time and 168-hour checks can add the current session.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.ads.config.AdConfig;
import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import task.TaskExecutor;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告收益追踪
 */
public class AdRevenueTracker {

    /**
     * Preference keys for the two revenue phases. The values are decimal strings of bidPrice times
     * 1000. After s_custom1 fires, day1 also carries a +1000000 marker, which later code subtracts
     * back out.
     */
    static String day1EcpmSum = "j_day1_ecpm_sum";
    static String day2EcpmSum = "j_day2_ecpm_sum";
    /**
     * In-memory gate read by accumulateRevenue. Once reportCustom7Revenue sets it, none of the
     * three branches fire s_custom7 again in this process.
     */
    static boolean custom7Sent = false;
    /**
     * Starts true and is cleared by checkCustom5Revenue after its double report. Because the flag
     * lives only in memory, it is the reset of day1EcpmSum to "0" that stops that report once the
     * process restarts.
     */
    private static boolean revenueCheckPending = true;
    /**
     * Keys for the lifetime ad-show count and the raw (unscaled) sum of bid prices that
     * recordAdShow keeps.
     */
    private static String adShowNumKey = "s_ipu_num_all";
    private static String adEcpmSumKey = "s_ipu_ecpm_all_sum";
    /**
     * Used as the log tag by every method here and, through getBehaviorsKey, by the nested
     * classes.
     */
    private static String behaviorsKey = "JKeybehaviors";

    /**
     * 追踪首日行为
     */
    public static void reportFirstDay() {
        // Sends s_day1 only when the day count is exactly 1. reportOnce's persisted marker keeps
        // it from being sent twice on the same day.
        int day = TimeUtil.getDaysSinceFirstOpen();
        if (day == 1) {
            reportOnce("s_day" + day);
        }
    }


    /**
     * All counters below persist in SharedPrefsHelper. Each counter only ever grows by one, so
     * each "== n" check passes at most once per install, and only if the count reaches n inside
     * its time window.
     */
    static void handleGameSceneEvent(String eventName, JSONObject properties) {

        Log.d(behaviorsKey, "关键行为 eventname :" + eventName);

        // Any event other than game_scene with a status field is ignored. A status that is present
        // but not a string makes getString throw JSONException, which the empty catch at the end
        // swallows.
        if (eventName.equals("game_scene") && properties.has("status")) {
            try {
                // 获取status字段的值
                String status = properties.getString("status");
                // Start-type statuses ("新开" or "失败重玩") add to s_game_all. Only end-type statuses
                // ("成功" or "失败") reach the milestone checks further down.
                Log.d(behaviorsKey, "关键行为 status :" + status);
                // 根据status字段的值执行不同的操作
                if (status.equals("新开") || status.equals("失败重玩")) {
                    // 获取当前key的值
                    int currentValue = SharedPrefsHelper.getInstance().getInt("s_game_all", 0);
                    // 对值进行加一
                    int newValue = currentValue + 1;
                    // 保存新值
                    SharedPrefsHelper.getInstance().putInt("s_game_all", newValue);
                }
                // A "成功" status counts as a win and also falls into the end-of-game block below,
                // so it raises both s_game_win and s_game_end.
                if (status.equals("成功")) {
                    int winCount = SharedPrefsHelper.getInstance().getInt("s_game_win", 0);
                    winCount = winCount + 1;
                    Log.d(behaviorsKey, "关键行为 获胜局数 :" + winCount);
                    //保存
                    SharedPrefsHelper.getInstance().putInt("s_game_win", winCount);
                    //首日24小时内赢 1局 和 3局
                    if (TimeUtil.getHoursSinceFirstOpen() < 24) {
                        // Only a win count of exactly 1 or 3 inside the first 24 hours fires,
                        // giving 24h_level_win_1 or 24h_level_win_3.
                        if (winCount == 1 || winCount == 3) {
                            trackAppsFlyerEvent("24h_level_win_" + winCount);
                        }
                    }
                }
                if (status.equals("成功") || status.equals("失败")) {
                    // 获取当前key的值 总数
                    int currentValue = SharedPrefsHelper.getInstance().getInt("s_game_end", 0);
                    // gameEndCount is the new total after this result, for example 7 stored
                    // becomes 8. Every threshold below tests this post-increment value.
                    int gameEndCount = currentValue + 1;
                    Log.d(behaviorsKey, "关键行为 总局数 :" + gameEndCount);
                    //保存总局数
                    SharedPrefsHelper.getInstance().putInt("s_game_end", gameEndCount);
                    //首日24小时内 8局
                    if (TimeUtil.getHoursSinceFirstOpen() < 24) {
                        if (gameEndCount == 8) {
                            // The event name concatenates without an underscore, so count 8 gives
                            // "24h_game_end8".
                            trackAppsFlyerEvent("24h_game_end" + gameEndCount);
                        }
                    }
                    //20局
                    if (gameEndCount == 20) {
                        // Unlike the other round-count checks, this one has no time window, so the
                        // 20th finished game fires whenever it happens.
                        trackAppsFlyerEvent("game_end" + gameEndCount);
                    }

                    //只发送 s_game_all
                    // 获取 s_game_all 的值（不加一）
                    int gameAllValue = SharedPrefsHelper.getInstance().getInt("s_game_all", 0);

                    // 5 局
                    if (TimeUtil.getHoursSinceFirstOpen() < 24 && gameAllValue == 5) {
                        // These checks use the start counter s_game_all, read without adding one,
                        // and not the end counter. They fire when a game ends while that counter
                        // sits at 5 (within 24h) or 25 (within 168h).
                        trackAppsFlyerFirebaseEvent("game_end" + gameAllValue);
                    }

                    // 25 局
                    if (TimeUtil.getHoursSinceFirstOpen() < 168 && gameAllValue == 25) {
                        trackAppsFlyerFirebaseEvent("game_end" + gameAllValue);
                    }

                    // Each revenue check inside this window reads j_hour24_ecpm_sum, which
                    // accumulate24hRevenue stores at 1000 times the summed bid price. Dividing by
                    // 1000 gives the plain sum back. For example, "400.00000" becomes 0.4.
                    if (TimeUtil.getHoursSinceFirstOpen() < 24) {
                        // s_24h_R035_所有局数
                        if (gameEndCount == 4 || gameEndCount == 5 || gameEndCount == 6 || gameEndCount == 8) {
                            // With a 24h sum of 0.4, finishing game 4 passes this 0.35 test and
                            // sends s_24h_R035_G4. The same game also runs the 0.5, 0.2 and 0.1
                            // checks below.
                            final String key035 = "s_24h_R035_G" + gameEndCount;

                            final String total_income_24h = SharedPrefsHelper.getInstance().getString("j_hour24_ecpm_sum", "0");

                            // BigDecimal parses the stored string exactly and rounds it to five
                            // decimals before converting to double. A stored value that is not
                            // numeric throws NumberFormatException, which this method does not
                            // catch.
                            double preciseResult_24h = new BigDecimal(total_income_24h).setScale(5, RoundingMode.HALF_UP).doubleValue();

                            Log.d(behaviorsKey, "当前24小时内收入：" + preciseResult_24h);
                            double revenue24h = preciseResult_24h / 1000;
                            // The comparison is strict, so a sum of exactly 0.35 does not fire.
                            if (revenue24h > 0.35) {
                                trackAppsFlyerEvent(key035);
                            }
                        }

                        // s_24h_R05_G3或G4
                        if (gameEndCount == 3 || gameEndCount == 4) {
                            // Games 3 and 4 need more than 0.5 in 24h revenue, giving s_24h_R05_G3
                            // or s_24h_R05_G4.
                            final String key05 = "s_24h_R05_G" + gameEndCount;

                            final String total_income_24h = SharedPrefsHelper.getInstance().getString("j_hour24_ecpm_sum", "0");

                            double preciseResult_24h = new BigDecimal(total_income_24h).setScale(5, RoundingMode.HALF_UP).doubleValue();

                            Log.d(behaviorsKey, "当前24小时内收入：" + preciseResult_24h);
                            double revenue24h = preciseResult_24h / 1000;
                            if (revenue24h > 0.5) {
                                trackAppsFlyerEvent(key05);
                            }
                        }

                        // s_24h_R006_G5或G6
                        if (gameEndCount == 5 || gameEndCount == 6) {
                            // Games 5 and 6 need more than 0.06, giving s_24h_R006_G5 or
                            // s_24h_R006_G6.
                            final String key006 = "s_24h_R006_G" + gameEndCount;

                            final String total_income_24h = SharedPrefsHelper.getInstance().getString("j_hour24_ecpm_sum", "0");

                            double preciseResult_24h = new BigDecimal(total_income_24h).setScale(5, RoundingMode.HALF_UP).doubleValue();

                            Log.d(behaviorsKey, "当前24小时内收入：" + preciseResult_24h);
                            double revenue24h = preciseResult_24h / 1000;
                            if (revenue24h > 0.06) {
                                trackAppsFlyerEvent(key006);
                            }
                        }

                        // s_24h_R02_G4
                        if (gameEndCount == 4) {
                            // Game 4 can send both events: a sum of 0.25 passes 0.2 and 0.1, while
                            // 0.15 passes only 0.1.
                            final String total_income_24h = SharedPrefsHelper.getInstance().getString("j_hour24_ecpm_sum", "0");

                            double preciseResult_24h = new BigDecimal(total_income_24h).setScale(5, RoundingMode.HALF_UP).doubleValue();

                            Log.d(behaviorsKey, "当前24小时内收入：" + ("= " + preciseResult_24h));
                            double revenue24h = preciseResult_24h / 1000;
                            if (revenue24h > 0.2) {
                                trackAppsFlyerEvent("s_24h_R02_G" + gameEndCount);
                            }

                            // s_24h_R01_G4
                            if (revenue24h > 0.1) {
                                trackAppsFlyerEvent("s_24h_R01_G" + gameEndCount);
                            }
                        }

                        // s_24h_R002_G2 + 游戏时长
                        if (gameEndCount == 2) {
                            // At the second finished game, a 24h sum above 0.02 sends
                            // s_24h_R002_G2 to all trackers. It then checks play time.
                            final String total_income_24h = SharedPrefsHelper.getInstance().getString("j_hour24_ecpm_sum", "0");
                            double preciseResult_24h = new BigDecimal(total_income_24h).setScale(5, RoundingMode.HALF_UP).doubleValue();
                            Log.d(behaviorsKey, "当前24小时内收入：" + ("= " + preciseResult_24h));
                            double revenue24h = preciseResult_24h / 1000;
                            if (revenue24h > 0.02) {
                                trackAppsFlyerFirebaseEvent("s_24h_R002_G" + gameEndCount);

                                // 累加在线总时长，检查是否达到10分钟
                                long onlineTotalTime = OnlineTimeTracker.getOnlineTotalTime() +
                                        (System.currentTimeMillis() - OnlineTimeTracker.onlineStartTime);
                                Log.d(behaviorsKey, "24小时内 2 局 游戏时长 onlineTotalTime = " + onlineTotalTime);
                                if (onlineTotalTime >= 10 * 60 * 1000L) {
                                    // 超过10分钟，上传“s_24h_R002_G2_T10”
                                    trackAppsFlyerFirebaseEvent("s_24h_R002_G" + gameEndCount + "_T10");
                                }
                            }
                        }
                    }

                    //72小时内 第6局的累计收入
                    if (TimeUtil.getHoursSinceFirstOpen() < 72) {
                        // At game 6 within 72 hours, the j_hour72_ecpm_sum value is compared
                        // against 0.06 after the same divide-by-1000 step.
                        if (gameEndCount == 6) {
                            final String total_income_72h = SharedPrefsHelper.getInstance().getString("j_hour72_ecpm_sum", "0");
                            double preciseResult_72h = new BigDecimal(total_income_72h).setScale(5, RoundingMode.HALF_UP).doubleValue();
                            Log.d(behaviorsKey, "当前72小时内收入：" + ("= " + preciseResult_72h));
                            double revenue72h = preciseResult_72h / 1000;
                            // s_72h_R006
                            if (revenue72h > 0.06) {
                                trackAppsFlyerFirebaseEvent("s_72h_R006_G" + gameEndCount);


                                // 上传“s_72h_R006_G6”时，如果第0、1、2天的游戏时长均≥10分钟，则额外上传“s_72h_R006_G6_T10”
                                TaskExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // gameEndCount is a local that is assigned once, which
                                        // lets the anonymous Runnable capture it.
                                        report72hPlaytime(gameEndCount);
                                    }
                                });

                            }
                        }
                    }

                    //120小时内 第10局的累计收入
                    if (TimeUtil.getHoursSinceFirstOpen() < 120) {
                        // Game 10 within 120 hours needs a j_hour120_ecpm_sum above 0.1 (stored
                        // above 100) to send s_120h_R01_G10.
                        if (gameEndCount == 10) {
                            final String total_income_120h = SharedPrefsHelper.getInstance().getString("j_hour120_ecpm_sum", "0");
                            double preciseResult_120h = new BigDecimal(total_income_120h).setScale(5, RoundingMode.HALF_UP).doubleValue();
                            Log.d(behaviorsKey, "当前120小时内收入：" + ("= " + preciseResult_120h));
                            double revenue120h = preciseResult_120h / 1000;
                            if (revenue120h > 0.1) {
                                trackAppsFlyerFirebaseEvent("s_120h_R01_G" + gameEndCount);
                            }
                        }
                    }

                    //168小时内 第14局的累计收入
                    if (TimeUtil.getHoursSinceFirstOpen() < 168) {
                        // Game 14 within 168 hours needs j_hour168_ecpm_sum above 0.14 to send
                        // s_168h_R014_G14.
                        if (gameEndCount == 14) {
                            final String total_income_168h = SharedPrefsHelper.getInstance().getString("j_hour168_ecpm_sum", "0");
                            double preciseResult_168h = new BigDecimal(total_income_168h).setScale(5, RoundingMode.HALF_UP).doubleValue();
                            Log.d(behaviorsKey, "当前168小时内收入：" + ("= " + preciseResult_168h));
                            double revenue168h = preciseResult_168h / 1000;
                            if (revenue168h > 0.14) {
                                trackAppsFlyerFirebaseEvent("s_168h_R014_G" + gameEndCount);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

    }


    private static void report72hPlaytime(int gameEndCount) {
        // Adds the _T10 suffix only when days 0, 1 and 2 in last7_game_time each hold at least
        // 600.
        if (isLast7DaysPlayEnough()) {
            trackAppsFlyerFirebaseEvent("s_72h_R006_G" + gameEndCount + "_T10");
        }
    }

    // 判断 last7_game_time 中第0、1、2天的游戏时长是否均≥600秒
    private static boolean isLast7DaysPlayEnough() {
        try {
            // Expects JSON shaped like {"data":{"0":"700","1":"650","2":"600","3":"10"}}. That
            // example returns true. A missing "data" object throws JSONException and ends in
            // false.
            String json = Cocos2dxLocalStorage.getItem("last7_game_time");
            Log.d(behaviorsKey, "last7_game_time = " + json);
            if (json != null) {
                JSONObject root = new JSONObject(json);
                JSONObject data = root.getJSONObject("data");

                // 确保有0,1,2
                if (!(data.has("0") && data.has("1") && data.has("2")))
                    return false;

                int totalDuration = 0;

                // 遍历所有key
                Iterator<String> keys = data.keys();

                // key≤2 的 value 小于600秒则返回 false
                while (keys.hasNext()) {

                    String key = keys.next();
                    // Each value is parsed whatever its key, so a non-numeric value under any key,
                    // even "5", throws and makes the method return false. So does a non-numeric
                    // key.
                    int value = Integer.parseInt(data.optString(key));
                    int intKey = Integer.parseInt(key);
                    // 过滤key>2的
                    if (intKey <= 2) {
                        //只判断0,1,2
                        Log.d(behaviorsKey, "last7_game_time  key= " + key + ""
                                + "     value = " + value);
                        // One value under 600 returns false at once. For example, day 1 at 599
                        // fails even if days 0 and 2 are long.
                        if (value < 600) return false;
                    }
                }
                Log.d(behaviorsKey, "totalDuration = " + totalDuration);
                return true;
            }
        } catch (Exception e) {
            // The exception text is built but not logged, so a failure is silent. Control falls
            // through to the final false.
            Log.getStackTraceString(e);
        }
        // A null item, a parse failure or an exception all give false, so the caller sends nothing
        // extra.
        return false;
    }

    // 记录广告展示次数和 eCPM 总和
    public static void recordAdShow(double bidPrice) {
        // 获取当前广告展示次数
        int currentShowNum = SharedPrefsHelper.getInstance().getInt(adShowNumKey, 0);
        // The count and the sum are each read, changed and written back as separate steps. Two
        // concurrent calls could read the same old value.
        int newCurrentShowNum = currentShowNum + 1;
        SharedPrefsHelper.getInstance().putInt(adShowNumKey, newCurrentShowNum);

        // 获取当前广告收益总额
        double currentEcpmSum = SharedPrefsHelper.getInstance().getDouble(adEcpmSumKey, 0);
        // Raw bidPrice is added with no ×1000 scaling and stored as a double. This differs from
        // the string-encoded ×1000 sums used elsewhere.
        double newCurrentEcpmSum = currentEcpmSum + bidPrice;
        SharedPrefsHelper.getInstance().putDouble(adEcpmSumKey, newCurrentEcpmSum);

        Log.d(behaviorsKey, "ad_show_num_insert = " + newCurrentShowNum);

        // Inside the first 24 hours, the 3rd, 5th, 10th and 16th shows fire events. Since the
        // count only grows, each fires at most once.
        if (TimeUtil.getHoursSinceFirstOpen() < 24) {
            if (newCurrentShowNum == 10 || newCurrentShowNum == 16) {
                trackAppsFlyerFirebaseEvent("24h_ipu_" + newCurrentShowNum);
            }
            if (newCurrentShowNum == 3 || newCurrentShowNum == 5) {
                trackAppsFlyerFirebaseEvent("s_24h_ipu_" + newCurrentShowNum);
            }
        }
    }

    /**
     * 在广告展示时的回调
     */
    public static void onAdShow(int adType, double bidPrice) {
        // Only bidPrice is passed on to the show counters.
        recordAdShow(bidPrice);
    }


    /**
     * 上报 s_custom1_revenue 到数数
     *
     * @param platform 平台
     */
    public static void trackCustomRevenue(String platform) {
        try {
            // Builds the thinking payload that mirrors an s_custom1_revenue send, tagged with the
            // tracker it went to.
            JSONObject extra = new JSONObject();
            extra.put("s_event_name", "s_custom1_revenue");
            extra.put("s_event_platform", platform);
            String mediaSoure = MainApplication.mediaSource;
            // The key is spelled "mediaSoure" as it appears here. An empty or null media source is
            // reported as "default".
            extra.put("mediaSoure", TextUtils.isEmpty(mediaSoure) ? "default" : mediaSoure);
            GlDataManager.thinking.eventTracking("s_app_listener_event", extra);
        } catch (JSONException e) {
        }
    }

    static void trackAppsFlyerEvent(String eventName) {
        // 上报到AppsFlyer
        Log.d(behaviorsKey, "触发关键行为：" + eventName);

        // The appsflyer event carries no parameters. The thinking event duplicates it with
        // s_event_platform "appsflyer" so both records can be matched.
        GlDataManager.appsflyer.eventTracking(eventName, null);
        JSONObject extra = null;
        try {
            extra = new JSONObject();
            extra.put("s_event_name", eventName);
            extra.put("s_event_platform", "appsflyer");
            GlDataManager.thinking.eventTracking("s_app_listener_event", extra);
        } catch (JSONException e) {
        }
    }

    /**
     * Same as trackAppsFlyerEvent but also sends to firebase, and labels the thinking copy
     * "appsflyer_firebase".
     */
    static void trackAppsFlyerFirebaseEvent(String eventName) {
        Log.d(behaviorsKey, "触发关键行为：" + eventName);
        // 上报到AppsFlyer
        GlDataManager.appsflyer.eventTracking(eventName, null);
        // 上报到Firebase
        GlDataManager.firebase.eventTracking(eventName, null);
        JSONObject extra = null;
        try {
            extra = new JSONObject();
            extra.put("s_event_name", eventName);
            extra.put("s_event_platform", "appsflyer_firebase");
            GlDataManager.thinking.eventTracking("s_app_listener_event", extra);
        } catch (JSONException e) {
        }
    }

    /**
     * 累积收入触发事件
     */
    private static void accumulateRevenue(AdConfig adPack, double limit1, double limit2) {
        // Receives the caller's limit2 as limit1 and limit3 (or 0) as limit2. Here limit1 is the
        // s_custom1 threshold and limit2 is the s_custom7 threshold, both in plain bid-price
        // units.
        final double bidPrice = adPack.bidPrice;
        // Scaling by 1000 matches the stored day1 format. For example, a bid of 0.25 adds 250.
        final double transformBidPrice = bidPrice * 1000;

        // 从SharedPreferences获取存储的之前的收入数据
        String prevRevenueData = SharedPrefsHelper.getInstance().getString(day1EcpmSum, "0");

        // 将之前存储的收入数据转换为BigDecimal，保留五位小数并使用四舍五入规则
        BigDecimal prevRevenueDecimal = new BigDecimal(prevRevenueData).setScale(5, RoundingMode.HALF_UP);
        double prevRevenue = prevRevenueDecimal.doubleValue();

        // 将当前广告收入累加到之前存储的收入数据中
        double totalRevenue = prevRevenue + transformBidPrice;

        // Dividing back gives the plain sum. A value above 1000 can only come from the +1000000
        // marker, because sums below the marker never need to reach 1000 to fire.
        double totalRevenueInUSD = totalRevenue / 1000;
        // 判断是否达到追踪条件
        if (totalRevenueInUSD > 1000) { // 已上报过 s_custom1（累计值中含 1000000 的标记）
            //上报一次 s_custom7
            if (limit2 > 0 && !custom7Sent) {
                // The marker is subtracted before comparing. For example, stored 1000450 plus a
                // bid of 0.1 gives 1000.55 − 1000 = 0.55, which passes a custom7 limit of 0.52.
                if (totalRevenueInUSD - 1000 > limit2) {
                    reportCustom7Revenue();
                }
            }
            // 更新累加的收入数据到SharedPreferences
            BigDecimal updatedRevenueDecimal = new BigDecimal(totalRevenue).setScale(5, RoundingMode.HALF_UP);
            // The marked total keeps growing so that checkCustom5Revenue can later recover the
            // full first-day revenue as prevRevenue − 1000000.
            SharedPrefsHelper.getInstance().putString(day1EcpmSum, updatedRevenueDecimal.toString());
        } else if (totalRevenueInUSD > limit1) { // 总收入大于limit1，上报 s_custom1_revenue
            //上报一次 s_custom7
            if (limit2 > 0 && !custom7Sent) {
                // Before the marker is set, custom7 compares the raw sum. So for US (s_custom1
                // above 0.4, custom7 above 0.52), a total of 0.45 sends s_custom1 now and leaves
                // custom7 for later.
                if (totalRevenueInUSD > limit2) {
                    reportCustom7Revenue();
                }
            }
            // 检查渠道是否为 googleadwords_int，如果是，则使用Firebase上报；否则使用AppsFlyer上报
            if ("googleadwords_int".equals(MainApplication.mediaSource)) {
                // 使用Firebase上报
                GlDataManager.firebase.eventTracking("s_custom1_revenue", null);
                trackCustomRevenue("firebase");
            } else {
                // 使用AppsFlyer上报
                GlDataManager.appsflyer.eventTracking("s_custom1_revenue", null);
                // Each send is paired with a thinking record naming the tracker used.
                trackCustomRevenue("appsflyer");
            }
            // Adding 1000000 both records that s_custom1 was sent and keeps the real sum
            // recoverable. For example, a total of 450 is stored as "1000450.00000".
            totalRevenue += 1000000; // 加上 1000000 作为已上报的标记
            BigDecimal updatedRevenueDecimal = new BigDecimal(totalRevenue).setScale(5, RoundingMode.HALF_UP);
            SharedPrefsHelper.getInstance().putString(day1EcpmSum, updatedRevenueDecimal.toString());
        } else {
            //上报一次 s_custom7
            if (limit2 > 0 && !custom7Sent) {
                if (totalRevenueInUSD > limit2) {
                    reportCustom7Revenue();
                }
            }
            // 更新累加的收入数据到SharedPreferences
            BigDecimal updatedRevenueDecimal = new BigDecimal(totalRevenue).setScale(5, RoundingMode.HALF_UP);
            // A sum below both thresholds is just stored with five-decimal rounding. The next ad
            // then starts from this value.
            SharedPrefsHelper.getInstance().putString(day1EcpmSum, updatedRevenueDecimal.toString());
        }
    }

    /**
     * 首日已上报 s_custom1 后，第二阶段累计收入超过首日收入的 limit 倍时，再上报两次 s_custom1_revenue
     */
    private static void checkCustom5Revenue(AdConfig adPack, double limit) {
        // 从SharedPreferences获取存储的之前的收入数据
        String prevRevenueData = SharedPrefsHelper.getInstance().getString(day1EcpmSum, "0");

        // 将之前存储的收入数据转换为BigDecimal，保留五位小数并使用四舍五入规则
        BigDecimal prevRevenueDecimal = new BigDecimal(prevRevenueData).setScale(5, RoundingMode.HALF_UP);
        // A value above 1000000 means phase one already sent s_custom1. Otherwise this method does
        // nothing, including after day1 has been reset to "0".
        double prevRevenue = prevRevenueDecimal.doubleValue();

        // 检查首日是否已上报过 s_custom1
        if (prevRevenue > 1000000) {
            // 获取当前广告收入
            final double bidPrice = adPack.bidPrice;
            // Day-two revenue uses the same ×1000 scaling so it can be compared directly with the
            // first-day sum.
            final double transformBidPrice = bidPrice * 1000;

            // 从SharedPreferences获取存储的之前的收入数据
            String prevRevenueData2 = SharedPrefsHelper.getInstance().getString(day2EcpmSum, "0");

            // 将之前存储的收入数据转换为BigDecimal，保留五位小数并使用四舍五入规则
            BigDecimal prevRevenueDecimal2 = new BigDecimal(prevRevenueData2).setScale(5, RoundingMode.HALF_UP);
            double prevRevenue2 = prevRevenueDecimal2.doubleValue();

            // 将当前广告收入累加到之前存储的收入数据中
            double totalRevenue2 = prevRevenue2 + transformBidPrice;

            // Fires when day-two revenue exceeds first-day revenue times limit. For example, a
            // first-day sum of 550 and a limit of 0.6 need day2 above 330, which is a bid-price
            // sum of 0.33.
            if (totalRevenue2 > (prevRevenue - 1000000) * limit && revenueCheckPending) {
                // 判断渠道
                if ("googleadwords_int".equals(MainApplication.mediaSource)) {
                    // s_custom1_revenue goes twice to the chosen tracker, and trackCustomRevenue
                    // logs each send to thinking.
                    GlDataManager.firebase.eventTracking("s_custom1_revenue", null);
                    GlDataManager.firebase.eventTracking("s_custom1_revenue", null);
                    trackCustomRevenue("firebase");
                    trackCustomRevenue("firebase");
                } else {
                    GlDataManager.appsflyer.eventTracking("s_custom1_revenue", null);
                    GlDataManager.appsflyer.eventTracking("s_custom1_revenue", null);
                    trackCustomRevenue("appsflyer");
                    trackCustomRevenue("appsflyer");
                }
                // Clearing the flag and then zeroing day1 blocks repeats. The flag covers this
                // process, and the zero makes the > 1000000 test fail after a restart.
                revenueCheckPending = false;
                // 种完后清零
                SharedPrefsHelper.getInstance().putString(day1EcpmSum, "0");
            } else {
                // 更新累加的收入数据到SharedPreferences
                BigDecimal updatedRevenueDecimal2 = new BigDecimal(totalRevenue2).setScale(5, RoundingMode.HALF_UP);
                // Only a non-firing ad adds to day2. On the firing ad day2 is left as it was.
                SharedPrefsHelper.getInstance().putString(day2EcpmSum, updatedRevenueDecimal2.toString());
            }
        }
    }


    /**
     * 上报事件，但只会上报一次
     */
    static void reportOnce(String eventName) {
        // 上报到AppsFlyer
        Log.d(behaviorsKey, "触发关键行为：" + eventName);
        String eventReported = "0";
        // The preference key is the event name itself, holding "1" once sent. Any other stored
        // value, or no value, counts as not yet sent.
        eventReported = SharedPrefsHelper.getInstance().getString(eventName, eventReported);

        // 检查是否已经上报过
        if (eventReported.equals("1")) {
            // 事件已上报过，直接返回
            return;
        }
        // Sending happens before the marker is written, so a crash between the two steps could
        // resend on the next call.
        GlDataManager.appsflyer.eventTracking(eventName, null);
        // 上报到Firebase
        GlDataManager.firebase.eventTracking(eventName, null);
        JSONObject extra = null;
        try {
            extra = new JSONObject();
            extra.put("s_event_name", eventName);
            extra.put("s_event_platform", "appsflyer_firebase");
            GlDataManager.thinking.eventTracking("s_app_listener_event", extra);
        } catch (JSONException e) {
        }

        // 标记为已上报
        SharedPrefsHelper.getInstance().putString(eventName, "1");
    }

    /**
     * 上报广告收益
     */
    public static void reportAdRevenue(final AdConfig adPack) {
        // 仅前48小时计算收益
        if (TimeUtil.getHoursSinceFirstOpen() < 48) {
            // Each call leaves early, silently, when the country is not listed, when limit2 or
            // limit1 is zero, or when limit1 is at least 10000 after the first day. Any exception
            // is swallowed.
            try {
                // switch on a String throws NullPointerException for a null countryCode. The outer
                // catch absorbs it, so nothing is reported.
                final String country = AdManager.countryCode;
                double limit1 = 0, limit2 = 0, limit3 = 0;
                int key = -1;

                // The first switch maps a code to an index and the second maps that index to
                // limits. An unlisted code keeps key −1, matches no case, and leaves all limits at
                // 0.
                switch (country) {
                    case "US": key = 0; break;
                    case "BR": key = 1; break;
                    case "KR": key = 2; break;
                    case "IN": key = 3; break;
                    case "MX": key = 4; break;
                    case "JP": key = 5; break;
                    case "UK": key = 6; break;
                    // "UK" and "GB" map to indices 6 and 7, which share one limit case below.
                    case "GB": key = 7; break;
                    case "DE": key = 8; break;
                    case "CA": key = 9; break;
                    case "TH": key = 10; break;
                    case "FR": key = 11; break;
                    case "ID": key = 12; break;
                    case "CL": key = 13; break;
                    case "TW": key = 14; break;
                    case "TR": key = 15; break;
                    case "MY": key = 16; break;
                    case "SA": key = 17; break;
                    case "AU": key = 18; break;
                    case "ZA": key = 19; break;
                    case "AE": key = 20; break;
                    // KW uses index 48, which the second switch groups with BG.
                    case "KW": key = 48; break;
                    case "CO": key = 22; break;
                    case "AR": key = 21; break;
                    case "IL": key = 24; break;
                    case "NZ": key = 25; break;
                    case "PE": key = 26; break;
                    case "SG": key = 27; break;
                    case "VN": key = 28; break;
                    case "IT": key = 29; break;
                    case "HK": key = 23; break;
                    case "NL": key = 30; break;
                    case "PH": key = 31; break;
                    case "ES": key = 32; break;
                    case "UA": key = 33; break;
                    case "PL": key = 34; break;
                    case "BE": key = 35; break;
                    case "GR": key = 36; break;
                    case "SK": key = 37; break;
                    case "FI": key = 38; break;
                    case "AT": key = 39; break;
                    case "DK": key = 40; break;
                    case "SI": key = 41; break;
                    case "RS": key = 42; break;
                    case "EE": key = 43; break;
                    case "BG": key = 44; break;
                    case "CH": key = 45; break;
                    case "LT": key = 46; break;
                    case "PT": key = 47; break;
                    case "HR": key = 49; break;
                    case "SE": key = 50; break;
                    case "LV": key = 51; break;
                    case "IE": key = 52; break;
                    case "EG": key = 53; break;
                    case "PK": key = 54; break;
                }

                // limit1 is the phase-two multiplier, limit2 is the first-day s_custom1 threshold,
                // and limit3 is the first-day s_custom7 threshold.
                switch (key) {
                    case 0: // US
                        limit1 = 0.6;
                        limit2 = 0.4;
                        limit3 = 0.52;
                        break;
                    case 1: // BR
                        limit1 = 0.6;
                        limit2 = 0.05;
                        limit3 = 0.06;
                        break;
                    case 2: // KR
                        limit1 = 0.6;
                        limit2 = 0.41;
                        limit3 = 0.62;
                        break;
                    case 3: // IN
                        limit1 = 0.5;
                        limit2 = 0.009;
                        limit3 = 0.01;
                        break;
                    case 4: // MX
                        limit1 = 0.6;
                        limit2 = 0.05;
                        limit3 = 0.05;
                        break;
                    case 5: // JP
                        limit1 = 0.6;
                        limit2 = 0.33;
                        limit3 = 0.48;
                        break;
                    case 6: // UK
                    case 7: // GB
                        limit1 = 0.5;
                        limit2 = 0.27;
                        limit3 = 0.38;
                        break;
                    case 8: // DE
                        limit1 = 0.5;
                        limit2 = 0.19;
                        limit3 = 0.32;
                        break;
                    case 9: // CA
                        limit1 = 0.6;
                        limit2 = 0.28;
                        limit3 = 0.32;
                        break;
                    case 10: // TH
                        limit1 = 0.6;
                        limit2 = 0.05;
                        limit3 = 0.08;
                        break;
                    case 11: // FR
                        limit1 = 0.5;
                        limit2 = 0.11;
                        limit3 = 0.17;
                        break;
                    case 12: // ID
                    case 21: // AR
                        limit1 = 0.6;
                        limit2 = 0.02;
                        limit3 = 0.04;
                        break;
                    case 13: // CL
                        limit1 = 0.6;
                        limit2 = 0.08;
                        limit3 = 0.05;
                        break;
                    case 14: // TW
                        limit1 = 0.6;
                        limit2 = 0.23;
                        limit3 = 0.2;
                        break;
                    case 15: // TR
                        limit1 = 0.6;
                        limit2 = 0.03;
                        limit3 = 0.03;
                        break;
                    case 16: // MY
                        limit1 = 0.6;
                        limit2 = 0.06;
                        limit3 = 0.11;
                        break;
                    case 17: // SA
                        limit1 = 0.6;
                        limit2 = 0.06;
                        limit3 = 0.05;
                        break;
                    case 18: // AU
                        limit1 = 0.6;
                        limit2 = 0.4;
                        limit3 = 0.4;
                        break;
                    case 19: // ZA
                        limit1 = 0.6;
                        limit2 = 0.07;
                        limit3 = 0.09;
                        break;
                    case 20: // AE
                        limit1 = 0.6;
                        limit2 = 0.06;
                        limit3 = 0.07;
                        break;
                    case 22: // CO
                        limit1 = 0.6;
                        limit2 = 0.02;
                        limit3 = 0.06;
                        break;
                    case 23: // HK
                        limit1 = 0.6;
                        limit2 = 0.18;
                        limit3 = 0.21;
                        break;
                    case 24: // IL
                        limit1 = 0.6;
                        limit2 = 0.06;
                        limit3 = 0.12;
                        break;
                    case 25: // NZ
                        limit1 = 0.6;
                        limit2 = 0.29;
                        limit3 = 0.37;
                        break;
                    case 26: // PE
                        limit1 = 0.6;
                        limit2 = 0.02;
                        limit3 = 0.08;
                        break;
                    case 27: // SG
                        limit1 = 0.6;
                        limit2 = 0.19;
                        limit3 = 0.22;
                        break;
                    case 28: // VN
                        limit1 = 0.6;
                        limit2 = 0.02;
                        limit3 = 0.05;
                        break;
                    case 29: // IT
                    case 34: // PL
                    case 51: // LV
                        // A limit1 of 10000 skips phase two entirely. As the first-day s_custom1
                        // threshold, a limit2 of 10000 can only be crossed by an implausibly large
                        // sum, which leaves limit3 as the usual active check.
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.12;
                        break;
                    case 30: // NL
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.26;
                        break;
                    case 31: // PH
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.06;
                        break;
                    case 32: // ES
                    case 37: // SK
                    case 46: // LT
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.1;
                        break;
                    case 33: // UA
                    case 42: // RS
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.05;
                        break;
                    case 35: // BE
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.18;
                        break;
                    case 36: // GR
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.08;
                        break;
                    case 38: // FI
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.3;
                        break;
                    case 39: // AT
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.31;
                        break;
                    case 40: // DK
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.2;
                        break;
                    case 41: // SI
                    case 47: // PT
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.09;
                        break;
                    case 43: // EE
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.19;
                        break;
                    case 44: // BG
                    case 48: // KW
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.07;
                        break;
                    case 45: // CH
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.39;
                        break;
                    case 49: // HR
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.11;
                        break;
                    case 50: // SE
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.28;
                        break;
                    case 52: // IE
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.24;
                        break;
                    case 53: // EG
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.03;
                        break;
                    case 54: // PK
                        limit1 = 10000;
                        limit2 = 10000;
                        limit3 = 0.04;
                        break;
                }

                // Zero limits mean the country was not matched, so no revenue tracking is done.
                if (limit2 == 0 || limit1 == 0) return;

                // Passing 0 for the custom7 limit turns custom7 off, because accumulateRevenue
                // only checks it when that limit is above 0.
                if (TimeUtil.getHoursSinceFirstOpen() < 24) { //首日（24小时内）累计收益
                    // googleadwords_int 渠道不上报 s_custom7
                    accumulateRevenue(adPack, limit2, "googleadwords_int".equals(MainApplication.mediaSource) ? 0 : limit3);
                } else {
                    // limit1 为 10000 时不做后续判断
                    if (limit1 >= 10000) return;
                    // Runs only for hours 24 through 47, since the outer check stops at 48.
                    checkCustom5Revenue(adPack, limit1);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * 上报 s_custom7 只会上报1次
     */
    private static void reportCustom7Revenue() {
        // Only appsflyer gets s_custom7_revenue. thinking gets the matching record.
        GlDataManager.appsflyer.eventTracking("s_custom7_revenue", null);
        JSONObject extra = null;
        try {
            extra = new JSONObject();
            extra.put("s_event_name", "s_custom7_revenue");
            extra.put("s_event_platform", "appsflyer");
            GlDataManager.thinking.eventTracking("s_app_listener_event", extra);
        } catch (JSONException e) {
        }
        // The in-memory flag stops repeats in this process. The boolean is also written to storage
        // through getStorage().
        custom7Sent = true;
        SharedPrefsHelper.getInstance().getStorage().putBoolean("s_custom7_revenue", true);
    }

    /**
     * Lets the nested classes log under the same tag.
     */
    static String getBehaviorsKey() {
        return behaviorsKey;
    }


    public static class AdRevenueReporter {
        /**
         * Sums bid prices per limitPriceKey in J_Revenue_Cache_<key>, in plain units. When the sum
         * reaches the key's threshold, it sends eventKey with that sum and restarts at zero.
         */
        public static void reportAppsFlyerRevenue(AdConfig adPack, String limitPriceKey, String eventKey) {

            // 根据 limitPriceKey 获取限制价格
            double limitPrice;
            switch (limitPriceKey) {
                case "01":
                    limitPrice = 0.1;
                    break;
                case "02":
                    limitPrice = 0.2;
                    break;
                case "03":
                    limitPrice = 0.3;
                    break;
                case "04":
                    limitPrice = 0.4;
                    break;
                case "05":
                    limitPrice = 0.5;
                    break;
                case "002":
                    limitPrice = 0.02;
                    break;
                case "003":
                    limitPrice = 0.03;
                    break;
                case "004":
                    limitPrice = 0.04;
                    break;
                case "005":
                    limitPrice = 0.05;
                    break;
                case "006":
                    limitPrice = 0.06;
                    break;
                case "007":
                    limitPrice = 0.07;
                    break;
                case "008":
                    limitPrice = 0.08;
                    break;
                case "009":
                    limitPrice = 0.09;
                    break;
                case "011":
                    limitPrice = 0.11;
                    break;
                case "012":
                    limitPrice = 0.12;
                    break;
                default:
                    // An unknown key gets 999.9, so its cache just keeps growing without firing in
                    // practice.
                    limitPrice = 999.9; // 默认值
            }

            try {
                // 计算应该存储到哪个键中
                String storageKey = "J_Revenue_Cache_" + limitPriceKey;

                // 仅在前7天内上报
                if (SharedPrefsHelper.getInstance().getInstallDays() < 7) {
                    // 获取广告事件中的收益并转换为 BigDecimal 类型
                    BigDecimal adRevenue = new BigDecimal(adPack.bidPrice);

                    // 获取当前存储的收益值
                    String cachedRevenueStr = SharedPrefsHelper.getInstance().getString(storageKey, "0.0");

                    // A stored value that is not numeric throws NumberFormatException, which the
                    // outer catch swallows, so that ad is neither counted nor sent.
                    BigDecimal cachedRevenue = new BigDecimal(cachedRevenueStr);

                    // 将两个收益值相加
                    BigDecimal totalRevenue = adRevenue.add(cachedRevenue);
                    double totalRevenueDouble = totalRevenue.doubleValue();

                    HashMap<String, Object> param = new HashMap<>();
                    param.put("af_revenue", totalRevenueDouble);
                    param.put("adType", adPack.adType);
                    param.put("af_currency", "USD");

                    Log.d(getBehaviorsKey(), "appsflyer TAICHI" + limitPriceKey + "：当前revenue：" + adPack.bidPrice + "，存储revenue：" + totalRevenueDouble);

                    // For key "02", bids of 0.08, 0.07 and 0.06 store 0.08 and 0.15, then reach
                    // 0.21. That meets 0.2, so the event carries af_revenue 0.21 and the cache
                    // resets.
                    if (totalRevenueDouble >= limitPrice) {
                        GlDataManager.appsflyer.eventTracking(eventKey, param);

                        reportFirebaseRevenue(eventKey, adPack, totalRevenueDouble);
                        Log.d(getBehaviorsKey(), "关键行为 ：" + "Total_Ads_Revenue_" + limitPriceKey);
                        Log.d(getBehaviorsKey(), "关键行为 ：" + eventKey);

                        // reportCustom5Revenue removes af_revenue from this same map. It therefore
                        // has to run after the eventKey send that needs the value.
                        reportCustom5Revenue(limitPriceKey, eventKey, param);

                        // Resetting after a send means each event reports one batch. Revenue above
                        // the threshold is not carried into the next batch.
                        SharedPrefsHelper.getInstance().putString(storageKey, "0.0");

                    } else {
                        // 更新存储的收益值
                        String newTotalRevenueStr = String.valueOf(totalRevenueDouble);
                        SharedPrefsHelper.getInstance().putString(storageKey, newTotalRevenueStr);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * 上报Firebase广告收益
         */
        public static void reportFirebaseRevenue(String eventKey, AdConfig adPack, double totalRevenueDouble) {
            // Mirrors the appsflyer send as a firebase event with the same name. value holds the
            // accumulated batch sum, not the single ad's bid.
            Bundle bundle = new Bundle();
            bundle.putString("ad_platform", "appLovin");
            bundle.putString("ad_source", adPack.scene);
            // adType and the other AdConfig fields are read directly, so a null adType would throw
            // here.
            bundle.putString("ad_format", adPack.adType.toString());
            bundle.putString("ad_unit_name", adPack.tag);
            bundle.putDouble("value", totalRevenueDouble); // 收益总额
            bundle.putString("currency", "USD");
            Log.d(AdRevenueTracker.getBehaviorsKey(), "firebase TAICHI：" + bundle);
            GlDataManager.firebase.eventTracking(eventKey, bundle);
        }

        // 当 limitPriceKey 为 "03" 时，上报 s_custom5_revenue
        private static void reportCustom5Revenue(String limitPriceKey, String eventKey, Map<String, Object> param) {
            // Only the "03" batch also sends s_custom5_revenue. The map passed in is changed in
            // place, so it keeps only adType and af_currency.
            if (limitPriceKey.equals("03")) {
                param.remove("af_revenue");
                GlDataManager.appsflyer.eventTracking("s_custom5_revenue", param);
                Log.d(AdRevenueTracker.getBehaviorsKey(), "关键行为 ：" + "s_custom5_revenue");
            }
        }

        public static void accumulate120hRevenue(AdConfig adPack) {
            // This and the three methods after it share one pattern and differ only in key and
            // window. Each adds bidPrice × 1000 to a string sum rounded to five decimals, which is
            // the scale that handleGameSceneEvent divides back out.
            try {
                // 仅在120小时内统计
                if (TimeUtil.getHoursSinceFirstOpen() <= 120) {

                    // 获取当前广告的收益值并累加
                    final String total_income_120h = SharedPrefsHelper.getInstance().getString("j_hour120_ecpm_sum", "0");

                    double current_income_120h = new BigDecimal(total_income_120h).setScale(5, RoundingMode.HALF_UP).doubleValue();

                    // For example, a stored "80.00000" plus a bid of 0.025 gives 105.0, saved as
                    // "105.00000".
                    double new_income_120h = current_income_120h + adPack.bidPrice * 1000;

                    BigDecimal newTotalIncome = new BigDecimal(new_income_120h).setScale(5, RoundingMode.HALF_UP);

                    // 将累加后的收益值存储到 SharedPreferences 中
                    SharedPrefsHelper.getInstance().putString("j_hour120_ecpm_sum", newTotalIncome.toString());
                }
            } catch (Exception e) {
            }
        }

        public static void accumulate168hRevenue(AdConfig adPack) {
            try {
                // 仅在168小时内统计
                if (TimeUtil.getHoursSinceFirstOpen() <= 168) {

                    // 获取当前广告的收益值并累加
                    final String total_income_168h = SharedPrefsHelper.getInstance().getString("j_hour168_ecpm_sum", "0");

                    double current_income_168h = new BigDecimal(total_income_168h).setScale(5, RoundingMode.HALF_UP).doubleValue();

                    double new_income_168h = current_income_168h + adPack.bidPrice * 1000;

                    BigDecimal newTotalIncome = new BigDecimal(new_income_168h).setScale(5, RoundingMode.HALF_UP);

                    // 将累加后的收益值存储到 SharedPreferences 中
                    SharedPrefsHelper.getInstance().putString("j_hour168_ecpm_sum", newTotalIncome.toString());
                }
            } catch (Exception e) {
            }
        }

        public static void accumulate24hRevenue(AdConfig adPack) {
            try {
                // 仅在24小时内统计
                if (TimeUtil.getHoursSinceFirstOpen() <= 24) {
                    // 获取当前广告的收益值并累加

                    final String total_income_24h = SharedPrefsHelper.getInstance().getString("j_hour24_ecpm_sum", "0");

                    double current_income_24h = new BigDecimal(total_income_24h).setScale(5, RoundingMode.HALF_UP).doubleValue();

                    double new_income_24h = current_income_24h + adPack.bidPrice * 1000;

                    BigDecimal newTotalIncome = new BigDecimal(new_income_24h).setScale(5, RoundingMode.HALF_UP);

                    // 将累加后的收益值存储到 SharedPreferences 中
                    SharedPrefsHelper.getInstance().putString("j_hour24_ecpm_sum", newTotalIncome.toString());
                }
            } catch (Exception e) {
            }
        }

        public static void accumulate72hRevenue(AdConfig adPack) {
            try {
                // 仅在72小时内统计
                if (TimeUtil.getHoursSinceFirstOpen() <= 72) {

                    // 获取当前广告的收益值并累加

                    final String total_income_72h = SharedPrefsHelper.getInstance().getString("j_hour72_ecpm_sum", "0");

                    double current_income_72h = new BigDecimal(total_income_72h).setScale(5, RoundingMode.HALF_UP).doubleValue();

                    double new_income_72h = current_income_72h + adPack.bidPrice * 1000;

                    BigDecimal newTotalIncome = new BigDecimal(new_income_72h).setScale(5, RoundingMode.HALF_UP);

                    // 将累加后的收益值存储到 SharedPreferences 中
                    SharedPrefsHelper.getInstance().putString("j_hour72_ecpm_sum", newTotalIncome.toString());
                }
            } catch (Exception e) {
            }
        }

        //在 "unityads_int" 渠道且安装8天内的情况下，触发 "s_custom2_revenue" 这个自定义事件。同时，它将当前广告事件中的收益和广告类型作为属性。
        public static void reportCustom2Revenue(AdConfig adPack) {
            // 检查是否在安装8天内并且渠道为 "unityads_int"
            if (TimeUtil.getDaysSinceFirstOpen() < 8 && "unityads_int".equals(MainApplication.mediaSource)) {
                // 获取当前广告事件中的收益
                final double bidPrice = adPack.bidPrice;

                // 将收益保留五位小数并四舍五入
                BigDecimal preciseBidPrice = new BigDecimal(bidPrice).setScale(5, RoundingMode.HALF_UP);
                // new BigDecimal(double) keeps the double's exact binary value, so rounding to
                // five places gives a short decimal before converting back.
                double preciseBidPriceDouble = preciseBidPrice.doubleValue();

                // 创建上报数据
                HashMap<String, Object> param = new HashMap<>();
                param.put("af_revenue", preciseBidPriceDouble);
                param.put("adType", adPack.adType);
                param.put("af_currency", "USD");

                GlDataManager.appsflyer.eventTracking("s_custom2_revenue", param);
                Log.d(getBehaviorsKey(), "upload_custom2_revenue: 收入" + preciseBidPriceDouble);
            }
        }

        public static void reportGameEndRevenue(AdConfig adPack, String extras) {
            // Empty or null extras skip everything, including clearing adTrackTag. Malformed JSON
            // throws JSONException, which likewise skips the rest.
            if (!TextUtils.isEmpty(extras)) {
                try {
                    JSONObject eventExtras = new JSONObject(extras);
                    // The ad's revenue and type are added to the caller's game-end JSON before it
                    // goes to thinking as game_end_revenue.
                    eventExtras.put("ad_revenue", adPack.bidPrice);
                    eventExtras.put("ad_type", adPack.adType.toString());
                    GlDataManager.thinking.eventTracking("game_end_revenue", eventExtras);

                    // The tag is cleared only after a successful thinking send.
                    AdManager.adTrackTag = "";
                    JsonBuilder data = new JsonBuilder();
                    data.putDouble("ad_revenue", adPack.bidPrice);
                    data.putString("ad_type", adPack.adType.toString());
                    Log.d(getBehaviorsKey(), "upload_game_end_revenue: " + data.getJson());
                    // The JSON is inserted into a JavaScript template literal, so a backtick in it
                    // would end the string early.
                    JsCallJava.evalString("window.NativeUtils.onAdIncome(`" + data.getJson() + "`)");
                } catch (JSONException jsonException) {
                }
            }
        }

        // 安装8天内的广告收益上报到 AppsFlyer
        public static void reportRevenueToAppsFlyer(AdConfig adPack) {
            // 仅计算安装8天内的广告收益
            if (TimeUtil.getDaysSinceFirstOpen() < 8) {
                // 获取广告收益并转换为 BigDecimal 类型，保留五位小数
                BigDecimal preciseRevenue = new BigDecimal(adPack.bidPrice).setScale(5, RoundingMode.HALF_UP);
                // Like reportCustom2Revenue but with no media-source filter. Every ad in the first
                // 8 days is sent as s_ad_revenue_to_af.
                double revenueDouble = preciseRevenue.doubleValue();

                // 构建上报数据
                Map<String, Object> param = new HashMap<>();
                param.put("af_revenue", revenueDouble);
                param.put("adType", adPack.adType);
                param.put("af_currency", "USD");

                // 上报广告收益到 AppsFlyer
                GlDataManager.appsflyer.eventTracking("s_ad_revenue_to_af", param);
            }
        }
    }

    // 在线时长统计
    public static class OnlineTimeTracker {
        /**
         * Holds the last total computed by reportOnlineTime168h. The persisted onlineTotalTime
         * preference is the value other code reads.
         */
        private static long onlineTotal = 0L;
        static TimerTask timerTask; // 定义一个定时任务变量
        static Timer timer; // 定义一个定时器
        /**
         * Set on the first foreground activity. handleGameSceneEvent and reportOnlineTime168h add
         * now minus this value to the persisted total.
         */
        public static long onlineStartTime; // 记录游戏在线总时长的开始时间
        /**
         * Start of the current timed stretch for the 24-hour play-time check. reportPlayTime sets
         * it to 0 after saving.
         */
        public static long sessionStartTime;

        /**
         * This is only the persisted part. Callers add the current session on top.
         */
        public static long getOnlineTotalTime() {
            // 从SharedPreferences中获取玩家总时间累加
            return SharedPrefsHelper.getInstance().getLong("onlineTotalTime", 0);
        }

        // 取消定时器的方法
        public static void cancelTimer() {
            // Cancels both the task and the timer, so the timer thread stops. Nulling them lets
            // scheduleReport and a later cancelTimer tell nothing is pending.
            if (timerTask != null) {
                timerTask.cancel(); // 取消定时任务
                timerTask = null; // 清空定时任务变量
            }
            if (timer != null) {
                timer.cancel(); // 取消定时器
                timer = null; // 清空定时器变量
            }
        }

        public static void onGameResume() {
            // Only the move from zero to one foreground activity starts a stretch, so switching
            // between activities does not restart the clock.
            if (1 == MainApplication.foregroundActivityCount) {
                onlineStartTime = System.currentTimeMillis();
            }
            if (canReportPlayTime()) {
                if (1 == MainApplication.foregroundActivityCount) {
                    if (canReportPlayTime()) {
                        // 记录本次游戏开始时间
                        sessionStartTime = System.currentTimeMillis();
                        // 创建一个定时任务，在剩余时间到期时调用reportPlayTime()方法
                        final long remainingTime = 2000000 - SharedPrefsHelper.getInstance().getLong("beforePlayTime", 0);
                        scheduleReport(remainingTime);
                    }
                }
            }
        }

        public static void onGameStop() {
            // Runs only when the last activity leaves the foreground. reportPlayTime uses
            // sessionStartTime, and reportOnlineTime168h uses onlineStartTime.
            if (MainApplication.foregroundActivityCount == 0) {
                if (canReportPlayTime()) {
                    reportPlayTime();
                }
                // Cancelling after the save stops the timer firing in the background. onGameResume
                // reschedules it from the saved total.
                cancelTimer();
                reportOnlineTime168h();
            }
        }

        /**
         * True only while 24h_game_time2000 is unsent and the install is under 24 hours old. Both
         * the timer path and the stop path check this.
         */
        public static Boolean canReportPlayTime() {
            boolean isSended = SharedPrefsHelper.getInstance().getBoolean("isSended", false);
            boolean inTimeLimit = TimeUtil.getHoursSinceFirstOpen() < 24;
            if (!isSended && inTimeLimit) {
                return true;
            } else {
                return false;
            }
        }

        public static void reportPlayTime() {
            if (canReportPlayTime()) {
                // 累计游戏时间
                long totalPlayTime = SharedPrefsHelper.getInstance().getLong("beforePlayTime", 0)
                        + (System.currentTimeMillis() - sessionStartTime);
                // The test is strict, so a total of exactly 2000000 is saved rather than sent.
                if (totalPlayTime > 2000000) {
                    // 累计游戏时间超过2000000毫秒，执行相应操作
                    GlDataManager.appsflyer.eventTracking("24h_game_time2000", null);
                    JSONObject extra = null;
                    try {
                        extra = new JSONObject();
                        extra.put("s_event_name", "24h_game_time2000");
                        extra.put("s_event_platform", "appsflyer_firebase");
                        GlDataManager.thinking.eventTracking("s_app_listener_event", extra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Setting isSended makes canReportPlayTime false from now on. That stops both
                    // later timers and later stop-time saves.
                    SharedPrefsHelper.getInstance().putBoolean("isSended", true);
                } else {
                    // 累计游戏时间未超过2000000毫秒，保存累计时间并清空开始时间
                    SharedPrefsHelper.getInstance().putLong("beforePlayTime", totalPlayTime);
                    // Zeroing marks that this stretch has been counted. onGameResume sets a fresh
                    // start before the next timer.
                    sessionStartTime = 0;
                }
            }
        }

        // 创建一个定时任务，在剩余时间到达时调用reportPlayTime()
        public static void scheduleReport(long remainingTime) {
            // 取消已存在的定时任务和定时器
            cancelTimer();
            // 创建新的定时任务
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Timer runs this on its own thread, and exceptions are printed so they do
                        // not kill that thread.
                        reportPlayTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // 创建新的定时器
            timer = new Timer();
            // 启动定时器
            timer.schedule(timerTask, remainingTime);
        }

        private static void reportOnlineTime168h() {
            // Once set, the flag stops all later online-time work, including persisting
            // onlineTotalTime.
            final boolean is168hReport = SharedPrefsHelper.getInstance().getBoolean("KEY_IS_UPLOAD_ONLINE_168H_180", false);
            if (!is168hReport) {
                if (TimeUtil.getHoursSinceFirstOpen() < 168) {
                    final long onLineCurrentTime = System.currentTimeMillis();
                    // For example, 10000000 ms persisted plus a 900000 ms session gives 10900000.
                    // That exceeds 10800000 ms (three hours), so online_168h_180 fires.
                    onlineTotal = OnlineTimeTracker.getOnlineTotalTime() + (onLineCurrentTime - OnlineTimeTracker.onlineStartTime);

                    // 转换为秒
                    long onlineDuration = onlineTotal/1000 ;
                    // 转换为分钟
                    long onlineMinutes = onlineDuration / 60 ;
                    Log.d(AdRevenueTracker.getBehaviorsKey(), "onlineTotalTime===分钟" + onlineMinutes);

                    // Only logged. The check below uses its own millisecond constant.
                    long keyEventTime_10f = 180;

                    Log.d(AdRevenueTracker.getBehaviorsKey(), "keyEventTime_10f===分钟" + keyEventTime_10f);

                    // The total is saved only when it stays under the threshold. After the event
                    // fires, the flag takes over and the total is no longer needed.
                    if (onlineTotal > 3 * 60 * 60 * 1000) {
                        AdRevenueTracker.trackAppsFlyerFirebaseEvent("online_168h_180");
                        SharedPrefsHelper.getInstance().putBoolean("KEY_IS_UPLOAD_ONLINE_168H_180", true);
                    } else {
                        // Saving here is what later code reads through getOnlineTotalTime, so
                        // online time carries across sessions only within the first 168 hours.
                        SharedPrefsHelper.getInstance().putLong("onlineTotalTime", onlineTotal);
                    }
                }
            }
        }

    }
}
