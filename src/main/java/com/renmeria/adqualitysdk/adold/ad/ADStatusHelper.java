/*
 * Tracks one interstitial or reward video ad at a time in a process-wide singleton and passes each
 * event to registered listeners through an ADStatusMonitor. onAdShowSuccess starts a timer and
 * saves ADInfo. Each onAdClicked then increments the click count and stores the elapsed time and
 * clicks in ADInfo. Once the duration and click thresholds for the ad's scene are both passed, it
 * emits an auto-close status and resets the tracking. The kill count and first-revenue flag
 * persist in shared preferences, and updateAdLimit retunes the thresholds from a config string.
 */
package com.renmeria.adqualitysdk.adold.ad;

import android.os.SystemClock;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.ads.config.AdConfig;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.renmeria.adqualitysdk.adold.ad.domain.ADInfo;

import java.util.Locale;

@Deprecated
@Keep
public class ADStatusHelper {

    /**
     * Default millisecond limits that the ADInfo duration must exceed before clicks can trigger
     * auto-close. updateAdLimit can replace them through the static fields below.
     */
    private static final long INTERSTITIAL_AD_FORCE_CLOSE_TIME_LIMIT = 60 * 1000L;
    private static final long REWARD_AD_FORCE_CLOSE_TIME_LIMIT = 80 * 1000L;

    /**
     * Default click thresholds. HIGH (2) is used by the middle and fallback scene groups in
     * isAdNeedTOKill, and LOW (4) by the first group.
     */
    private static final int AD_FORCE_CLOSE_CLICK_COUNT_HIGH_LIMIT = 2;
    private static final int AD_FORCE_CLOSE_CLICK_COUNT_LOW_LIMIT = 4;

    /**
     * Describe the ad currently on screen. Clicks are counted only while sVideoADShown is true,
     * and only resetVideoADVideoInfo(false) zeroes the count.
     */
    private int sVideoADClickCount = 0;
    private boolean sVideoADShown = false;
    private long sVideoADShowTime = 0;

    /**
     * Cleared by updateAdLimit when the config has no comma. No shown code sets it back to true,
     * so auto-close stays off for the rest of the process.
     */
    private boolean isAdAutoCloseEnable = true;
    private boolean isAutoCloseBanner = false;

    /**
     * Live snapshot of the current ad, persisted by saveADInfo. clearADInfo removes both this copy
     * and the stored VIDEO_AD_SHOW_INFO_KEY entry.
     */
    private final ADInfo mADInfo = new ADInfo();

    private final ADStatusMonitor adStatusMonitor = new ADStatusMonitor();

    private int killProcessTimes = 0;

    //是否是第一次广告收益回调
    private volatile boolean isFirstAdRevenue = false;

    /**
     * The holder class delays building the singleton until getInstance first runs. JVM class
     * initialization guarantees it is built once even under concurrent calls.
     */
    private static class ADStatusHelperHolder {
        private static final ADStatusHelper INSTANCE = new ADStatusHelper();
    }

    public static ADStatusHelper getInstance() {
        return ADStatusHelperHolder.INSTANCE;
    }

    /**
     * Restores the persisted counters. The first-revenue flag defaults to true, so a fresh install
     * reports its first revenue.
     */
    private ADStatusHelper() {
        killProcessTimes = SharedPrefsHelper.getInstance().getStore().getInt("kill_process_times", 0);
        isFirstAdRevenue =  SharedPrefsHelper.getInstance().getStore().getBoolean("is_first_ad_revenue", true);
    }

    /**
     * Decides auto-close from the counters onAdClicked has just stored in mADInfo. It returns
     * false when auto-close is disabled, the ad is neither reward nor interstitial, or
     * StringUtils.isNotEmpty rejects the scene. The upper-cased scene is matched by substring
     * against three groups in order, so a scene matching the first group never reaches the others.
     * Every group requires duration above the limit. Clicks must exceed the low limit, exceed the
     * high limit, or reach the high limit respectively. With defaults, a first-group reward ad
     * needs over 80000 ms and 5 clicks, while the fallback group needs 2.
     */
    private boolean isAdNeedTOKill(@NonNull AdConfig adConfig) {
        boolean isAutoClose = false;
        if (!isAdAutoCloseEnable) {
            return false;
        }
        String networkName;
        AdConfig.AdType adType = adConfig.adType;
        if (adType == AdConfig.AdType.rewardAd) {
            if (StringUtils.isNotEmpty(adConfig.scene)) {
                networkName = adConfig.scene.toUpperCase(Locale.ROOT);
                if (networkName.contains("APPLOVIN") || networkName.contains("LIFTOFF") || networkName.contains("BIDMACHINE") || networkName.contains("MOLOCO") || networkName.contains("MINTEGRAL")) {
                    isAutoClose = mADInfo.getDuration() > rewardDurationLimit && mADInfo.getClickTimes() > rewardClickLowLimit;
                } else if (networkName.contains("DT") || networkName.contains("IRONSOURCE") || networkName.contains("CHARTBOOST")) {
                    isAutoClose = mADInfo.getDuration() > rewardDurationLimit && mADInfo.getClickTimes() > rewardClickHighLimit;
                } else {
                    isAutoClose = mADInfo.getDuration() > rewardDurationLimit && mADInfo.getClickTimes() >= rewardClickHighLimit;
                }
            }
        } else if (adType == AdConfig.AdType.interstitialAd) {
            if (StringUtils.isNotEmpty(adConfig.scene)) {
                networkName = adConfig.scene.toUpperCase(Locale.ROOT);
                if (networkName.contains("APPLOVIN") || networkName.contains("LIFTOFF") || networkName.contains("MOLOCO") || networkName.contains("MINTEGRAL")) {
                    isAutoClose = mADInfo.getDuration() > interstitialDurationLimit && mADInfo.getClickTimes() > interstitialClickLowLimit;
                } else if (networkName.contains("DT") || networkName.contains("IRONSOURCE") || networkName.contains("BIDMACHINE")) {
                    isAutoClose = mADInfo.getDuration() > interstitialDurationLimit && mADInfo.getClickTimes() > interstitialClickHighLimit;
                } else {
                    isAutoClose = mADInfo.getDuration() > interstitialDurationLimit && mADInfo.getClickTimes() >= interstitialClickHighLimit;
                }
            }
        }
        return isAutoClose;
    }

