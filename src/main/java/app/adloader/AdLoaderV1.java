/*
 * Chooses how interstitial and rewarded ads are loaded from the network type and, on 4G, the
 * country code, for the test group that DeviceChecker.is2302 accepts. Each entry call clears
 * hybridEnabled, reports a comma-separated set of three unit slots through NetworkAdUnits, then
 * starts one loading chain. On 4G outside ID, IN, MX, PH and TR it also sets hybridEnabled, so
 * that onInterTag and onRewardTag can record that a One unit was seen; later loads on that path
 * then take the hybrid chain instead of bidding. The bidding and hybrid chains wait for AdFacade
 * callbacks, and after a success, or after a failure whose message is not a still-loading one,
 * they start a follow-up load through AdLoader.
 */
package app.adloader;

import android.text.TextUtils;

import ad.facade.AdFacade;
import adcallback.AdCallback;
import adlistener.AdEventListener;
import app.ads.DeviceChecker;
import app.ads.config.AdConfig;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.javascript.AdLoader;
import org.cocos2dx.javascript.AdManager;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.JsCallJava;

/**
 * 按网络类型与国家选择插屏、激励广告的加载方式。
 */
public class AdLoaderV1 {
    /** One 激励广告单元。 */
    private static final String PA_TAG = "fdb67cf4e57c392d";
    /** One 插屏广告单元。 */
    private static final String PA_INTER = "97ebbe09ffe1858b";

    /**
     * Set by onInterTag when the One interstitial unit is seen while hybrid is enabled. It is
     * private and is never cleared in this class, so from then on every 4G other-country
     * interstitial load takes the hybrid chain.
     */
    private static final AtomicBoolean interLoaded = new AtomicBoolean(false);
    /**
     * The reward counterpart of interLoaded. It is set only by onRewardTag and never cleared here,
     * so it makes loadRewardAny choose the hybrid chain for good.
     */
    private static final AtomicBoolean rewardLoaded = new AtomicBoolean(false);
    /**
     * This one flag is shared by both entry calls, and each of them clears it first. A
     * loadRewardByNetwork call on 3G therefore turns off interstitial tagging as well, even if an
     * earlier interstitial call had enabled it.
     */
    private static final AtomicBoolean hybridEnabled = new AtomicBoolean(false);

    /** 当前网络类型。 */
    private static String currentNetworkType() {
        // The branches below compare exact strings ("3G", "4G", "WIFI", "5G"). Any other value,
        // including null, falls through to the Two path.
        return NetworkAdUnits.getNetworkType();
    }

    // ==================================================
    // 对外入口（name: loadInterByNetwork / loadRewardByNetwork）
    // ==================================================

