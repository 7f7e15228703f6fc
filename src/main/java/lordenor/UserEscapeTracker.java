/*
 * Measures how long an ad stays shown and how often it is clicked, persisting the figures in MMKV.
 * startTracking cancels any earlier timer, removes the stored keys, zeroes the counters and
 * schedules accumulateShowTime every 5000 ms starting at once; each tick adds 5000 ms and writes
 * the total and, given a config, its scene, ad type and click count. finish stops and clears the
 * same way, then sets paused. The getters read MMKV, not the fields, so they show what the last
 * tick wrote.
 */
package lordenor;

import app.ads.config.AdConfig;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.ThreadPoolHelper;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * @描述: 用户出逃行为追踪工具 类
 */
public class UserEscapeTracker {
    private final String totalTimeKey = "mmkv_key_user_escape_total_time";
    private final String adNetworkKey = "mmkv_key_user_escape_ad_network";
    private final String adTypeKey = "mmkv_key_user_escape_ad_type";
    private final String adClicksKey = "mmkv_key_user_escape_ad_clicks";
    /**
     * Milliseconds counted in 5000 ms steps; since the first tick runs at once, three ticks at 0,
     * 5 and 10 s give 15000.
     */
    private int adShowTotalTime = 0;
    // 记录广告点击次数的变量
    private int adClicks = 0;
    private MMKV mmkv = SharedPrefsHelper.getInstance().getMmkv();
    /**
     * Checked by each tick; finish sets it and stopTimer clears it, and all three share this
     * object's lock.
     */
    private boolean paused = false; // 控制定时器暂停和恢复的标志

    // 定时器
    private ScheduledFuture<?> escapeTimer;

    /**
     * 核心逻辑：取消定时器
     */
    private void cancelTimer() {
        // Null before the first startTracking; cancel(true) also interrupts a tick that is
        // running.
        if (escapeTimer != null) {
            //这里的true指定强制停止
            escapeTimer.cancel(true);
        }
    }

    /**
     * 每次加5000 ，5秒累计
     */
    private synchronized void accumulateShowTime(final AdConfig adConfig) {
        if (!paused) {
            adShowTotalTime += 5000;
            this.mmkv.putLong(totalTimeKey, adShowTotalTime);
            // With a null config only the total is written, so network, type and clicks keep their
            // defaults.
            if (null != adConfig) {
                this.mmkv.putString(adNetworkKey, adConfig.scene);
                // adType must be non-null here, or the tick throws.
                this.mmkv.putString(adTypeKey, adConfig.adType.name());
                this.mmkv.putInt(adClicksKey, adClicks);
            }
        }
    }

    /**
     * 核心逻辑
     * 停止定时器并清除存储数据（可选择异步清除）
     */
    private synchronized void stopTimer(boolean clearData) {
        try {
            cancelTimer();
            // Both finish and startTracking clear synchronously, so old data is gone before a new
            // timer writes.
            if (clearData) {
                // 如果 clearData 为 true，则异步清除数据
                ThreadPoolHelper.getInstance().execute(() -> {
                    clearStoredData();
                });
            } else {
                // 否则，同步清除数据
                clearStoredData();
            }
            // 重置相关变量
            adShowTotalTime = 0;
            adClicks = 0;
            paused = false; // 重置暂停标志
        } catch (Exception e) {
            // Reached when cancelling or clearing throws; the counter resets above are then
            // skipped.
            e.printStackTrace();
        }
    }

    /**
     * 核心逻辑：清除mmkv 中的数据
     */
    private void clearStoredData() {
        SharedPrefsHelper.getInstance().getMmkv().removeValueForKey(totalTimeKey);
        SharedPrefsHelper.getInstance().getMmkv().removeValueForKey(adNetworkKey);
        SharedPrefsHelper.getInstance().getMmkv().removeValueForKey(adTypeKey);
        SharedPrefsHelper.getInstance().getMmkv().removeValueForKey(adClicksKey);
    }

    /**
     * 核心逻辑：提供一个公共方法来获取mmkv 中的广告点击量
     */
    public int getAdClicks() {
        // Reads the persisted count, so clicks added since the last tick, or under a null config,
        // are not included.
        return SharedPrefsHelper.getInstance().getMmkv().getInt(adClicksKey, 0);
    }

    /**
     * 核心逻辑：提供一个公共方法来增加广告点击次数的方法
     */
    public synchronized void incrementAdClicks() {
        // Zeroed only by stopTimer, through startTracking or finish.
        adClicks++;
    }

    /**
     * 核心逻辑：启动定时器
     */
    public synchronized void startTracking(final AdConfig adConfig) {
        // Cancels the old timer and removes old values before the new one is scheduled.
        stopTimer(false);
        try {
            //这里重复的去触发定时任务。
            escapeTimer = ThreadPoolHelper.getInstance().schedulePeriodic(() -> accumulateShowTime(adConfig), 0, 5000, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 核心逻辑：推出广告平台
     */
    public String getAdNetwork() {
        return SharedPrefsHelper.getInstance().getMmkv().getString(adNetworkKey, "");
    }

    /**
     * 核心逻辑：广告展示累计时长
     */
    public long getTotalTime() {
        // Returns -1 when no total is stored, as after finish or before the first tick.
        return SharedPrefsHelper.getInstance().getMmkv().getLong(totalTimeKey, -1);
    }

    /**
     * 核心逻辑：推出广告类型
     */
    public String getAdType() {
        return SharedPrefsHelper.getInstance().getMmkv().getString(adTypeKey, "");
    }

    /**
     * 核心逻辑：完成
     */
    public synchronized void finish() {
        stopTimer(false);
        // Set after stopTimer cleared it, so a tick already waiting on the lock sees it and writes
        // nothing.
        paused = true; // 设置暂停标志
    }
}