    /**
     * true restarts timing from elapsedRealtime, which ignores wall-clock changes, but keeps the
     * click count. false ends tracking, zeroing the count and wiping in-memory and persisted
     * ADInfo.
     */
    private void resetVideoADVideoInfo(boolean isShow) {
        sVideoADShown = isShow;
        sVideoADShowTime = 0;
        if (sVideoADShown) {
            sVideoADShowTime = SystemClock.elapsedRealtime();
        } else {
            sVideoADClickCount = 0;
            clearADInfo();
        }
    }

    public void clearADInfo() {
        mADInfo.clear();
        SharedPrefsHelper.getInstance().getStore().removeValueForKey(ADInfo.VIDEO_AD_SHOW_INFO_KEY);
    }

    /**
     * Reloads persisted info only when the in-memory update time is zero. It returns the live
     * object, which later events keep mutating.
     */
    public ADInfo getADInfoNow() {
        if (mADInfo.getUpdateTime() == 0L) {
            mADInfo.parseADInfo();
        }
        return mADInfo;
    }

    public int getKillProcessTimes() {
        return killProcessTimes;
    }

    /**
     * Listeners run synchronously on the caller's thread, and several events pass a null AdConfig.
     */
    public void notifyAdState(AdStatus adStatus, AdConfig adConfig) {
        adStatusMonitor.notifyObservers(adStatus, adConfig);
    }

    public void onAdClicked(@NonNull AdConfig adConfig) {
        notifyAdState(AdStatus.ON_AD_CLICKED, adConfig);
        // Clicks arriving while no ad is marked shown, including after an auto-close reset, are
        // broadcast but not counted.
        if (sVideoADShown) {
            sVideoADClickCount++;

            //无论是否kill进程, 该方法都会执行
            long adDuration;
            // A zero start time gives duration 0, which cannot pass a non-negative duration limit.
            if (sVideoADShowTime != 0) {
                adDuration = SystemClock.elapsedRealtime() - sVideoADShowTime;
            } else {
                adDuration = 0;
            }
            AdConfig.AdType adType = adConfig.adType;
            if (adType == AdConfig.AdType.rewardAd) {
                // Persisted before the auto-close check, so the stored snapshot already holds this
                // click when listeners receive the auto-close status.
                mADInfo.updateADInfo(sVideoADClickCount, adDuration, adConfig.scene, adConfig.placementId, adConfig.adUnitId, "RewardAd");
                mADInfo.saveADInfo();

                if (isAdNeedTOKill(adConfig) ) {
                    notifyAdState(AdStatus.ON_AUTO_CLOSE_REWARD_AD, adConfig);
                    // Resetting after notifying stops further clicks on the same ad from
                    // triggering auto-close again.
                    resetVideoADVideoInfo(false);
                }
            } else if (adType == AdConfig.AdType.interstitialAd) {
                mADInfo.updateADInfo(sVideoADClickCount, adDuration, adConfig.scene, adConfig.placementId, adConfig.adUnitId, "InterstitialAd");
                mADInfo.saveADInfo();
                if (isAdNeedTOKill(adConfig) ) {
                    notifyAdState(AdStatus.ON_AUTO_CLOSE_INTERSTITIAL_AD, adConfig);
                    resetVideoADVideoInfo(false);
                }
            }
        }
    }

    public void onAdClosed() {
        resetVideoADVideoInfo(false);
        notifyAdState(AdStatus.ON_AD_CLOSED, null);
    }

    /**
     * Incremented in memory and written straight back, so getKillProcessTimes reports the total
     * across launches.
     */
    public void onAdKilled() {
        killProcessTimes++;
        SharedPrefsHelper.getInstance().getStore().putInt("kill_process_times", killProcessTimes);
    }