    /**
     * 插屏加载入口：
     * - 3G：bidding 插屏。
     * - 4G + ID/IN/MX/PH/TR：bidding 插屏。
     * - 4G + 其它国家：开启混排，按 onInterTag 的标记选择加载。
     * - WIFI/5G：混排插屏。
     * - 其它：Two 插屏。
     */
    public static void loadInterByNetwork(final AppActivity activity) {
        // Clearing the flag first means the tag callbacks stay inert unless this call reaches the
        // 4G other-country branch.
        hybridEnabled.set(false);
        String networkType = currentNetworkType();
        AdManager.logDebug("BX2302#loadInterByNetwork networkType =" + networkType);
        if ("3G".equals(networkType)) {
            // The report string always has three comma-separated slots, and any slot can be empty.
            // On 3G the first and third slots are filled and the middle one is empty, which
            // matches a bidding chain with no hybrid unit.
            reportInterConfig("b98ab7ff403228de,,38ccbf5965c5bb6d");
            loadBiddingInter(activity);
        } else if ("4G".equals(networkType)) {
            // A stored country code wins; AdFacade.getCountryCode is only the fallback when it is
            // empty.
            String targetCountry = SharedPrefsHelper.getInstance().getString("hs_country_code", "");
            if (TextUtils.isEmpty(targetCountry)) {
                targetCountry = AdFacade.getCountryCode(activity);
            }
            AdManager.logDebug("countryCode=" + targetCountry);
            // Only these exact uppercase codes match. Any other value, including an empty code
            // when both lookups return "", goes to the default hybrid branch.
            switch (targetCountry) {
                case "ID":
                case "IN":
                case "MX":
                case "PH":
                case "TR":
                    reportInterConfig("b98ab7ff403228de,,97ebbe09ffe1858b");
                    loadBiddingInter(activity);
                    break;
                default:
                    // Right after the reset at the top this always flips the flag to true, which
                    // lets onInterTag act while the chosen load runs.
                    hybridEnabled.compareAndSet(false, true);
                    reportInterConfig("b98ab7ff403228de,2dc1b82ba8ed09d1,97ebbe09ffe1858b");
                    // On the first call interLoaded is still false, so this loads bidding. Only
                    // after onInterTag has fired does it switch to the hybrid chain.
                    loadInterAny(activity);
            }
        } else if ("WIFI".equals(networkType) || "5G".equals(networkType)) {
            reportInterConfig("b98ab7ff403228de,4ac416d02ae80a90,");
            loadHybridInter(activity);
        } else {
            // Network types that match none of the branches report only the third slot and call
            // AdLoader directly, with no callback chain and no JS notification from this class.
            reportInterConfig(",,38ccbf5965c5bb6d");
            AdLoader.loadInterstitialTwo(activity);
        }
    }

    /**
     * 激励加载入口：
     * - 3G：bidding 激励。
     * - 4G + ID/IN/MX/PH/TR：bidding 激励。
     * - 4G + 其它国家：开启混排，按 onRewardTag 的标记选择加载。
     * - WIFI/5G：混排激励。
     * - 其它：Two 激励。
     */
    public static void loadRewardByNetwork(final AppActivity activity) {
        // This resets the same flag that loadInterByNetwork uses, so any interstitial tagging
        // state from an earlier call is dropped here too.
        hybridEnabled.set(false);
        String networkType = currentNetworkType();
        AdManager.logDebug("BX2302#loadRewardByNetwork networkType =" + networkType);
        if ("3G".equals(networkType)) {
            reportRewardConfig("c0ad524222bbcf86,,1a7481850f9edfbf");
            loadBiddingReward(activity);
        } else if ("4G".equals(networkType)) {
            String targetCountry = SharedPrefsHelper.getInstance().getString("hs_country_code", "");
            if (TextUtils.isEmpty(targetCountry)) {
                targetCountry = AdFacade.getCountryCode(activity);
            }
            AdManager.logDebug("countryCode=" + targetCountry);
            switch (targetCountry) {
                case "ID":
                case "IN":
                case "MX":
                case "PH":
                case "TR":
                    reportRewardConfig("c0ad524222bbcf86,,fdb67cf4e57c392d");
                    loadBiddingReward(activity);
                    break;
                default:
                    // The reward equivalent of the interstitial default branch. It enables
                    // onRewardTag, then loadRewardAny chooses bidding until rewardLoaded is set.
                    hybridEnabled.compareAndSet(false, true);
                    reportRewardConfig("c0ad524222bbcf86,53a345cfe75697b2,fdb67cf4e57c392d");
                    loadRewardAny(activity);
            }
        } else if ("WIFI".equals(networkType) || "5G".equals(networkType)) {
            reportRewardConfig("c0ad524222bbcf86,c7782b3648d3d598,");
            loadHybridReward(activity);
        } else {
            // As with interstitials, unmatched network types go straight to the Two reward load.
            reportRewardConfig(",,1a7481850f9edfbf");
            AdLoader.loadRewardTwo(activity);
        }
    }

    private static void reportInterConfig(String unitSet) {
        NetworkAdUnits.reportInterUnit(unitSet);
    }

    private static void reportRewardConfig(String unitSet) {
        NetworkAdUnits.reportRewardUnit(unitSet);
    }

    /** 混排开启且为 One 插屏单元时，打上标记并加载 One 插屏。 */
    public static void onInterTag(String adUnitId) {
        // Tags are ignored unless AdManager.abTest passes is2302. The flag check alone would not
        // scope these callbacks to this loader.
        if (DeviceChecker.is2302(AdManager.abTest)) {
            if (hybridEnabled.get() && PA_INTER.equals(adUnitId)) {
                // The flag is recorded before the load starts, so the next 4G other-country entry
                // call picks the hybrid chain. The load uses AdManager.currentActivity because no
                // activity is passed in here.
                interLoaded.compareAndSet(false, true);
                AdLoader.loadInterstitialOne(AdManager.currentActivity);
            }
        }
    }

    /** 混排开启且为 One 激励单元时，打上标记并加载 One 激励。 */
    public static void onRewardTag(String adUnitId) {
        if (DeviceChecker.is2302(AdManager.abTest)) {
            if (hybridEnabled.get() && PA_TAG.equals(adUnitId)) {
                rewardLoaded.compareAndSet(false, true);
                AdLoader.loadRewardOne(AdManager.currentActivity);
            }
        }
    }

    // ==================================================
    // 4G 其它国家：按标记选择
    // ==================================================

    /** 已打标记时走混排插屏，否则走 bidding 插屏。 */
    private static void loadInterAny(AppActivity activity) {
        // The choice is made when this method is called. A tag that arrives while the bidding load
        // is still in flight only affects the next call.
        if (interLoaded.get()) {
            loadHybridInter(activity);
        } else {
            loadBiddingInter(activity);
        }
    }

    /** 已打标记时走混排激励，否则走 bidding 激励。 */
    private static void loadRewardAny(AppActivity activity) {
        if (rewardLoaded.get()) {
            loadHybridReward(activity);
        } else {
            loadBiddingReward(activity);
        }
    }

    /** bidding 插屏：加载成功后，或失败且不在加载中时，再加载 Orn 插屏。 */
    private static void loadBiddingInter(final AppActivity activity) {
        AdManager.logDebug("loadBiddingInter ");
        // The bidding chain uses preloadInterstitialAd, while the hybrid chain uses
        // loadInterstitialAd. The JS side is told about both success and failure.
        AdFacade.InterstitialAds.preloadInterstitialAd(activity, new AdEventListener() {
            @Override
            public void onAdLoaded(AdConfig adConfig) {
                AdManager.logDebug("InsertAd bidding " + "加载成功 " + adConfig.tag);
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadSuccess()");
                // Orn is chained only after this bidding callback fires, so the two loads run one
                // after the other, not in parallel.
                AdLoader.loadInterstitialOrn(activity);
            }

            @Override
            public void onAdError(String adUnitId, String errMsg) {
                AdManager.logDebug("InsertAd bidding" + "加载失败" + adUnitId + "errorMsg" + errMsg);
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadFail()");
                // If the error message reads as a load already in progress, no Orn load is
                // started. Any other failure still moves on to Orn.
                if (!DeviceChecker.isAdLoading(errMsg)) {
                    AdLoader.loadInterstitialOrn(activity);
                }
            }
        });
    }