    /**
     * Only the first non-banner revenue ever seen fires ON_AD_REVENUE. The persisted false
     * prevents it firing again after restarts.
     */
    public void onAdRevenue(AdConfig adConfig) {
        if (adConfig.adType == AdConfig.AdType.bannerAd) {
            return;
        }
        if (isFirstAdRevenue) {
            notifyAdState(AdStatus.ON_AD_REVENUE, adConfig);
            isFirstAdRevenue = false;
            SharedPrefsHelper.getInstance().getStore().putBoolean("is_first_ad_revenue",false);
        }
    }

    public void onAdShowError() {
        resetVideoADVideoInfo(false);
        notifyAdState(AdStatus.ON_AD_SHOW_FAILED, null);
    }

    /**
     * Resetting with true only restarts the timer. A click count left by an ad that never reached
     * close, error or auto-close carries over. Other ad types save ADInfo without updating it.
     */
    public void onAdShowSuccess(@NonNull AdConfig adConfig) {
        resetVideoADVideoInfo(true);
        if (adConfig.adType == AdConfig.AdType.rewardAd) {
            mADInfo.updateADInfo(0, 0L, adConfig.scene, adConfig.placementId, adConfig.adUnitId, "RewardAd");
        } else if (adConfig.adType == AdConfig.AdType.interstitialAd) {
            mADInfo.updateADInfo(0, 0L, adConfig.scene, adConfig.placementId, adConfig.adUnitId, "InterstitialAd");
        }
        mADInfo.saveADInfo();
        notifyAdState(AdStatus.ON_AD_SHOW_SUCCEED, adConfig);
    }

    @Deprecated
    public void onBannerLoaded(AdConfig adConfig) {
        // Uses the tracker-backed overload three seconds later. isAutoCloseBanner is read at that
        // moment rather than at load, and ON_BANNER_LOADED is sent only below 20 fps.
        RuntimeFpsChecker.getInstance().getFpsAfter3s(fps -> {
            if (fps <20d && isAutoCloseBanner) {
                notifyAdState(AdStatus.ON_BANNER_LOADED, adConfig);
            }
        });
    }

    public void onPreInterstitialAdShow() {
        notifyAdState(AdStatus.ON_PRE_INTERSTITIAL_SHOW, null);
    }

    public void onPreRewardAdShow() {
        notifyAdState(AdStatus.ON_PRE_REWARD_SHOW, null);
    }

    public void registerListener(ADStatusListener listener) {
        adStatusMonitor.registerListener(listener);
    }

    public void setAutoCloseBanner(boolean autoCloseBanner) {
        isAutoCloseBanner = autoCloseBanner;
    }

    /**
     * Static, so updateAdLimit changes them for the whole process, starting from the defaults
     * above.
     */
    private static int interstitialClickHighLimit = AD_FORCE_CLOSE_CLICK_COUNT_HIGH_LIMIT;
    private static int interstitialClickLowLimit = AD_FORCE_CLOSE_CLICK_COUNT_LOW_LIMIT;
    private static long interstitialDurationLimit = INTERSTITIAL_AD_FORCE_CLOSE_TIME_LIMIT;

    private static int rewardClickHighLimit = AD_FORCE_CLOSE_CLICK_COUNT_HIGH_LIMIT;
    private static int rewardClickLowLimit = AD_FORCE_CLOSE_CLICK_COUNT_LOW_LIMIT;
    private static long rewardDurationLimit = REWARD_AD_FORCE_CLOSE_TIME_LIMIT;

    //格式: 插屏配置,激励配置; 每项为 广告时长:激进点击次数:保守点击次数; 不含逗号则关闭自动关闭
    public void updateAdLimit(String config) {

        // For example, "45000:1:3,90000:2:5" sets interstitial to 45000 ms, high 1, low 3, and
        // reward to 90000 ms, high 2, low 5. Entries with fewer than three parts are ignored.
        // split drops trailing empties, so "45000:1:3," yields one element and changes nothing. A
        // non-numeric part throws NumberFormatException, possibly after earlier fields of that
        // entry were assigned.
        if (StringUtils.isNotEmpty(config)) {
            if (config.contains(",")) {
                String[] arrays = config.split(",");
                if (arrays.length > 1) {
                    String interstitialConfig = arrays[0];
                    String rewardConfig = arrays[1];
                    if (StringUtils.isNotEmpty(interstitialConfig) && interstitialConfig.contains(":")) {
                        String[] part = interstitialConfig.split(":");
                        if (part.length > 2) {
                            interstitialDurationLimit = Long.parseLong(part[0]);
                            interstitialClickHighLimit = Integer.parseInt(part[1]);
                            interstitialClickLowLimit = Integer.parseInt(part[2]);
                        }
                    }
                    if (StringUtils.isNotEmpty(rewardConfig) && rewardConfig.contains(":")) {
                        String[] part = rewardConfig.split(":");
                        if (part.length > 2) {

                            rewardDurationLimit = Long.parseLong(part[0]);
                            rewardClickHighLimit = Integer.parseInt(part[1]);
                            rewardClickLowLimit = Integer.parseInt(part[2]);
                        }
                    }
                }
            } else {
                isAdAutoCloseEnable = false;
            }
        }
    }
}