    /** bidding 激励：加载成功后，或失败且不在加载中时，再加载 Orn 激励。 */
    private static void loadBiddingReward(final AppActivity activity) {
        AdManager.logDebug("loadBiddingReward ");
        AdFacade.RewardedAds.preloadRewardedAd(activity, new AdCallback() {
            @Override
            public void onAdReady(AdConfig adConfig) {
                // Load time is measured only when the request started at or after
                // AppActivity.enterBackTimeTag. For example, startTime 10000, tag 8000 and now
                // 12500 give 2500 ms. A startTime of 7000 gives -1.
                long startTime = AdManager.adRequestStartTime;
                long adLoadingTime = startTime >= AppActivity.enterBackTimeTag ? System.currentTimeMillis() - startTime : -1;
                Map<String, Object> map = new HashMap<>();
                // AdManager.firstAdLoad is shared with the hybrid reward chain. Whichever reward
                // becomes ready first reports under firstLoadAdTime and clears the flag, and every
                // later one reports under loadAdTime.
                if (AdManager.firstAdLoad) {
                    AdManager.firstAdLoad = false;
                    map.put("firstLoadAdTime", adLoadingTime);
                } else {
                    map.put("loadAdTime", adLoadingTime);
                }
                // Only positive durations are sent, so -1 (request started before the last
                // background) and 0 are dropped. Even then, video_loadOK is still called below.
                if (adLoadingTime > 0)
                    JsCallJava.sendLoadTimeMap(map);
                JsCallJava.video_loadOK(true);
                AdLoader.loadRewardOrn(activity);
            }

            @Override
            public void onAdError(String adUnitId, String errorMsg) {
                // Unlike the interstitial chain, a reward failure sends nothing to JS. It only
                // decides whether to move on to Orn.
                if (!DeviceChecker.isAdLoading(errorMsg)) {
                    AdLoader.loadRewardOrn(activity);
                }
            }
        });
    }

    // ==================================================
    // 混排加载
    // ==================================================

    /** 混排插屏：加载成功后，或失败且不在加载中时，再加载 One 插屏。 */
    private static void loadHybridInter(final AppActivity activity) {
        AdManager.logDebug("loadHybridInter ");
        // The hybrid interstitial uses loadInterstitialAd and, after it, chains One instead of the
        // Orn that follows bidding.
        AdFacade.InterstitialAds.loadInterstitialAd(activity, new AdEventListener() {
            @Override
            public void onAdLoaded(AdConfig adConfig) {
                AdManager.logDebug("InsertAd " + " 加载成功 " + adConfig.tag);
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadSuccess()");
                AdLoader.loadInterstitialOne(activity);
            }

            @Override
            public void onAdError(String adUnitId, String errMsg) {
                AdManager.logDebug("InsertAd " + adUnitId + "errorMsg" + errMsg);
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadFail()");
                if (!DeviceChecker.isAdLoading(errMsg)) {
                    AdLoader.loadInterstitialOne(activity);
                }
            }
        });
    }

    /** 混排激励：加载成功后，或失败且不在加载中时，再加载 One 激励。 */
    private static void loadHybridReward(final AppActivity activity) {
        AdManager.logDebug("loadHybridReward ");
        AdFacade.RewardedAds.loadRewardedAd(activity, new AdCallback() {
            @Override
            public void onAdReady(AdConfig adConfig) {
                long startTime = AdManager.adRequestStartTime;
                // This uses the same timing rule as the bidding reward: -1 when the request
                // predates enterBackTimeTag, otherwise elapsed milliseconds.
                long loadTime = startTime >= AppActivity.enterBackTimeTag ? System.currentTimeMillis() - startTime : -1;
                Map<String, Object> map = new HashMap<>();
                if (AdManager.firstAdLoad) {
                    AdManager.firstAdLoad = false;
                    map.put("firstLoadAdTime", loadTime);
                } else {
                    map.put("loadAdTime", loadTime);
                }
                if (loadTime > 0)
                    JsCallJava.sendLoadTimeMap(map);
                JsCallJava.video_loadOK(true);
                // A ready hybrid reward is followed by a One reward load, just as loadHybridInter
                // follows with One.
                AdLoader.loadRewardOne(activity);
            }

            @Override
            public void onAdError(String adUnitId, String errorMsg) {
                if (!DeviceChecker.isAdLoading(errorMsg)) {
                    AdLoader.loadRewardOne(activity);
                }
            }
        });
    }
}
