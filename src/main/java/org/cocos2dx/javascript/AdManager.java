/*
 * Runs the game's ads: it fetches a remote ad configuration, takes unit ids, keywords and an
 * abTest string from it, starts the mediation SDK, and loads and shows banner, interstitial and
 * rewarded ads. Results go back to the game's JavaScript layer through JsCallJava and out to
 * analytics. All state lives in static fields shared by the UI thread, thread-pool tasks and SDK
 * callbacks. The start path is requestAdConfig, or the 15 s initAdsDelayed fallback, then
 * initAdsAsync, then initMaxSdk, applyAdTargeting and reportUserProperties on a pool thread. Each
 * load call raises a pending flag, and retryPendingLoads replays flagged loads once SDK init
 * succeeds. AbTestChecker tests on abTest choose the loader and show path, and Google UMP consent
 * decides when AppsFlyer starts.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.appsflyer.AppsFlyerLib;
import com.zaldetec.juggle.ad.almax.base.SeiAdConst;
import com.zaldetec.juggle.ad.almax.type.banner.BannerAdListener;
import com.zaldetec.juggle.ad.almax.type.banner.PBannerTrackHelper;
import com.zaldetec.juggle.common.utils.AdSwitchHelper;
import com.zaldetec.juggle.common.utils.FeatureFlags;
import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.common.utils.ThreadPoolUtils;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.bugsnag.android.Bugsnag;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.renmeria.adqualitysdk.adold.ad.ADStatusHelper;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;

import adlistener.AdEventListener;
import adlistener.AdLifecycleListener;

import adcallback.AdCallback;
import adcallback.AdStateListener;

import ad.facade.AdFacade;
import app.ads.config.AdConfig;
import ad.max.bridge.MaxAdBridge;

import adstrategy.AbTestChecker;
import app.ads.AdStrategyManager;
import app.ads.PlanCsrFetcher;
import app.adloader.AdLoaderV1;
import app.adloader.AdLoaderV2;
import app.ads.interstitial.BiddingInterstitial;
import app.ads.interstitial.InterstitialController;
import app.ads.interstitial.UserTypeHelper;
import waterfall.AdLoaderV3;
import waterfall.AdLoaderV4;
import tiered.AdLoaderV5;
import tiered.AdLoaderV6;
import adreport.AdDataReporter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so this acts as one process-wide controller. SDK callbacks, pool tasks
 * and UI-thread runnables read and write the same fields without locks. Atomics guard the start
 * and pending flags, and volatile is used for the retry and show counters.
 */
public class AdManager {

    /**
     * Set in requestAdConfig's onSuccess when "is_open_HSAnalyticsSDK" is present: true only for
     * the string "1", false for anything else. It is also persisted under "isOpenHSAnalyticsSDK".
     */
    public static boolean analyticsOpen;
    /**
     * Holds the unit id of the last interstitial shown under the victorious test.
     * interVictoriousTimes counts how many shows in a row came from this same unit.
     */
    private static volatile String insertShowUnitId;
    /**
     * The rewarded counterpart of insertShowUnitId, paired with rewardVictoriousTimes in
     * showRewardNormal.
     */
    private static volatile String rewardShowUnitId;
    /**
     * Set by requestAdConfig and initMaxSdk. Most load and show entry points return early while it
     * is null, and every SDK call is handed this activity.
     */
    public static AppActivity currentActivity;
    /**
     * Filled from the config's banner "adunit". initMaxSdk uses the three unit ids only when all
     * of them are non-empty, and otherwise falls back to its built-in ids.
     */
    public static String bannerUnitId = "";
    /**
     * Chosen from "adunit1" or "adunit" in the config's insert block. On later config requests, a
     * change swaps the SDK unit through AdFacade.resetInterstitialAdUnit.
     */
    public static String interstitialUnitId = "";
    /**
     * Chosen the same way as interstitialUnitId, from the config's reward block. A change after
     * the first request goes through AdFacade.resetRewardAdUnit.
     */
    public static String rewardUnitId = "";
    /**
     * Keywords gathered from the config's banner, insert and reward "keywords" arrays.
     * applyAdTargeting appends them after keywordList before handing both to the SDK. Null until
     * config case "1" or initMaxSdk's built-in-id branch creates it.
     */
    public static ArrayList<String> adKeywords;
    /**
     * Targeting tags such as "countryCode:XX" and "installTime:N" built by applyAdTargeting. Each
     * call appends again and nothing removes duplicates. reportUserProperties sends its string
     * form.
     */
    public static ArrayList<String> keywordList = new ArrayList<>();
    /**
     * Takes "max", "admob" or "ironsource" from config values "1", "2" and "3". applyAdTargeting
     * and initAmazonAds branch on it, and it prefixes the Bugsnag context tag on every show.
     */
    public static String adPlatform = "max";
    /**
     * Used wherever wayNum is still "normal": as the Bugsnag user detail, as the config request's
     * opt field, and as the s_optimize_userwaynum property. initMaxSdk also picks its built-in id
     * set by whether this is "normal".
     */
    public static String defaultWayNum = "normal";
    public static String wayNum = "normal";
    /**
     * "n" marks the AppsFlyer id as unknown. reportUserProperties leaves s_uid_af out while it
     * still holds "n".
     */
    public static String appsFlyerId = "n";
    /**
     * Raw "banner_events" string from the config. trackAdRevenue does a substring check on it to
     * decide whether banner revenue is queued for the banner tracker.
     */
    private static String bannerEvents = "";
    /**
     * Starts as "normal". requestAdConfig loads it from prefs, and the config's "adwaynum"
     * overwrites it. Any other value is reported as a user property and used in the once-only
     * "s_bx_ab_live" event key.
     */
    public static String adWayNum = "normal";
    /**
     * Master switch: when false every load and show entry returns early, initMaxSdk calls
     * AdSwitchHelper.onAdsDisabled, and onSuccess never starts the SDK.
     */
    public static boolean adEnabled = true;
    /**
     * When false, initBannerAd goes to hideBanner, and both hideBanner and showBanner return at
     * once, so no banner is loaded or shown.
     */
    public static boolean bannerShown = true;
    public static boolean interstitialEnabled = true;
    /**
     * 0 means no SDK experiment. A non-zero value from "sdkwaynum" is appended to the user profile
     * and reported as s_ad_sdkwaynum.
     */
    public static int sdkWayNum = 0;
    public static int adRequestCount = 0;
    public static String deviceProperties = "";
    /**
     * Raised exactly once by whichever of onSuccess and initOnce reaches its compareAndSet first.
     * This keeps the SDK from being started twice.
     */
    private static final AtomicBoolean adsStarted = new AtomicBoolean(false);
    /**
     * Pending flags raised by initBannerAd, loadInterstitialAd and loadRewardAd. retryPendingLoads
     * clears each one with compareAndSet and repeats the matching call after a successful SDK
     * init.
     */
    private static final AtomicBoolean bannerInitPending = new AtomicBoolean(false);
    private static final AtomicBoolean insertLoadPending = new AtomicBoolean(false);
    private static final AtomicBoolean rewardLoadPending = new AtomicBoolean(false);
    /**
     * Public so other code can raise it. retryPendingLoads consumes it by calling
     * JsCallJava.controlAdVoice with the stored JsCallJava.sControlAdVoice value.
     */
    public static final AtomicBoolean voiceControlPending = new AtomicBoolean(false);

    /**
     * On "max" it comes from AdFacade.getCountryCode and is saved to prefs. Other platforms read
     * the saved value back, or "" if nothing was saved.
     */
    static String countryCode = "";
    /**
     * Drives almost every branch through AbTestChecker. It is read from prefs in requestAdConfig
     * and replaced by the config's "abtest", and initMaxSdk forces "bx1025" when it falls back to
     * the first built-in id set.
     */
    public static String abTest = "";
    public static String bidderName = "";
    public static String extraInfo = "";
    public static String bannerKeyword = "";

    /**
     * Counts down in initMaxSdk's failure callback. Starting at 4, it allows four scheduled
     * retries after the first failed init.
     */
    private static int initRetriesLeft = 4;

    public static String adTrackTag = "";

    /**
     * Set after AppsFlyerLib.start in startAppsFlyer and startAppsFlyerTask. startAppsFlyerDelayed
     * reads it to skip scheduling once AppsFlyer is running.
     */
    static AtomicBoolean appsFlyerStarted = new AtomicBoolean(false);
    /**
     * Starts true and is cleared when the config has no "is_eea" or its value is not "1".
     * checkConsent then starts AppsFlyer with no consent gate.
     */
    private static boolean consentRequired = true;
    /**
     * Copied from ConsentInformation.canRequestAds after the UMP form flow.
     * startAppsFlyerIfConsented starts AppsFlyer only when it is true.
     */
    private static boolean consentFlag = false;

    public static boolean sdkInitialized = false;
    /**
     * Baseline for load-time reports. Load callbacks compute a duration only when this stamp is
     * not earlier than AppActivity.enterBackTimeTag, so a load that spans a trip to the background
     * reports -1.
     */
    public static long adRequestStartTime = 0L;
    /**
     * Picks the map key for the next load-time report: "firstLoadAdTime" once, then "loadAdTime".
     * It is cleared even when the duration is -1 and nothing is sent.
     */
    public static boolean firstAdLoad = true;

    /**
     * Cleared by the first successful bidding reward load. Under the bidding-first reward test,
     * loadReward goes through loadBiddingReward only until then.
     */
    static boolean rewardNotLoaded = true;

    /**
     * In-order retry state: the "mid" flags belong to the normal unit and the "floor" flags to the
     * floor unit. retryRewardLoad and retryInterstitialLoad act only when both flags of one format
     * report a real failure.
     */
    private static volatile boolean midRewardLoadFailed = false;
    private static volatile boolean normalRewardLoaded = false;
    private static volatile boolean floorRewardLoadFailed = false;
    /**
     * Incremented before each check in retryRewardLoad, so at most three retries run. A fresh
     * non-retry in-order load resets it to 0.
     */
    private static volatile int rewardRetryCount = 0;
    private static volatile boolean midInterLoadFailed = false;
    private static volatile boolean normalInterLoaded = false;
    private static volatile boolean floorInterLoadFailed = false;
    private static volatile int interRetryCount = 0;
    /**
     * Capped consecutive-show counters for the victorious test. When one reaches 3,
     * loadInterstitial or loadReward also loads the "Two" source.
     */
    private static volatile int interVictoriousTimes = 0;
    private static volatile int rewardVictoriousTimes = 0;
    /**
     * Parallel-load test state. Bidding and normal loads run together while this is true. It is
     * cleared when the shown unit is the bidding id, after which loads go through
     * startLoadInterstitial or startLoadReward.
     */
    private static volatile boolean biddingInterFirst = true;
    private static volatile boolean biddingRewardFirst = true;
    /**
     * True after the normal banner loaded under bx2603/bx2605, false after it failed.
     * updateBiddingBanner shows the normal banner when true and the bidding banner when false.
     */
    private static volatile boolean normalBannerShown = false;
    /**
     * Set when initBannerAd chose to load the bidding banner. updateBiddingBanner destroys the
     * bidding banner whenever this is false.
     */
    private static volatile boolean biddingBannerLoaded = false;
    /**
     * Set by hideBanner and consumed by showBanner, so showBanner acts only after a hide and
     * repeated showBanner calls do nothing.
     */
    private static boolean visibleBannerPending = false;

    /**
     * Cleared by the first successful bidding interstitial load. Under the bidding-first
     * interstitial test, loadInterstitial uses the bidding path only until then.
     */
    static boolean biddingInterLoadPending = true;

    /**
     * Every debug line in this class passes through here, so nothing is logged, although callers
     * still build their message strings.
     */
    public static void logDebug(String message) {
        // Intentionally empty: debug output is switched off.
    }

    /**
     * Loads the floor interstitial unit, but only under the floor-load test; any other abTest
     * returns at once.
     */
    private static void loadFloorInterstitial() {
        if (!AbTestChecker.isFloorLoadTest(abTest)) return;

        AdFacade.InterstitialAds.loadFloorInterstitialAd(currentActivity, new AdEventListener() {
            @Override
            public void onAdError(String adUnitId, String errorMsg) {

                // A loading error is not counted as a failure. Any other error marks the floor
                // unit failed and asks retryInterstitialLoad, which reloads only if the normal
                // unit has failed as well.
                if (!AbTestChecker.isLoadingError(errorMsg)) {
                    floorInterLoadFailed = true;
                    retryInterstitialLoad();
                }
            }

            @Override
            public void onAdLoaded(AdConfig adConfig) {
                floorInterLoadFailed = false;
            }
        });
    }

    /**
     * Loads the normal banner. Under bx2603/bx2605, its outcome decides through normalBannerShown
     * whether updateBiddingBanner shows it or the bidding banner.
     */
    private static void loadBannerAd() {

        AdFacade.NormalBanner.load(currentActivity, new BannerAdListener() {
            @Override
            public void onAdLoadFailed(String adUnitId, String errorMsg) {
                AdManager.logDebug("banner onAdLoadFailed unitId=" + adUnitId

                        + ",errorMsg=" + errorMsg);
                AdManager.logDebug("banner onAdLoadFailed:" + errorMsg

                        + ",adUnitId:" + adUnitId);
                // A failed normal banner clears normalBannerShown, so the UI refresh can let
                // updateBiddingBanner show the bidding banner in its place.
                if ("bx2603".equals(AdManager.abTest) || "bx2605".equals(AdManager.abTest)) {
                    normalBannerShown = false;
                    refreshBannerUi();
                }
            }

            @Override
            public void onAdLoaded(AdConfig adMessageBean) {
                AdManager.logDebug("banner onAdLoaded" + adMessageBean.bannerConfig.adUnitId);

                AdManager.logDebug("banner onAdLoaded unitId=" + adMessageBean.bannerConfig.adUnitId);
                if (currentActivity != null) {
                    // View changes must run on the UI thread, and this SDK callback may not arrive
                    // there.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("bx2603".equals(abTest) || "bx2605".equals(
                                    abTest)) {
                                AdFacade.NormalBanner.setVisibility(
                                        View.VISIBLE);
                                // Sets the flag before updateBiddingBanner runs, so the bidding
                                // banner is hidden and the normal one stays visible.
                                if (!normalBannerShown) {
                                    normalBannerShown = true;
                                }
                                updateBiddingBanner();
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdDisplayFailed(AdConfig adMessageBean, String errorMsg) {
                AdManager.logDebug("banner onAdDisplayFailed unitId=" + adMessageBean.bannerConfig.adUnitId
                        + ",errorMsg:" + errorMsg
                );
            }

            @Override
            public void onAdClicked(AdConfig adMessageBean) {

            }

            @Override
            public void onAdExpanded(AdConfig adMessageBean) {

            }

            @Override
            public void onAdCollapsed(AdConfig adMessageBean) {

            }
        });

    }

    /**
     * Public reward-load entry. isFromRetry true keeps rewardRetryCount running, and false lets an
     * in-order load reset it. The work itself runs on the pool in loadReward.
     */
    public static void loadRewardAd(boolean isFromRetry) {
        logDebug("loadReward  isFromRetry：" + isFromRetry + "  rewardRetryCount：" + rewardRetryCount);
        // The flag is raised before the guard, so a call made while ads are off, with no activity,
        // or before SDK init is still replayed by retryPendingLoads.
        rewardLoadPending.compareAndSet(false, true);
        if (!adEnabled || currentActivity == null) {
            return;
        }
        // Stamped here, before dispatch, so the measured load time includes the time the task
        // waits in the pool.
        adRequestStartTime = System.currentTimeMillis();
        ThreadPoolUtils.getInstance().execute(() -> loadReward(isFromRetry));
    }

    /**
     * Loads the floor rewarded unit under the floor-load test and reports a ready ad to the game.
     * A real failure joins the in-order retry check.
     */
    private static void loadFloorReward() {
        if (AbTestChecker.isFloorLoadTest(abTest)) {
            AdFacade.RewardedAds.loadFloorRewardedAd(currentActivity,
                    new AdCallback() {
                @Override
                public void onAdReady(AdConfig adConfig) {
                    logDebug("激励广告加载成功 more ad_unit_id = " + adConfig.adUnitId);

                    long useTime = -1;
                    // Example: a request started at t=1000 ms, a background stamp at 900 ms and
                    // readiness at 1800 ms give useTime 800. A background stamp of 1200 ms leaves
                    // useTime at -1, which is never sent.
                    if (adRequestStartTime >= AppActivity.enterBackTimeTag) {
                        useTime = System.currentTimeMillis() - adRequestStartTime;
                    }

                    Map<String,Object> loadTimeMap = new HashMap<>();
                    if (firstAdLoad) {
                        firstAdLoad = false;
                        loadTimeMap.put("firstLoadAdTime",useTime);
                    } else {
                        loadTimeMap.put("loadAdTime",useTime);
                    }
                    if (useTime > 0) {
                        JsCallJava.sendLoadTimeMap(loadTimeMap);
                    }

                    // Tells the game a rewarded video is ready, even though no load-time map was
                    // sent.
                    JsCallJava.video_loadOK(true);
                    floorRewardLoadFailed = false;
                }

                @Override
                public void onAdError(String adUnitId, String errorMsg) {

                    logDebug("激励加载失败ad_unit_id = " + adUnitId + "errorMsg:" + errorMsg);
                    // Loading errors are ignored here. Other errors mark the floor unit failed and
                    // may trigger a full reload through retryRewardLoad.
                    if (!AbTestChecker.isLoadingError(errorMsg)) {
                        floorRewardLoadFailed = true;
                        retryRewardLoad();
                    }

                }

            });
        }
    }

    /**
     * Called after an interstitial is shown under the parallel-load test. If the shown unit is the
     * piece splitAndPick returns for index 2 of the comma-separated interstitial id list,
     * bidding-first loading ends and the floor unit is loaded.
     */
    private static void checkInterstitialReady(AdConfig adMessageBean) {
        String biddingInsertId = "";
        if (!TextUtils.isEmpty(adMessageBean.adUnitId) && AbTestChecker.isParallelLoadTest(abTest)) {
            biddingInsertId = MaxAdBridge.splitAndPick(adMessageBean.interstitialConfig.options.text, ",", 2);
            if (adMessageBean.adUnitId.equals(biddingInsertId)) {
                biddingInterFirst = false;
                loadFloorInterstitial();
            }
        }
    }

    /**
     * Same check for rewarded ads. The rewarded id list lives in mrecConfig.options.text, where
     * initMaxSdk stores rewardUnitId.
     */
    private static void checkRewardReady(AdConfig adMessageBean) {
        String biddingRewardId = "";
        if (!TextUtils.isEmpty(adMessageBean.adUnitId) && AbTestChecker.isParallelLoadTest(abTest)) {
            biddingRewardId = MaxAdBridge.splitAndPick(adMessageBean.mrecConfig.options.text, ",", 2);
            if (adMessageBean.adUnitId.equals(biddingRewardId)) {
                biddingRewardFirst = false;
                loadFloorReward();
            }
        }
    }

    /**
     * Moves SDK start-up off the calling thread. Callers go through adsStarted first so this runs
     * once per process.
     */
    public static void initAdsAsync(AppActivity appActivity) {
        ThreadPoolUtils.getInstance().execute(() -> initAll(appActivity));
    }

    /**
     * Starts AppsFlyer with no consent check of its own. checkConsent or startAppsFlyerIfConsented
     * decide whether to call it.
     */
    private static void startAppsFlyer() {

        AdManager.logDebug("onConsentCollectionFinished----走了start方法 app值---------" + currentActivity);
        AppsFlyerLib.getInstance().start(currentActivity);
        appsFlyerStarted.set(true);
    }

    /**
     * Reloads interstitials in the in-order test only once both the normal and floor units have
     * reported a real failure. Calls one to three reload, and the fourth returns until a non-retry
     * load resets the count.
     */
    private static void retryInterstitialLoad() {
        logDebug("reloadReward  isFloorLoadInterFail：" + floorInterLoadFailed + "  isMidLoadInterFail:" + midInterLoadFailed);
        if (AbTestChecker.isInOrderTest(abTest) &&
                floorInterLoadFailed && midInterLoadFailed
        ) {
            interRetryCount = interRetryCount + 1;
            if (interRetryCount > 3) {
                logDebug("已经重试了3次，不再重试");
                return;
            }
            // Passes true so loadInterstitial keeps interRetryCount rather than resetting it.
            loadInterstitialAd(true);
        }
    }

    /**
     * Rewarded twin of retryInterstitialLoad, with the same three-retry cap driven by
     * rewardRetryCount.
     */
    private static void retryRewardLoad() {
        logDebug("reloadReward  isFloorLoadRewardFail：" + floorRewardLoadFailed + "  isMidLoadRewardFail:" + midRewardLoadFailed);
        if (AbTestChecker.isInOrderTest(abTest) &&
                floorRewardLoadFailed && midRewardLoadFailed
        ) {
            rewardRetryCount = rewardRetryCount + 1;
            if (rewardRetryCount > 3) {
                logDebug("已经重试了3次，不再重试");
                return;
            }
            loadRewardAd(true);
        }
    }

    /**
     * Posts updateBiddingBanner to the UI thread. It does nothing while currentActivity is null,
     * so a refresh at that point is dropped rather than queued.
     */
    private static void refreshBannerUi() {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateBiddingBanner();
                }
            });
        }
    }

    /**
     * Saves the config's country code under "hs_country_code". Null or empty values are skipped,
     * so an earlier saved value stays.
     */
    private static void saveHsCountryCode(String hsCountryCode) {
        AdManager.logDebug("#saveHSCountryCode hsCountryCode=" + hsCountryCode);
        if (TextUtils.isEmpty(hsCountryCode)) {
            return;
        }

        SharedPrefsHelper.getInstance()
                .putString("hs_country_code", hsCountryCode);
    }

    /**
     * Loads the bidding banner with a 10 s refresh. Both a load and a failure re-run
     * updateBiddingBanner so it can switch which banner is visible.
     */
    private static void loadBiddingBanner() {
        AdFacade.BiddingBanner.setRefreshInterval(10);
        AdFacade.BiddingBanner.load(currentActivity,new BannerAdListener() {
            @Override
            public void onAdLoadFailed(String adUnitId, String errorMsg) {
                AdManager.logDebug("banner bidding onAdLoadFailed:" + errorMsg + ",adUnitId:" + adUnitId);
                refreshBannerUi();
            }

            @Override
            public void onAdLoaded(AdConfig adMessageBean) {
                AdManager.logDebug("banner bidding onAdLoaded" + adMessageBean.bannerConfig.adUnitId+",isNormBannerShow:"+ normalBannerShown);
                refreshBannerUi();
            }

            @Override
            public void onAdDisplayFailed(AdConfig adMessageBean, String errorMsg) {
                AdManager.logDebug("banner bidding onAdDisplayFailed" + adMessageBean.bannerConfig.adUnitId + ",errorMsg:" + errorMsg
                );
            }

            @Override
            public void onAdClicked(AdConfig adMessageBean) {

            }

            @Override
            public void onAdExpanded(AdConfig adMessageBean) {

            }

            @Override
            public void onAdCollapsed(AdConfig adMessageBean) {

            }
        });


    }

    private static void loadBiddingInterstitial() {
        logDebug("loadBiddingInter ");
        // Read once before the callbacks are created, so both callbacks use the test result from
        // the time of this call.
        boolean isOrnBidding = AbTestChecker.isParallelLoadTest(abTest);
        AdFacade.InterstitialAds.loadBiddingInterstitialAd(currentActivity, new AdEventListener() {
            @Override
            public void onAdError(String adUnitId, String errorMsg) {
                logDebug("InsertAd bidding加载失败" + adUnitId + "errorMsg" + errorMsg);
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadFail()");

                // Falls back to the normal unit after a bidding failure under the fallback test,
                // or under the in-order test unless the error is a loading error. In the parallel
                // test the normal unit is already loading, so nothing is started.
                if (AbTestChecker.isBiddingFallbackTest(abTest) || (AbTestChecker.isInOrderTest(abTest) && !AbTestChecker.isLoadingError(errorMsg))) {
                    if (!isOrnBidding) {
                        startLoadInterstitial();
                    }
                }
            }

            @Override
            public void onAdLoaded(AdConfig adConfig) {
                // Ends bidding-first mode for later loadInterstitial calls.
                biddingInterLoadPending = false;
                logDebug("InsertAd bidding 加载成功 " + adConfig.adUnitId);
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadSuccess()");

                // Chains the normal load after the bidding one, except under the delayed-floor
                // test or in parallel mode.
                if (!AbTestChecker.isDelayedFloorTest(abTest) && !isOrnBidding) {
                    startLoadInterstitial();
                }
            }
        });
        // Parallel mode: the normal interstitial loads alongside the bidding one rather than after
        // it.
        if (isOrnBidding) {
            logDebug("startLoadInter ");
            AdFacade.InterstitialAds.loadInterstitialAd(currentActivity, new AdEventListener() {
                @Override
                public void onAdError(String adUnitId, String errorMsg) {
                    logDebug("InsertAd加载失败" + adUnitId);
                    JsCallJava.evalString("window.ADUtils.onInterstitialLoadFail()");
                }

                @Override
                public void onAdLoaded(AdConfig adConfig) {
                    logDebug("InsertAd加载成功 " + adConfig.adUnitId);
                    JsCallJava.evalString("window.ADUtils.onInterstitialLoadSuccess()");
                }
            });
        }
    }

    /**
     * Loads the bidding rewarded unit and, in the parallel test, the normal unit too. Outside that
     * test the normal unit is chained after the bidding result.
     */
    private static void loadBiddingReward() {
        boolean isOrnBidding = AbTestChecker.isParallelLoadTest(abTest);
        AdFacade.RewardedAds.loadBiddingRewardedAd(currentActivity, new AdCallback() {
            @Override
            public void onAdReady(AdConfig adConfig) {
                // Ends bidding-first mode for later loadReward calls.
                rewardNotLoaded = false;

                logDebug("bidding激励广告加载成功 ad_unit_id = " + adConfig.adUnitId);

                long useTime = -1;
                if (adRequestStartTime >= AppActivity.enterBackTimeTag) {
                    useTime = System.currentTimeMillis() - adRequestStartTime;
                }

                Map<String,Object> loadTimeMap = new HashMap<>();
                if (firstAdLoad) {
                    firstAdLoad = false;
                    loadTimeMap.put("firstLoadAdTime",useTime);
                } else {
                    loadTimeMap.put("loadAdTime",useTime);
                }
                if (useTime > 0) {
                    JsCallJava.sendLoadTimeMap(loadTimeMap);
                }

                JsCallJava.video_loadOK(true);
                // Chains the normal rewarded load after a bidding success, except under the
                // delayed-floor test or in parallel mode.
                if (!AbTestChecker.isDelayedFloorTest(abTest) && !isOrnBidding) {
                    startLoadReward();
                }
            }

            @Override
            public void onAdError(String adUnitId, String errorMsg) {

                logDebug("bidding激励加载失败，SDK内部已经根据传入的重试间隔秒数开启了定时任务，不需要接入方编写重试逻辑  ad_unit_id = " + adUnitId);

                // In parallel mode the normal unit is already loading, so a bidding failure starts
                // nothing more.
                if (isOrnBidding) {
                    return;
                }

                // In-order test: loading errors do not start the normal load. Every other test
                // starts it on any error.
                if (AbTestChecker.isInOrderTest(abTest)) {
                    if (!AbTestChecker.isLoadingError(errorMsg)) {
                        startLoadReward();
                    }
                } else {
                    startLoadReward();
                }
            }

        });
        if (isOrnBidding) {
            logDebug("startLoadReward ");
            AdFacade.RewardedAds.loadRewardedAd(currentActivity, new AdCallback() {
                @Override
                public void onAdReady(AdConfig adConfig) {
                    logDebug("激励广告加载成功 ad_unit_id = " + adConfig.adUnitId);
                    // Marks the normal unit loaded, which loadFloorRewardIfNeeded reads.
                    normalRewardLoaded = true;

                    long useTime = -1;
                    if (adRequestStartTime >= AppActivity.enterBackTimeTag) {
                        useTime = System.currentTimeMillis() - adRequestStartTime;
                    }

                    Map<String,Object> loadTimeMap = new HashMap<>();
                    if (firstAdLoad) {
                        firstAdLoad = false;
                        loadTimeMap.put("firstLoadAdTime",useTime);
                    } else {
                        loadTimeMap.put("loadAdTime",useTime);
                    }
                    if (useTime > 0) {
                        JsCallJava.sendLoadTimeMap(loadTimeMap);
                    }

                    JsCallJava.video_loadOK(true);
                    midRewardLoadFailed = false;
                }

                @Override
                public void onAdError(String adUnitId, String errorMsg) {
                    logDebug("激励加载失败，ad_unit_id = " + adUnitId + "errorMsg" + errorMsg);
                    // A non-loading error marks the normal unit failed, but this path does not
                    // call retryRewardLoad.
                    if (!AbTestChecker.isLoadingError(errorMsg)) {
                        normalRewardLoaded = false;
                        midRewardLoadFailed = true;
                        logDebug("忽略loading的错误，不进行重试 ,errorMsg" + errorMsg);
                    }
                }
            });
        }
    }

    /**
     * The source argument is not used. The call schedules finishOtherActivities 500 ms later on
     * the pool, and every show path calls it when an ad closes.
     */
    public static void scheduleInterstitialReload(String source) {

        ThreadPoolUtils.getInstance().schedule(() -> finishOtherActivities(), 500L, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds targeting keywords and hands them to the SDK. Only "max" runs the keyword work, and
     * every other platform just reloads the saved country code.
     */
    public static void applyAdTargeting(Activity activity) {

        // Bugsnag's user is refreshed here, since this runs after the config has set wayNum and
        // defaultWayNum.
        setBugsnagUser();
        int install_days = TimeUtil.getDaysSinceFirstOpen();
        if (adPlatform.equals("max")) {
            // The code read here is saved to prefs, and requestAdConfig sends the saved code as
            // its country field on the next config request.
            countryCode = AdFacade.getCountryCode(activity);
            // Stored for the next config request and for the non-max platforms, which read it.
            SharedPrefsHelper.getInstance().putString("countryCode", countryCode);
            if (StringUtils.isNotEmpty(countryCode)) {
                keywordList.add("countryCode:" + countryCode);
            }
            // The install-keyword test lets UserTypeHelper choose the tag. Otherwise only a day-0
            // install gets one, e.g. 0 days gives "installTime:0" and 3 days adds nothing.
            if (AbTestChecker.isInstallKeywordTest(abTest)) {
                UserTypeHelper.addInstallTimeTag(install_days, keywordList);
            } else {
                if (install_days < 1) {
                    keywordList.add("installTime:" + install_days);
                }
            }


            // With both lists non-empty the SDK gets keywordList followed by adKeywords. With only
            // keywordList non-empty it gets that list. With keywordList empty no keywords are set,
            // even if adKeywords has some.
            if (keywordList.size() > 0 && adKeywords != null && adKeywords.size() > 0) {
                // Cloned so that appending adKeywords does not grow keywordList itself.
                ArrayList<String> allKeywords = (ArrayList<String>) keywordList.clone();
                allKeywords.addAll(adKeywords);
                AdFacade.setKeywords(activity, allKeywords);

                AdManager.logDebug("info = -------keywords--" + allKeywords.toString());
            } else if (keywordList.size() > 0) {
                AdFacade.setKeywords(activity, keywordList);

                AdManager.logDebug("info = -------keywords--" + keywordList.toString());
            }
        } else {
            countryCode = SharedPrefsHelper.getInstance().getString("countryCode", "");
        }
    }

    /**
     * Sends the ad experiment state as user properties. Each optional key is written only when its
     * value differs from its default: a non-empty keyword list, an AppsFlyer id other than "n",
     * adWayNum other than "normal", non-empty deviceProperties, and sdkWayNum other than 0.
     */
    public static void reportUserProperties() {
        JsonBuilder properties = new JsonBuilder()
                .putStringIf(keywordList.size() > 0, "s_ad_keywords", keywordList.toString())
                .putString("s_optimize_userwaynum", defaultWayNum)
                .putStringIf(!appsFlyerId.equals("n"), "s_uid_af", appsFlyerId)
                .putStringIf(!StringUtils.isEqual(adWayNum, "normal"), "s_ad_adwaynum", adWayNum)
                .putStringIf(StringUtils.isNotEmpty(deviceProperties), "s_device_properties", deviceProperties)
                .putIntIf(sdkWayNum != 0, "s_ad_sdkwaynum", sdkWayNum);
        GlDataManager.thinking.user_set(properties.build());

    }

    /**
     * Shows an interstitial at the "front" point. The in-order test uses showBiddingInterstitial,
     * the floor-load and victorious tests show by placement, and all others use the plain show
     * call.
     */
    public static void showFrontInterstitial() {
        if (!adEnabled || !interstitialEnabled || currentActivity == null) {
            return;
        }
        logDebug("showFrontInsert");
        // The tracked label marks the front slot. The close and failure callbacks below track
        // matching labels.
        JsCallJava.TrackData("游戏-前插屏");
        if (AbTestChecker.isInOrderTest(abTest)) {
            showBiddingInterstitial();
        } else if (AbTestChecker.isFloorLoadTest(abTest) || AbTestChecker.isVictoriousTest(abTest)) {
            AdFacade.InterstitialAds.showInterstitialByPlacement("", currentActivity,new AdLifecycleListener() {
                @Override
                public void onAdShown(AdConfig adConfig) {

                    // The Bugsnag context names the platform and serving network, e.g.
                    // "max_insert_" plus the network name, so crashes during the ad can be
                    // attributed.
                    String adTag = adPlatform + "_insert_" + adConfig.networkName;
                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext(adTag);
                    }

                    JsCallJava.evalString("window.ADUtils.onInterstitialAdShowSuccess()");
                    if (AbTestChecker.isVictoriousTest(abTest)) {
                        String adUnitId = adConfig.adUnitId;
                        logDebug("展示成功：adUnitId=" + adUnitId);
                        // Counting stops at 3. Example: unit A shown three times gives counts 1,
                        // 2, 3 and stays at 3, so the next load adds the "Two" source. B shown
                        // while the count is 2 makes B the tracked unit with count 1.
                        if (interVictoriousTimes < 3) {
                            if (!TextUtils.isEmpty(adUnitId) && adUnitId.equals(insertShowUnitId)) {
                                interVictoriousTimes = interVictoriousTimes + 1;
                            } else {
                                insertShowUnitId = adUnitId;
                                interVictoriousTimes = 1;
                            }
                        }

                    }

                    // Under the parallel test this may end bidding-first loading once the bidding
                    // unit has served.
                    checkInterstitialReady(adConfig);
                    ADStatusHelper.getInstance().onAdShowSuccess(adConfig);
                    reportInterstitialShow(adConfig);
                }

                @Override
                public void onAdClosed(AdConfig adConfig) {

                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext("insert_closed");
                    }

                    // Reloads right after close so the next show has an ad. The flag is false, so
                    // the in-order retry counter resets.
                    loadInterstitialAd(false);

                    JsCallJava.TrackData("游戏-前插屏-关闭");
                    logDebug("InsertAd关闭 more" + adConfig.adUnitId);

                    JsCallJava.evalString("window.ADUtils.onInterstitialAdClosed()");

                    scheduleInterstitialReload("insert_closed");
                    // Stores the close time in the game's local storage under "showInsterAd1Time",
                    // where the JavaScript side can read it.
                    Cocos2dxLocalStorage.setItem("showInsterAd1Time", String.valueOf(System.currentTimeMillis()));
                    ADStatusHelper.getInstance().onAdClosed();
                }

                @Override
                public void onAdClicked(AdConfig adConfig) {

                    logDebug("InsertAd点击 more" + adConfig.adUnitId);
                    ADStatusHelper.getInstance().onAdClicked(adConfig);

                }

                @Override
                public void onAdFailed(AdConfig adConfig,String errorMsg) {

                    JsCallJava.TrackData("游戏-前插屏-失败");
                    logDebug("InsertAd显示失败 more" + adConfig.adUnitId);
                    JsCallJava.evalString("window.ADUtils.onInterstitialAdShowError()");
                    ADStatusHelper.getInstance().onAdShowError();
                }
            });
        } else {
            // Default path for any abTest not matched above. No victorious counting or bidding
            // checks run here.
            AdFacade.InterstitialAds.showInterstitialAd(currentActivity,new AdLifecycleListener() {

                @Override
                public void onAdShown(AdConfig adConfig) {

                    String adTag = adPlatform + "_insert_" + adConfig.networkName;
                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext(adTag);
                    }

                    JsCallJava.evalString("window.ADUtils.onInterstitialAdShowSuccess()");
                    ADStatusHelper.getInstance().onAdShowSuccess(adConfig);
                    reportInterstitialShow(adConfig);
                }

                @Override
                public void onAdClosed(AdConfig adConfig) {

                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext("insert_closed");
                    }

                    loadInterstitialAd(false);

                    JsCallJava.TrackData("游戏-前插屏-关闭");
                    logDebug("InsertAd关闭 " + adConfig.adUnitId);

                    JsCallJava.evalString("window.ADUtils.onInterstitialAdClosed()");

                    scheduleInterstitialReload("insert_closed");
                    Cocos2dxLocalStorage.setItem("showInsterAd1Time", String.valueOf(System.currentTimeMillis()));
                    ADStatusHelper.getInstance().onAdClosed();
                }

                @Override
                public void onAdClicked(AdConfig adConfig) {

                    logDebug("InsertAd点击 " + adConfig.adUnitId);
                    ADStatusHelper.getInstance().onAdClicked(adConfig);

                }

                @Override
                public void onAdFailed(AdConfig adConfig,String errorMsg) {

                    JsCallJava.TrackData("游戏-前插屏-失败");
                    logDebug("InsertAd显示失败 " + adConfig.adUnitId);
                    JsCallJava.evalString("window.ADUtils.onInterstitialAdShowError()");
                    ADStatusHelper.getInstance().onAdShowError();
                }

            });
        }


    }

    /**
     * Same three-way choice as showFrontInterstitial, but for the "after" slot, which shows in the
     * tracked labels.
     */
    public static void showInterstitial() {
        if (!adEnabled || !interstitialEnabled || currentActivity == null) {
            return;
        }
        logDebug("showInsert");
        JsCallJava.TrackData("游戏-后插屏");
        if (AbTestChecker.isInOrderTest(abTest)) {
            showBiddingInterstitial();
        } else if (AbTestChecker.isFloorLoadTest(abTest) || AbTestChecker.isVictoriousTest(abTest)) {
            AdFacade.InterstitialAds.showInterstitialByPlacement("", currentActivity,new AdLifecycleListener() {

                @Override
                public void onAdShown(AdConfig adConfig) {

                    String adTag = adPlatform + "_insert_" + adConfig.networkName;
                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext(adTag);
                    }

                    JsCallJava.evalString("window.ADUtils.onInterstitialAdShowSuccess()");
                    if (AbTestChecker.isVictoriousTest(abTest)) {
                        String adUnitId = adConfig.adUnitId;
                        logDebug("展示成功：adUnitId=" + adUnitId);
                        if (interVictoriousTimes < 3) {
                            if (!TextUtils.isEmpty(adUnitId) && adUnitId.equals(insertShowUnitId)) {
                                interVictoriousTimes = interVictoriousTimes + 1;
                            } else {
                                insertShowUnitId = adUnitId;
                                interVictoriousTimes = 1;
                            }
                        }

                    }

                    checkInterstitialReady(adConfig);
                    ADStatusHelper.getInstance().onAdShowSuccess(adConfig);
                    reportInterstitialShow(adConfig);

                }

                @Override
                public void onAdClosed(AdConfig adConfig) {

                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext("insert_closed");
                    }

                    loadInterstitialAd(false);

                    JsCallJava.TrackData("游戏-后插屏-关闭");
                    logDebug("InsertAd关闭 more" + adConfig.adUnitId);

                    JsCallJava.evalString("window.ADUtils.onInterstitialAdClosed()");

                    scheduleInterstitialReload("insert_closed");
                    Cocos2dxLocalStorage.setItem("showInsterAd1Time", String.valueOf(System.currentTimeMillis()));
                    ADStatusHelper.getInstance().onAdClosed();

                }

                @Override
                public void onAdClicked(AdConfig adConfig) {
                    logDebug("InsertAd点击 more" + adConfig.adUnitId);
                    ADStatusHelper.getInstance().onAdClicked(adConfig);

                }

                @Override
                public void onAdFailed(AdConfig adConfig,String errorMsg) {

                    JsCallJava.TrackData("游戏-后插屏-失败");
                    logDebug("InsertAd显示失败 more" + adConfig.adUnitId);
                    JsCallJava.evalString("window.ADUtils.onInterstitialAdShowError()");
                    ADStatusHelper.getInstance().onAdShowError();

                }
            });
        } else {
            AdFacade.InterstitialAds.showInterstitialAd(currentActivity,new AdLifecycleListener() {

                @Override
                public void onAdShown(AdConfig adConfig) {

                    String adTag = adPlatform + "_insert_" + adConfig.networkName;
                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext(adTag);
                    }

                    JsCallJava.evalString("window.ADUtils.onInterstitialAdShowSuccess()");
                    ADStatusHelper.getInstance().onAdShowSuccess(adConfig);
                    reportInterstitialShow(adConfig);
                }

                @Override
                public void onAdClosed(AdConfig adConfig) {

                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext("insert_closed");
                    }

                    loadInterstitialAd(false);

                    JsCallJava.TrackData("游戏-后插屏-关闭");
                    logDebug("InsertAd关闭 " + adConfig.adUnitId);

                    JsCallJava.evalString("window.ADUtils.onInterstitialAdClosed()");

                    scheduleInterstitialReload("insert_closed");
                    Cocos2dxLocalStorage.setItem("showInsterAd1Time", String.valueOf(System.currentTimeMillis()));
                    ADStatusHelper.getInstance().onAdClosed();
                }

                @Override
                public void onAdClicked(AdConfig adConfig) {

                    logDebug("InsertAd点击 " + adConfig.adUnitId);
                    ADStatusHelper.getInstance().onAdClicked(adConfig);

                }

                @Override
                public void onAdFailed(AdConfig adConfig, String errorMsg) {

                    JsCallJava.TrackData("游戏-后插屏-失败");
                    logDebug("InsertAd显示失败 " + adConfig.adUnitId);
                    JsCallJava.evalString("window.ADUtils.onInterstitialAdShowError()");
                    ADStatusHelper.getInstance().onAdShowError();

                }

            });
        }

    }

    // Escapes text for use inside a JavaScript template literal.
    private static String escapeJsTemplate(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes must be escaped first, or the backslashes added for backticks and dollars
        // would be doubled. Example: a`b$c becomes a\`b\$c, which can sit inside `...` without
        // ending the literal or starting ${...}.
        return text.replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\$");
    }

    /**
     * Like showInterstitial, but it tracks a "btn_click" event with msgInfo and passes msgInfo
     * back to each JavaScript callback as a template-literal argument. The in-order branch does
     * not pass it.
     */
    public static void showInterstitialWithInfo(String msgInfo) {
        if (!adEnabled || !interstitialEnabled || currentActivity == null) {
            return;
        }
        logDebug("showInsert adInfo：" + msgInfo);

        JsCallJava.EventTrack("btn_click",msgInfo);
        // Escaped once here and captured by all four callbacks below.
        String jsInfo = escapeJsTemplate(msgInfo);
        if (AbTestChecker.isInOrderTest(abTest)) {
            showBiddingInterstitial();
        } else if (AbTestChecker.isFloorLoadTest(abTest) || AbTestChecker.isVictoriousTest(abTest)) {
            AdFacade.InterstitialAds.showInterstitialByPlacement("", currentActivity,new AdLifecycleListener() {

                @Override
                public void onAdShown(AdConfig adConfig) {

                    String adTag = adPlatform + "_insert_" + adConfig.networkName;
                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext(adTag);
                    }

                    JsCallJava.evalString("window.ADUtils.onInterstitialAdShowSuccess(`" + jsInfo + "`)");
                    if (AbTestChecker.isVictoriousTest(abTest)) {
                        String adUnitId = adConfig.adUnitId;
                        logDebug("展示成功：adUnitId=" + adUnitId);
                        if (interVictoriousTimes < 3) {
                            if (!TextUtils.isEmpty(adUnitId) && adUnitId.equals(insertShowUnitId)) {
                                interVictoriousTimes = interVictoriousTimes + 1;
                            } else {
                                insertShowUnitId = adUnitId;
                                interVictoriousTimes = 1;
                            }
                        }
                    }

                    checkInterstitialReady(adConfig);
                    ADStatusHelper.getInstance().onAdShowSuccess(adConfig);
                    reportInterstitialShow(adConfig);
                }

                @Override
                public void onAdClosed(AdConfig adConfig) {

                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext("insert_closed");
                    }

                    loadInterstitialAd(false);

                    logDebug("InsertAd关闭 more" + adConfig.adUnitId);

                    JsCallJava.evalString("window.ADUtils.onInterstitialAdClosed(`" + jsInfo + "`)");

                    scheduleInterstitialReload("insert_closed");
                    Cocos2dxLocalStorage.setItem("showInsterAd1Time", String.valueOf(System.currentTimeMillis()));
                    ADStatusHelper.getInstance().onAdClosed();
                }

                @Override
                public void onAdClicked(AdConfig adConfig) {

                    logDebug("InsertAd点击 more" + adConfig.adUnitId);
                    ADStatusHelper.getInstance().onAdClicked(adConfig);

                }

                @Override
                public void onAdFailed(AdConfig adConfig,String errorMsg) {
                    logDebug("InsertAd显示失败 more" + adConfig.adUnitId);
                    JsCallJava.evalString("window.ADUtils.onInterstitialAdShowError(`" + jsInfo + "`)");
                    ADStatusHelper.getInstance().onAdShowError();

                }
            });
        } else {
            AdFacade.InterstitialAds.showInterstitialAd(currentActivity,new AdLifecycleListener() {

                @Override
                public void onAdShown(AdConfig adConfig) {

                    String adTag = adPlatform + "_insert_" + adConfig.networkName;
                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext(adTag);
                    }

                    JsCallJava.evalString("window.ADUtils.onInterstitialAdShowSuccess(`" + jsInfo + "`)");
                    ADStatusHelper.getInstance().onAdShowSuccess(adConfig);
                    reportInterstitialShow(adConfig);
                }

                @Override
                public void onAdClosed(AdConfig adConfig) {
                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext("insert_closed");
                    }

                    loadInterstitialAd(false);

                    logDebug("InsertAd关闭 " + adConfig.adUnitId);

                    JsCallJava.evalString("window.ADUtils.onInterstitialAdClosed(`" + jsInfo + "`)");

                    scheduleInterstitialReload("insert_closed");
                    Cocos2dxLocalStorage.setItem("showInsterAd1Time", String.valueOf(System.currentTimeMillis()));
                    ADStatusHelper.getInstance().onAdClosed();
                }

                @Override
                public void onAdClicked(AdConfig adConfig) {

                    logDebug("InsertAd点击 " + adConfig.adUnitId);
                    ADStatusHelper.getInstance().onAdClicked(adConfig);

                }

                @Override
                public void onAdFailed(AdConfig adConfig,String errorMsg) {
                    logDebug("InsertAd显示失败 " + adConfig.adUnitId);
                    JsCallJava.evalString("window.ADUtils.onInterstitialAdShowError(`" + jsInfo + "`)");
                    ADStatusHelper.getInstance().onAdShowError();

                }

            });
        }
    }

    /**
     * In-order interstitial show, used by all three public show methods under that test. Unlike
     * the other paths, it also reloads after a display failure.
     */
    private static void showBiddingInterstitial() {
        AdFacade.InterstitialAds.showInterstitialInOrder( "",currentActivity,new AdLifecycleListener() {

            @Override
            public void onAdShown(AdConfig adConfig) {

                String adTag = adPlatform + "_insert_" + adConfig.networkName;
                if (currentActivity != null) {
                    currentActivity.bugSnagSetContext(adTag);
                }

                JsCallJava.evalString("window.ADUtils.onInterstitialAdShowSuccess()");

                ADStatusHelper.getInstance().onAdShowSuccess(adConfig);
                reportInterstitialShow(adConfig);

            }

            @Override
            public void onAdClosed(AdConfig adConfig) {

                if (currentActivity != null) {
                    currentActivity.bugSnagSetContext("insert_closed");
                }

                loadInterstitialAd(false);

                // Uses the front-slot labels whichever public method called it.
                JsCallJava.TrackData("游戏-前插屏-关闭");
                logDebug("InsertAd关闭 more" + adConfig.adUnitId);

                JsCallJava.evalString("window.ADUtils.onInterstitialAdClosed()");

                scheduleInterstitialReload("insert_closed");
                Cocos2dxLocalStorage.setItem("showInsterAd1Time", String.valueOf(System.currentTimeMillis()));
                ADStatusHelper.getInstance().onAdClosed();
            }

            @Override
            public void onAdClicked(AdConfig adConfig) {

                logDebug("InsertAd点击 more" + adConfig.adUnitId);
                ADStatusHelper.getInstance().onAdClicked(adConfig);

            }

            @Override
            public void onAdFailed(AdConfig adConfig,String errorMsg) {

                // Reloads at once after a failed show so the in-order chain gets a fresh ad.
                loadInterstitialAd(false);

                JsCallJava.TrackData("游戏-前插屏-失败");
                logDebug("InsertAd显示失败 more" + adConfig.adUnitId);
                JsCallJava.evalString("window.ADUtils.onInterstitialAdShowError()");
                ADStatusHelper.getInstance().onAdShowError();
            }

        });
    }

    /**
     * Shows a rewarded ad. The in-order test uses showRewardInOrder, the floor-load and victorious
     * tests use showRewardNormal, and others show the default rewarded unit here.
     */
    public static void showRewardAd() {
        if (!adEnabled || currentActivity == null) {
            return;
        }

        if (AbTestChecker.isInOrderTest(abTest)) {
            showRewardInOrder();
        } else if (AbTestChecker.isFloorLoadTest(abTest) || AbTestChecker.isVictoriousTest(abTest)) {
            showRewardNormal();
        } else {
            AdFacade.RewardedAds.showRewardedAd(currentActivity,
                    new AdStateListener() {

                @Override
                public void onAdClicked(AdConfig adConfig) {
                    logDebug("激励广告点击 ad_unit_id = " + adConfig.adUnitId);
                    ADStatusHelper.getInstance().onAdClicked(adConfig);

                }

                @Override
                public void onAdShowFailed(AdConfig adConfig, String errorMsg) {

                    logDebug("激励广告播放失败，SDK内部默认自动发起下一次load，不需要接入方编写load逻辑  ad_unit_id = " + adConfig.adUnitId);

                    // The game is told the video failed, and a new load starts at once so another
                    // ad can be ready.
                    JsCallJava.video_error();
                    loadRewardAd(false);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("errorMsg", errorMsg);
                        object.put("ad_unit_id", adConfig.adUnitId);
                        // "num" tells the show paths apart in the "s_ad_show_error_2310" event:
                        // "one" is this default path and "two" is either of the other two.
                        object.put("num", "one");
                        GlDataManager.thinking.eventTracking("s_ad_show_error_2310", object);
                    } catch (JSONException e) {
                    }
                    ADStatusHelper.getInstance().onAdShowError();
                }

                @Override
                public void onAdShown(AdConfig adConfig) {

                    String adTag = adPlatform + "_reward_" + adConfig.networkName;
                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext(adTag);
                    }

                    logDebug("激励广告播放开始 ad_unit_id = " + adConfig.adUnitId);
                    ADStatusHelper.getInstance().onAdShowSuccess(adConfig);
                    reportRewardShow(adConfig);

                }

                @Override
                public void onAdClosed(AdConfig adConfig, Boolean rewarded) {

                    if (currentActivity != null) {
                        currentActivity.bugSnagSetContext("reward_closed");
                    }

                    // Restarts the load-time baseline at close, so the reload's time is measured
                    // from here.
                    adRequestStartTime = System.currentTimeMillis();

                    logDebug("激励关闭，SDK内部默认自动发起下一次load，不需要接入方编写load逻辑  ad_unit_id = " + adConfig.adUnitId + " " + rewarded);
                    // Only a rewarded close grants the reward to the game through video_getReword.
                    // An early close calls video_fail instead.
                    if (rewarded) {
                        JsCallJava.video_getReword();
                        logDebug("发奖励");
                    } else {
                        JsCallJava.video_fail();
                        logDebug("关闭");
                    }

                    loadRewardAd(false);
                    scheduleInterstitialReload("reward_closed");
                    ADStatusHelper.getInstance().onAdClosed();
                }
            });
        }
    }

    /**
     * In-order rewarded show. Its callbacks mirror the default path except for the "two" error tag
     * and the log labels.
     */
    private static void showRewardInOrder() {
        logDebug("showRewardInOrder");

        AdFacade.RewardedAds.showRewardedInOrder("", currentActivity,
                new AdStateListener() {
            @Override
            public void onAdClicked(AdConfig adConfig) {
                logDebug("激励广告点击 more ad_unit_id = " + adConfig.adUnitId);
                ADStatusHelper.getInstance().onAdClicked(adConfig);

            }

            @Override
            public void onAdShowFailed(AdConfig adConfig,String errorMsg) {

                logDebug("激励广告播放失败，SDK内部默认自动发起下一次load，不需要接入方编写load逻辑 more ad_unit_id = " + adConfig.adUnitId);

                JsCallJava.video_error();
                loadRewardAd(false);
                try {
                    JSONObject object = new JSONObject();
                    object.put("errorMsg", errorMsg);
                    object.put("ad_unit_id", adConfig.adUnitId);
                    object.put("num", "two");
                    GlDataManager.thinking.eventTracking("s_ad_show_error_2310", object);
                } catch (JSONException e) {
                }
                ADStatusHelper.getInstance().onAdShowError();

            }

            @Override
            public void onAdShown(AdConfig adConfig) {

                String adTag = adPlatform + "_reward_" + adConfig.networkName;
                if (currentActivity != null) {
                    currentActivity.bugSnagSetContext(adTag);
                }

                logDebug("激励广告播放开始 more ad_unit_id = " + adConfig.adUnitId);
                ADStatusHelper.getInstance().onAdShowSuccess(adConfig);
                reportRewardShow(adConfig);

            }

            @Override
            public void onAdClosed(AdConfig adConfig,Boolean rewarded) {

                if (currentActivity != null) {
                    currentActivity.bugSnagSetContext("reward_closed");
                }

                adRequestStartTime = System.currentTimeMillis();

                logDebug("激励关闭 more ，SDK内部默认自动发起下一次load，不需要接入方编写load逻辑  ad_unit_id = " + adConfig.adUnitId + " " + rewarded);
                if (rewarded) {
                    JsCallJava.video_getReword();
                    logDebug("发奖励");
                } else {
                    JsCallJava.video_fail();
                    logDebug("关闭");
                }

                loadRewardAd(false);
                scheduleInterstitialReload("reward_closed");
                ADStatusHelper.getInstance().onAdClosed();
            }
        });

    }

    /**
     * Hides both banners on the UI thread and records that a hide happened, which unlocks the next
     * showBanner.
     */
    public static void hideBanner() {
        logDebug("InVisibleBanner--isBannerShow=" + bannerShown);
        if (!adEnabled || currentActivity == null || !bannerShown) return;
        // Set before the UI post, so a showBanner on another thread right after sees the hide.
        visibleBannerPending = true;
        currentActivity.runOnUiThread(() -> closeBanner());
    }

    /**
     * Placement-based rewarded show for the floor-load and victorious tests. It adds victorious
     * counting and the parallel-test bidding check.
     */
    private static void showRewardNormal() {
        AdFacade.RewardedAds.showRewardedByPlacement("", currentActivity,new AdStateListener() {
            @Override
            public void onAdClicked(AdConfig adConfig) {
                logDebug("激励广告点击 more ad_unit_id = " + adConfig.adUnitId);
                ADStatusHelper.getInstance().onAdClicked(adConfig);
            }

            @Override
            public void onAdShowFailed(AdConfig adConfig,String errorMsg) {

                logDebug("激励广告播放失败，SDK内部默认自动发起下一次load，不需要接入方编写load逻辑 more ad_unit_id = " + adConfig.adUnitId);
                JsCallJava.video_error();
                loadRewardAd(false);
                try {
                    JSONObject object = new JSONObject();
                    object.put("errorMsg", errorMsg);
                    object.put("ad_unit_id", adConfig.adUnitId);
                    object.put("num", "two");
                    GlDataManager.thinking.eventTracking("s_ad_show_error_2310", object);
                } catch (JSONException e) {
                }
                ADStatusHelper.getInstance().onAdShowError();

            }

            @Override
            public void onAdShown(AdConfig adConfig) {

                String adTag = adPlatform + "_reward_" + adConfig.networkName;
                if (currentActivity != null) {
                    currentActivity.bugSnagSetContext(adTag);
                }

                logDebug("激励广告播放开始 more ad_unit_id = " + adConfig.adUnitId);
                if (AbTestChecker.isVictoriousTest(abTest)) {
                    String adUnitId = adConfig.adUnitId;
                    logDebug("展示成功：adUnitId=" + adUnitId);
                    // Same capped counting as interstitials. When rewardVictoriousTimes reaches 3,
                    // loadReward also loads the "Two" rewarded source.
                    if (rewardVictoriousTimes < 3) {
                        if (!TextUtils.isEmpty(adUnitId) && adUnitId.equals(rewardShowUnitId)) {
                            rewardVictoriousTimes = rewardVictoriousTimes + 1;
                        } else {
                            rewardShowUnitId = adUnitId;
                            rewardVictoriousTimes = 1;
                        }
                    }
                }

                checkRewardReady(adConfig);

                ADStatusHelper.getInstance().onAdShowSuccess(adConfig);
                reportRewardShow(adConfig);

            }

            @Override
            public void onAdClosed(AdConfig adConfig,Boolean rewarded) {

                if (currentActivity != null) {
                    currentActivity.bugSnagSetContext("reward_closed");
                }

                adRequestStartTime = System.currentTimeMillis();

                logDebug("激励关闭 more ，SDK内部默认自动发起下一次load，不需要接入方编写load逻辑  ad_unit_id = " + adConfig.adUnitId + " " + rewarded);
                if (rewarded) {
                    JsCallJava.video_getReword();
                    logDebug("发奖励");
                } else {
                    JsCallJava.video_fail();
                    logDebug("关闭");
                }

                loadRewardAd(false);
                scheduleInterstitialReload("reward_closed");
                ADStatusHelper.getInstance().onAdClosed();
            }
        });
    }

    /**
     * Makes banners visible again only after a hideBanner. Otherwise it returns, so it never shows
     * a banner that was not hidden first.
     */
    public static void showBanner() {
        logDebug("VisibleBanner--isBannerShow=" + bannerShown + ",isVisibleBanner=" + visibleBannerPending + ",isNormBannerShow="+normalBannerShown);
        if (!adEnabled || currentActivity == null || !bannerShown) {
            return;
        }
        if (!visibleBannerPending) {
            return;
        }
        currentActivity.runOnUiThread(() -> showBannerView());
        // Cleared right after posting, so a second call before the next hide does nothing.
        visibleBannerPending = false;
    }

    /**
     * Loads the banners, or hides them when banners are off or the activity is missing. Either way
     * the pending flag lets retryPendingLoads run it again after SDK init.
     */
    public static void initBannerAd() {
        bannerInitPending.compareAndSet(false, true);
        if (!adEnabled || currentActivity == null || !bannerShown
        ) {
            hideBanner();
        } else {
            // The bidding banner is loaded only when AdStrategyManager allows it for this abTest.
            // Otherwise any earlier bidding banner is destroyed and biddingBannerLoaded is
            // cleared, so updateBiddingBanner leaves it alone.
            if (AdStrategyManager.isShowBiddingBanner(abTest)) {
                biddingBannerLoaded = true;
                loadBiddingBanner();
            } else {
                biddingBannerLoaded = false;
                AdFacade.BiddingBanner.destroy(currentActivity);
            }
            loadBannerAd();
            // Tells the JavaScript bridge that the first banner load has started. resetBanners
            // sets this back to true.
            JsCallJava.isBannerFirst = false;
        }

        // Debug builds get a test button bar. currentActivity is dereferenced here without the
        // null check used above.
        if (FeatureFlags.debugEnabled) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addDebugButtons();
                }
            });
        }
    }

    /**
     * Starts AppsFlyer after the delay without a consent check. It skips scheduling when AppsFlyer
     * is already running, but does not stop a second schedule made before the first runs.
     */
    public static void startAppsFlyerDelayed(long delay) {
        if (!appsFlyerStarted.get()) {
            ThreadPoolUtils.getInstance().schedule(() -> startAppsFlyerTask(), delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Adds a row of test buttons 80 dp above the bottom of the screen: load and show for
     * interstitial and rewarded ads, plus a field that saves an adwaynum override.
     */
    private static void addDebugButtons() {
        if (!FeatureFlags.debugEnabled) return;
        LinearLayout linearLayout = new LinearLayout(currentActivity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        Button loadInsertButton = new Button(currentActivity);
        loadInsertButton.setText("插屏拉取");
        loadInsertButton.setTextSize(8);
        loadInsertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInterstitialAd(false);
            }
        });

        Button showInsertButton = new Button(currentActivity);
        showInsertButton.setText("插屏展示");
        showInsertButton.setTextSize(8);
        showInsertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
            }
        });

        Button loadRewardButton = new Button(currentActivity);
        loadRewardButton.setText("激励拉取");
        loadRewardButton.setTextSize(8);
        loadRewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRewardAd(false);
            }
        });

        Button showRewardButton = new Button(currentActivity);
        showRewardButton.setText("激励展示");
        showRewardButton.setTextSize(8);
        showRewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardAd();
            }
        });

        EditText editText = new EditText(currentActivity);
        // The hint shows the saved override, or "normal" when none is saved.
        editText.setHint("" + SharedPrefsHelper.getInstance().getString("adwaynum_sudoku", "normal"));
        editText.setTextSize(8);
        Button saveButton = new Button(currentActivity);
        saveButton.setText("指定方案");
        saveButton.setTextSize(8);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String num = editText.getText().toString().trim();
                    // The text is saved as typed, with no check that it is a number.
                    // requestAdConfig copies it into the ad way number only on a first request,
                    // hence the toast asks for a restart.
                    SharedPrefsHelper.getInstance().saveString("adwaynum_sudoku", num);
                    Toast.makeText(currentActivity, "保存成功，重启进程生效", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(currentActivity, "请输入正常的方案号，Int类型", Toast.LENGTH_LONG).show();
                }
            }
        });
        // A full-width bar 40 dp tall. The same params set gravity and margin for both the layout
        // and addContentView.
        FrameLayout.LayoutParams bindFrame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) DeviceUtil.dpToPx(40f, currentActivity));
        linearLayout.addView(loadInsertButton);
        linearLayout.addView(showInsertButton);
        linearLayout.addView(loadRewardButton);
        linearLayout.addView(showRewardButton);
        linearLayout.addView(editText);
        linearLayout.addView(saveButton);
        bindFrame.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        bindFrame.bottomMargin = (int) DeviceUtil.dpToPx(80f, currentActivity);
        linearLayout.setLayoutParams(bindFrame);
        currentActivity.addContentView(linearLayout, bindFrame);
    }

    /**
     * Loads the normal interstitial unit and decides when the floor unit follows. Except under the
     * standalone-floor test, any outcome loads the floor. Floor-with-normal loads it at once, and
     * delayed-floor checks again after 2 s.
     */
    private static void startLoadInterstitial() {
        logDebug("startLoadInter ");

        AdFacade.InterstitialAds.loadInterstitialAd(currentActivity,new AdEventListener() {

            @Override
            public void onAdError(String adUnitId,String errorMsg) {
                logDebug("InsertAd加载失败" + adUnitId);

                JsCallJava.evalString("window.ADUtils.onInterstitialLoadFail()");

                // The floor load runs after both success and failure, so the floor unit is tried
                // whatever the normal unit did.
                if (!AbTestChecker.isStandaloneFloorTest(abTest)) {
                    loadFloorInterstitial();
                }

                // Only non-loading errors mark the normal unit failed and feed the in-order retry.
                if (!AbTestChecker.isLoadingError(errorMsg)) {
                    normalInterLoaded = false;
                    midInterLoadFailed = true;
                    retryInterstitialLoad();
                }
            }

            @Override
            public void onAdLoaded(AdConfig adConfig) {
                logDebug("InsertAd加载成功 " + adConfig.adUnitId);

                JsCallJava.evalString("window.ADUtils.onInterstitialLoadSuccess()");

                if (!AbTestChecker.isStandaloneFloorTest(abTest)) {
                    loadFloorInterstitial();
                }

                midInterLoadFailed = false;
                normalInterLoaded = true;
            }

        });
        if (AbTestChecker.isFloorWithNormalTest(abTest)) {
            loadFloorInterstitial();
        }
        // After 2 s the floor unit loads only if the normal unit has still not loaded.
        if (AbTestChecker.isDelayedFloorTest(abTest)) ThreadPoolUtils.getInstance().schedule(() -> loadFloorInterstitialIfNeeded(), 2L, TimeUnit.SECONDS);
    }

    /**
     * Bugsnag user detail is wayNum, or defaultWayNum while wayNum is "normal". Nothing is set
     * before Bugsnag starts, and any throwable is swallowed.
     */
    private static void setBugsnagUser() {
        try {
            if (Bugsnag.isStarted()) {
                if (wayNum.equals("normal")) {
                    Bugsnag.setUser(GlDataManager.thinking.distinctId(), "n", defaultWayNum);
                } else {
                    Bugsnag.setUser(GlDataManager.thinking.distinctId(), "n", wayNum);
                }
            }
        } catch (Throwable e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Rewarded version of startLoadInterstitial, with the same floor-unit rules. A successful load
     * also reports load time and tells the game a video is ready.
     */
    private static void startLoadReward() {
        logDebug("startLoadReward");
        AdFacade.RewardedAds.loadRewardedAd(currentActivity,new AdCallback() {
            @Override
            public void onAdReady(AdConfig adConfig) {

                logDebug("激励广告加载成功 ad_unit_id = " + adConfig.adUnitId);

                normalRewardLoaded = true;

                long useTime = -1;

                if (adRequestStartTime >= AppActivity.enterBackTimeTag) {
                    useTime = System.currentTimeMillis() - adRequestStartTime;
                }

                Map<String,Object> loadTimeMap = new HashMap<>();
                if (firstAdLoad) {
                    firstAdLoad = false;
                    loadTimeMap.put("firstLoadAdTime",useTime);
                } else {
                    loadTimeMap.put("loadAdTime",useTime);
                }
                if (useTime > 0) {
                    JsCallJava.sendLoadTimeMap(loadTimeMap);
                }

                JsCallJava.video_loadOK(true);

                if (!AbTestChecker.isStandaloneFloorTest(abTest)) {
                    loadFloorReward();
                }
                midRewardLoadFailed = false;
            }

            @Override
            public void onAdError(String adUnitId,String errorMsg) {

                logDebug("激励加载失败，ad_unit_id = " + adUnitId + "errorMsg"+errorMsg);

                if (!AbTestChecker.isStandaloneFloorTest(abTest)) {
                    loadFloorReward();
                }

                if (!AbTestChecker.isLoadingError(errorMsg)) {
                    normalRewardLoaded = false;
                    midRewardLoadFailed = true;
                    retryRewardLoad();
                    logDebug("忽略loading的错误，不进行重试 ,errorMsg"+errorMsg);
                }

            }

        });
        if (AbTestChecker.isFloorWithNormalTest(abTest)) {
            loadFloorReward();
        }
        if (AbTestChecker.isDelayedFloorTest(abTest)) ThreadPoolUtils.getInstance().schedule(() -> loadFloorRewardIfNeeded(), 2L, TimeUnit.SECONDS);
    }

    /**
     * Notifies the loader that matches the current abTest, so it can update its state for the
     * shown unit. Tests without a matching branch report nothing.
     */
    private static void reportInterstitialShow(AdConfig adMessageBean) {
        if (AbTestChecker.isNetworkLoaderTest(abTest)) {
            AdLoaderV1.onInterTag(adMessageBean.adUnitId);
        } else if (AbTestChecker.isNetworkLoaderV2Test(abTest)) {
            AdLoaderV2.onInterTag(adMessageBean.adUnitId);
        } else if (AbTestChecker.isInterstitialControllerTest(abTest) || AbTestChecker.isInterstitialControllerAltTest(abTest)) {
            InterstitialController.onInterShowSuccess(adMessageBean.adUnitId);
        } else if (AbTestChecker.isTieredLoaderTest(abTest)) {
            AdLoaderV5.onInterShow(currentActivity, abTest, adMessageBean);
        } else if (AbTestChecker.isTieredLoaderV2Test(abTest)) {
            AdLoaderV6.onInterShow(currentActivity, abTest, adMessageBean);
        }

    }

    /**
     * Rewarded version of reportInterstitialShow. No interstitial-controller branch is needed.
     */
    private static void reportRewardShow(AdConfig adMessageBean) {
        if (AbTestChecker.isNetworkLoaderTest(abTest)) {
            AdLoaderV1.onRewardTag(adMessageBean.adUnitId);
        } else if (AbTestChecker.isNetworkLoaderV2Test(abTest)) {
            AdLoaderV2.onRewardTag(adMessageBean.adUnitId);
        } else if (AbTestChecker.isTieredLoaderTest(abTest)) {
            AdLoaderV5.onRewardShow(currentActivity, abTest, adMessageBean);
        } else if (AbTestChecker.isTieredLoaderV2Test(abTest)) {
            AdLoaderV6.onRewardShow(currentActivity, abTest, adMessageBean);
        }

    }

    public static void initAdsDelayed(AppActivity app) {
        // Fallback start so ads initialize even when the config request never succeeds.
        // adsStarted keeps this and requestAdConfig from both starting ads.
        ThreadPoolUtils.getInstance().schedule(() -> initOnce(app), 15L, TimeUnit.SECONDS);
    }

    /**
     * Called after a successful SDK init. The load methods raise their flag again when called, so
     * every later call replays the loads again.
     */
    public static void retryPendingLoads() {
        if (bannerInitPending.compareAndSet(true, false)) {
            initBannerAd();
        }
        if (insertLoadPending.compareAndSet(true, false)) {
            loadInterstitialAd(false);
        }
        if (rewardLoadPending.compareAndSet(true, false)) {
            loadRewardAd(false);
        }
        if (voiceControlPending.compareAndSet(true, false)) {
            JsCallJava.controlAdVoice(JsCallJava.sControlAdVoice);
        }
    }

    /**
     * Requests the remote ad plan, then applies it in onSuccess. isFirst controls whether unit ids
     * are simply set or compared and swapped, and whether adKeywords starts empty.
     */
    public static void requestAdConfig(AppActivity appActivity, boolean isFirst) {
        currentActivity = appActivity;
        // On the first request the debug override saved under "adwaynum_sudoku" becomes the ad way
        // number that getAdWayNum returns below.
        if (isFirst) {
            String savedAdWayNum = SharedPrefsHelper.getInstance().getString("adwaynum_sudoku", "normal");
            SharedPrefsHelper.getInstance().setAdWayNum(savedAdWayNum);
        }
        AdManager.logDebug("----NetworkClient---------" + isFirst);
        String userWayNum = SharedPrefsHelper.getInstance().getString("userWayNum", "");
        PlanCsrFetcher csrFetcher = new PlanCsrFetcher();
        csrFetcher.userWayNum = userWayNum;
        csrFetcher.planId = SharedPrefsHelper.getInstance().getString("rt_planId", "");
        // A wayNum of "normal" sends defaultWayNum as the opt value, the same rule Bugsnag uses.
        if (AdManager.wayNum.equals("normal")) {
            csrFetcher.opt = AdManager.defaultWayNum;
        } else {
            csrFetcher.opt = AdManager.wayNum;
        }
        // Sends "n1" as the country when no code has been saved yet.
        csrFetcher.country = SharedPrefsHelper.getInstance().getString("countryCode", "n1");
        AdManager.adWayNum = SharedPrefsHelper.getInstance().getAdWayNum();
        // abTest is restored from prefs here, so the previous run's experiment applies until the
        // config response replaces it.
        AdManager.abTest = SharedPrefsHelper.getInstance().getAbTest();
        csrFetcher.adWayNum = AdManager.adWayNum;
        csrFetcher.install = String.valueOf(TimeUtil.getFirstOpenTime());
        csrFetcher.sdkWayNum = String.valueOf(AdManager.sdkWayNum);
        csrFetcher.request(appActivity, new PlanCsrFetcher.PlanCallback() {
            // Set by requestConsentInfo and read by the form and error callbacks, which run after
            // the update request.
            private ConsentInformation consentInfo;

            // Runs when the UMP form flow ends, with or without an error. It stores whether ads
            // may be requested, lets checkConsent start AppsFlyer, and reports the outcome as an
            // "s_google_ump" event with type "show".
            private void onFormDismissed(int index, FormError error) {
                AdManager.logDebug("---------------canRequestAds===" + consentInfo.canRequestAds());
                AdManager.logDebug("---------------getConsentStatus===" + consentInfo.getConsentStatus());
                // The user is in a consent region, so consent stays required. consentFlag takes
                // canRequestAds before checkConsent reads it, so this assignment must stay ahead of
                // the call.
                AdManager.consentRequired = true;
                AdManager.consentFlag = consentInfo.canRequestAds();
                AdManager.checkConsent();
                if (null != error) {
                    AdManager.logDebug(String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                    AdManager.logDebug("---------------" + error.getErrorCode());
                    AdManager.logDebug("---------------" + error.getMessage());
                    JsonBuilder requestBuilder = new JsonBuilder();
                    requestBuilder.putInt("s_ump_index", index);
                    requestBuilder.putBoolean("s_can_request_ad", consentInfo.canRequestAds());
                    requestBuilder.putObject("s_request_status", consentInfo.getPrivacyOptionsRequirementStatus());
                    requestBuilder.putInt("s_consent_status", consentInfo.getConsentStatus());
                    requestBuilder.putInt("s_error_code", error.getErrorCode());
                    requestBuilder.putString("s_error_msg", error.getMessage());
                    requestBuilder.putString("s_error_type", "show");
                    GlDataManager.thinking.eventTracking("s_google_ump", requestBuilder.build());
                } else {
                    JsonBuilder requestBuilder = new JsonBuilder();
                    requestBuilder.putInt("s_ump_index", index);
                    requestBuilder.putBoolean("s_can_request_ad", consentInfo.canRequestAds());
                    requestBuilder.putObject("s_request_status", consentInfo.getPrivacyOptionsRequirementStatus());
                    requestBuilder.putInt("s_consent_status", consentInfo.getConsentStatus());
                    requestBuilder.putString("s_error", "null");
                    requestBuilder.putString("s_error_type", "show");
                    GlDataManager.thinking.eventTracking("s_google_ump", requestBuilder.build());
                }
                AdManager.logDebug("---------------" + error);
            }

            // Shows the consent form only if UMP says it is required, then passes the attempt
            // number on to onFormDismissed.
            private void showConsentForm(AppActivity activity, int index) {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> onFormDismissed(index, formError));
            }

            // Consent attempts are counted across launches in "google_ump_index". The count is
            // saved before the check, so only the first three calls request an update. Example: a
            // stored 3 gives 4, and no request is made.
            public void requestConsentInfo() {
                int umpIndex = SharedPrefsHelper.getInstance().getStore().getInt("google_ump_index", 0) + 1;
                SharedPrefsHelper.getInstance().getStore().putInt("google_ump_index", umpIndex);
                if (umpIndex < 4) {
                    try {
                        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                                .setTagForUnderAgeOfConsent(false)
                                .build();
                        consentInfo = UserMessagingPlatform.getConsentInformation(appActivity);
                        AdManager.logDebug("---------------" + consentInfo.getConsentStatus());
                        consentInfo.requestConsentInfoUpdate(appActivity,
                                params,
                                () -> showConsentForm(appActivity, umpIndex),
                                failure -> onRequestError(umpIndex, failure));
                        // This event reports consent state just after the update is requested,
                        // before the success or failure callback runs.
                        JsonBuilder requestBuilder = new JsonBuilder();
                        requestBuilder.putInt("s_ump_index", umpIndex);
                        requestBuilder.putBoolean("s_can_request_ad", consentInfo.canRequestAds());
                        requestBuilder.putObject("s_request_status", consentInfo.getPrivacyOptionsRequirementStatus());
                        GlDataManager.thinking.eventTracking("s_google_ump", requestBuilder.build());
                    } catch (Exception e) {
                        JsonBuilder requestBuilder = new JsonBuilder();
                        requestBuilder.putInt("s_ump_index", umpIndex);
                        requestBuilder.putString("s_error_msg", e.getMessage());
                        requestBuilder.putString("s_error_type", "exception");
                        GlDataManager.thinking.eventTracking("s_google_ump", requestBuilder.build());
                    }
                }
            }

            // Reports a failed consent update as a "request" error. It does not call checkConsent,
            // so AppsFlyer is not started from this path.
            private void onRequestError(int index, FormError error) {
                AdManager.logDebug(String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                AdManager.logDebug("---------------" + error.getErrorCode());
                AdManager.logDebug("---------------" + error.getMessage());
                JsonBuilder requestBuilder = new JsonBuilder();
                requestBuilder.putInt("s_ump_index", index);
                requestBuilder.putBoolean("s_can_request_ad", consentInfo.canRequestAds());
                requestBuilder.putObject("s_request_status", consentInfo.getPrivacyOptionsRequirementStatus());
                requestBuilder.putInt("s_consent_status", consentInfo.getConsentStatus());
                requestBuilder.putString("s_error_type", "request");
                requestBuilder.putInt("s_error_code", error.getErrorCode());
                requestBuilder.putString("s_error_msg", error.getMessage());
                GlDataManager.thinking.eventTracking("s_google_ump", requestBuilder.build());
            }

            // Sends the failed config result as "s_app_listener_catch" with stage "failure" and
            // code "1009".
            private void reportFailure(JSONObject result) {
                JSONObject catchObject = new JSONObject();
                try {
                    catchObject.put("s_stage", "failure");
                    catchObject.put("s_catch_msg", result.toString());
                    catchObject.put("s_catch_code", "1009");
                    GlDataManager.thinking.eventTracking("s_app_listener_catch", catchObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Applies the config response. The whole parse sits in one try block, so a missing
            // required field such as a "keywords" array throws JSONException, and every later
            // field in the response is skipped.
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    AdManager.logDebug("----NetworkClient result=---------" + result.toString());
                    JSONObject dataObject = result.getJSONObject("data");

                    // The raw data block is handed to AdDataReporter before any field is checked.
                    AdDataReporter.saveConfig(dataObject);
                    if (dataObject.has("ad_info")) {
                        JSONObject adInfoObject = dataObject.getJSONObject("ad_info");

                        // ad_info is applied only while ads are enabled and ad_platform is
                        // present. AdDataReporter.report still runs for any ad_info block.
                        if (AdManager.adEnabled && adInfoObject.has("ad_platform")) {
                            String adPlatformValue = adInfoObject.getString("ad_platform");

                            if (adInfoObject.has("adwaynum")) {
                                AdManager.adWayNum = adInfoObject.getString("adwaynum");

                                // Saved both as the debug override key and through setAdWayNum, so
                                // the next launch starts from this value.
                                SharedPrefsHelper.getInstance().saveString("adwaynum_sudoku", AdManager.adWayNum);
                                SharedPrefsHelper.getInstance().setAdWayNum(AdManager.adWayNum);
                                AdManager.logDebug("----NetworkClient------adwaynum---" + AdManager.adWayNum);

                                if (!StringUtils.isEqual(AdManager.adWayNum, "normal")) {
                                    JsonBuilder profileBuilder = new JsonBuilder();
                                    profileBuilder.appendString("adwaynum", AdManager.adWayNum);
                                    GlDataManager.thinking.user_uniqAppend(profileBuilder.build());
                                }
                            }

                            // Sent once per ad way number: a prefs flag named after the number
                            // keeps it from repeating.
                            if (adInfoObject.has("ab_live") && StringUtils.isEqual("1", adInfoObject.getString("ab_live"))) {
                                String waynumKey = "s_bx_ab_live_" + AdManager.adWayNum;
                                if (!SharedPrefsHelper.getInstance().getStore().getBoolean(waynumKey, false)) {
                                    JsonBuilder eventBuilder = new JsonBuilder();
                                    eventBuilder.putString("waynum", AdManager.adWayNum);
                                    GlDataManager.thinking.eventTracking("s_bx_ab_live", eventBuilder.build());
                                    SharedPrefsHelper.getInstance().getStore().putBoolean(waynumKey, true);
                                }
                            }

                            if (adInfoObject.has("sdkwaynum")) {
                                AdManager.sdkWayNum = adInfoObject.getInt("sdkwaynum");
                                AdManager.logDebug("----NetworkClient------sdkwaynum---" + AdManager.sdkWayNum);
                                if (AdManager.sdkWayNum != 0) {
                                    JsonBuilder profileBuilder = new JsonBuilder();
                                    profileBuilder.appendInt("sdkwaynum", AdManager.sdkWayNum);
                                    GlDataManager.thinking.user_uniqAppend(profileBuilder.build());
                                }
                            }

                            // Same once-only rule, keyed by sdkWayNum.
                            if (adInfoObject.has("sdk_ab_live") && StringUtils.isEqual("1", adInfoObject.getString("sdk_ab_live"))) {
                                String sdkWaynumKey = "s_sdk_ab_live_" + AdManager.sdkWayNum;
                                if (!SharedPrefsHelper.getInstance().getStore().getBoolean(sdkWaynumKey, false)) {
                                    JsonBuilder eventBuilder = new JsonBuilder();

                                    eventBuilder.putInt("waynum", AdManager.sdkWayNum);
                                    GlDataManager.thinking.eventTracking("s_sdk_ab_live_", eventBuilder.build());
                                    SharedPrefsHelper.getInstance().getStore().putBoolean(sdkWaynumKey, true);
                                }
                            }

                            switch (adPlatformValue) {
                                case "1":
                                    AdManager.adPlatform = "max";
                                    // A first request starts with no keywords. Later requests
                                    // start from a copy of keywordList, so earlier targeting tags
                                    // stay and config keywords are added on top.
                                    if (isFirst) {
                                        AdManager.adKeywords = new ArrayList<>();
                                    } else {
                                        AdManager.adKeywords = (ArrayList<String>) AdManager.keywordList.clone();
                                    }

                                    if (adInfoObject.has("abtest")) {
                                        AdManager.abTest = adInfoObject.getString("abtest");
                                        // An empty abtest still replaces abTest in memory but is
                                        // not saved, so the next launch reads the last non-empty
                                        // value.
                                        if (StringUtils.isNotEmpty(AdManager.abTest)) {
                                            SharedPrefsHelper.getInstance().setAbTest(AdManager.abTest);
                                        }

                                        AdManager.logDebug("test-by------abtest--" + AdManager.abTest);
                                    }

                                    if (adInfoObject.has("banner")) {
                                        JSONObject bannerObject = adInfoObject.getJSONObject("banner");
                                        AdManager.bannerUnitId = bannerObject.getString("adunit");
                                        if (bannerObject.has("banner_events")) {
                                            AdManager.bannerEvents = bannerObject.getString("banner_events");
                                        }

                                        JSONArray keywordsArray = bannerObject.getJSONArray("keywords");
                                        for (int i = 0; i < keywordsArray.length(); i++) {
                                            AdManager.adKeywords.add(keywordsArray.get(i).toString());
                                            AdManager.logDebug("----keywords---2---" + keywordsArray.get(i).toString());
                                        }
                                    }

                                    if (adInfoObject.has("insert")) {
                                        JSONObject insertObject = adInfoObject.getJSONObject("insert");

                                        // On the first request the id is assigned directly. The
                                        // alternate-unit test prefers "adunit1".
                                        if (isFirst) {
                                            if (AbTestChecker.isAltAdUnitTest(abTest) &&
                                                    insertObject.has("adunit1")) {
                                                AdManager.interstitialUnitId = insertObject.getString("adunit1");
                                            } else if (insertObject.has("adunit")) {
                                                AdManager.interstitialUnitId = insertObject.getString("adunit");
                                            }

                                        } else {
                                            String preInterAdUnit = AdManager.interstitialUnitId;

                                            if (AbTestChecker.isAltAdUnitTest(abTest) &&
                                                    insertObject.has("adunit1")) {
                                                preInterAdUnit = insertObject.getString("adunit1");
                                            } else if (insertObject.has("adunit")) {
                                                preInterAdUnit = insertObject.getString("adunit");
                                            }

                                            // The SDK unit is swapped only when the new id is
                                            // non-empty and differs from the current one. Example:
                                            // current "A", config "B" gives a reset to "B", while
                                            // config "" keeps "A".
                                            if (!AdManager.interstitialUnitId.equals(preInterAdUnit) && !preInterAdUnit.equals("")) {

                                                AdFacade.resetInterstitialAdUnit(preInterAdUnit);
                                                AdManager.interstitialUnitId = preInterAdUnit;
                                                AdManager.logDebug("----NetworkClient------reSetInterAdID---" + preInterAdUnit);
                                            }
                                        }

                                        JSONArray keywordsArray = insertObject.getJSONArray("keywords");
                                        for (int i = 0; i < keywordsArray.length(); i++) {
                                            AdManager.adKeywords.add(keywordsArray.get(i).toString());
                                            AdManager.logDebug("----keywords---2---" + keywordsArray.get(i).toString());
                                        }
                                    }

                                    if (adInfoObject.has("reward")) {
                                        JSONObject rewardObject = adInfoObject.getJSONObject("reward");

                                        if (isFirst) {
                                            if (AbTestChecker.isAltAdUnitTest(abTest) &&
                                                    rewardObject.has("adunit1")) {
                                                AdManager.rewardUnitId = rewardObject.getString("adunit1");
                                            } else if (rewardObject.has("adunit")) {
                                                AdManager.rewardUnitId = rewardObject.getString("adunit");
                                            }

                                        } else {
                                            String preRewardAdUnit = AdManager.rewardUnitId;

                                            if (AbTestChecker.isAltAdUnitTest(abTest) &&
                                                    rewardObject.has("adunit1")) {
                                                preRewardAdUnit = rewardObject.getString("adunit1");
                                            } else if (rewardObject.has("adunit")) {
                                                preRewardAdUnit = rewardObject.getString("adunit");
                                            }

                                            if (!AdManager.rewardUnitId.equals(preRewardAdUnit) && !preRewardAdUnit.equals("")) {

                                                AdFacade.resetRewardAdUnit(preRewardAdUnit);
                                                AdManager.rewardUnitId = preRewardAdUnit;
                                                AdManager.logDebug("----NetworkClient------reSetRewardAdID---" + preRewardAdUnit);
                                            }
                                        }

                                        JSONArray keywordsArray = rewardObject.getJSONArray("keywords");

                                        for (int i = 0; i < keywordsArray.length(); i++) {
                                            AdManager.adKeywords.add(keywordsArray.get(i).toString());
                                            AdManager.logDebug("----keywords---2---" + keywordsArray.get(i).toString());
                                        }

                                    }

                                    // Experiment-specific settings are applied only when an abTest
                                    // is known.
                                    if (StringUtils.isNotEmpty(abTest)) {
                                        AdStrategyManager.applyConfigByAbTest(appActivity, adInfoObject);
                                    }
                                    break;
                                // AdMob and ironSource only record the platform and id source
                                // here. No unit ids or keywords are read for them.
                                case "2":
                                    AdManager.adPlatform = "admob";
                                    SharedPrefsHelper.getInstance().setAdIdSource("s1");

                                    break;
                                case "3":
                                    AdManager.adPlatform = "ironsource";
                                    SharedPrefsHelper.getInstance().setAdIdSource("s1");
                                    break;
                            }
                            AdManager.logDebug("----NetworkClient----1-----" + AdManager.adPlatform);

                        }
                        AdDataReporter.report(adInfoObject, "adMaxY", AdManager.adWayNum);
                    }
                    // "jyid" is stored for use elsewhere. This class does not read it.
                    if (dataObject.has("jyid")) {
                        String jyid = dataObject.getString("jyid");
                        SharedPrefsHelper.getInstance().putString("jyid", jyid);
                    }
                    if (dataObject.has("is_open_HSAnalyticsSDK")) {
                        String isOpenHSAnalyticsSDK = dataObject.getString("is_open_HSAnalyticsSDK");
                        if (StringUtils.isEqual("1", isOpenHSAnalyticsSDK)) {
                            AdManager.analyticsOpen = true;
                        } else {
                            AdManager.analyticsOpen = false;
                        }
                        SharedPrefsHelper.getInstance().getStore().putBoolean("isOpenHSAnalyticsSDK", AdManager.analyticsOpen);
                    }


                    // "is_eea" set to "1" starts the Google UMP consent flow. A missing key or any
                    // other value clears consentRequired, and checkConsent then starts AppsFlyer
                    // at once.
                    if (dataObject.has("is_eea")) {
                        String isEEA = dataObject.getString("is_eea");
                        if (StringUtils.isEqual("1", isEEA)) {
                            // google ump
                            requestConsentInfo();
                        } else {
                            AdManager.consentRequired = false;
                            AdManager.checkConsent();
                        }
                    } else {
                        AdManager.consentRequired = false;
                        AdManager.checkConsent();
                    }

                    // optString returns "" rather than throwing, and saveHsCountryCode ignores
                    // empty codes.
                    if (dataObject.has("hs_country_code")) {
                        String hsCountryCode = dataObject.optString("hs_country_code");
                        saveHsCountryCode(hsCountryCode);
                    }

                    // Stored as a boolean that is true only for "1".
                    if (dataObject.has("is_open_idcard")) {
                        String idcard = dataObject.getString("is_open_idcard");
                        AdManager.logDebug("is_open_idcard = " + idcard);
                        SharedPrefsHelper.getInstance().getStore()
                                .putBoolean("is_open_idcard_boolean", StringUtils.isEqual("1", idcard));
                    }

                } catch (Exception e) {

                }

                // This runs after parsing even when parsing threw, so the SDK starts with whatever
                // unit ids and abTest were set before the failure. The compare-and-set shares
                // adsStarted with initOnce, so whichever of this callback and the 15 s
                // fallback comes first starts ads, and the other does nothing. When adEnabled is
                // false it returns before the compare-and-set and leaves the flag unset.
                if (!adEnabled || !AdManager.adsStarted.compareAndSet(false, true)) {
                    // Ads may already have been started by the 15 s fallback, or be switched off.
                    // Either way this response only updates the config state.
                    return;
                }
                AdManager.logDebug("moreform----network---------" + AdManager.adPlatform);
                initAdsAsync(appActivity);
            }

            // A failed request resets AdDataReporter and reports the result on the pool. No ads
            // start from this path.
            @Override
            public void onFailure(JSONObject result) {
                AdDataReporter.reset();
                ThreadPoolUtils.getInstance().execute(() -> reportFailure(result));
            }
        });
    }

    /**
     * Destroys both banners and resets the bridge's first-banner flag, so a later initBannerAd
     * starts fresh. Nothing happens without an activity.
     */
    public static void resetBanners() {

        if (currentActivity != null) {
            AdFacade.NormalBanner.destroy(currentActivity);
            AdFacade.BiddingBanner.destroy(currentActivity);
            JsCallJava.isBannerFirst = true;
        }
    }

    /**
     * Outside consent regions AppsFlyer starts at once. Inside them it starts only if UMP said ads
     * may be requested.
     */
    public static void checkConsent() {
        AdManager.logDebug("consentRequired====" + consentRequired);
        if (consentRequired) {
            startAppsFlyerIfConsented();
        } else {
            startAppsFlyer();
        }
    }

    /**
     * Registers with the Amazon ad SDK and tells it which mediation platform is in use. An
     * adPlatform with no case leaves the network info unset.
     */
    public static void initAmazonAds() {
        AdRegistration.getInstance("YOUR_AMAZON_APP_ID", currentActivity);
        switch (adPlatform) {
            case "ironsource":
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.IRON_SOURCE));
                break;
            case "max":
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                break;
            case "admob":
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.ADMOB));
                break;
        }

        // Declares MRAID 1.0 to 3.0 as supported, with the custom policy.
        AdRegistration.setMRAIDSupportedVersions(
                new String[]{"1.0", "2.0", "3.0"}
        );
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    }

    /**
     * Builds the SDK config, starts the mediation SDK, and then configures OpenWrap, Amazon and
     * banner auto-refresh. retryInit calls it again after a failed init.
     */
    public static void initMaxSdk(AppActivity appActivity) {
        currentActivity = appActivity;

        if (!adEnabled) {
            AdSwitchHelper.onAdsDisabled();
            return;
        }
        AdConfig adMessageBean = new AdConfig();
        adMessageBean.mediationNetwork = "max";
        AdConfig.BannerConfig bannerConfig = adMessageBean.bannerConfig;
        // Banners refresh every 10 s, the same interval loadBiddingBanner sets for the bidding
        // banner.
        bannerConfig.refreshInterval = 10;
        bannerConfig.amazonSlotId = "YOUR_AMAZON_BANNER_SLOT_ID";

        // If any of the three config ids is empty, built-in ids are used for all three. Example:
        // banner and reward ids set but interstitial "" still takes this branch.
        if (!StringUtils.isNotEmpty(bannerUnitId) || !StringUtils.isNotEmpty(interstitialUnitId) || !StringUtils.isNotEmpty(rewardUnitId)) {
            // mediationNetwork was set to "max" a few lines above, so this check passes.
            if (StringUtils.isEqual("max", adMessageBean.mediationNetwork)) {
                SharedPrefsHelper.getInstance().setAdIdSource("local");
                // A non-"normal" defaultWayNum gets the second built-in id set and leaves abTest
                // as it is.
                if (!StringUtils.isEqual("normal", defaultWayNum)) {
                    AdManager.logDebug("-----adids----2----" + defaultWayNum);
                    adMessageBean.bannerConfig.adUnitId = "YOUR_MAX_BANNER_AD_UNIT_ID_2";
                    adMessageBean.interstitialConfig.options.text = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID_2";
                    adMessageBean.mrecConfig.options.text = "YOUR_MAX_REWARDED_AD_UNIT_ID_2";
                } else {
                    AdManager.logDebug("-----bx1025----1----" + defaultWayNum);
                    // The first built-in set comes with abTest "bx1025" and keywords made of the
                    // saved "bannerKeyword" alone, replacing any adKeywords.
                    abTest = "bx1025";
                    adMessageBean.bannerConfig.adUnitId = "YOUR_MAX_BANNER_AD_UNIT_ID_1";
                    adMessageBean.interstitialConfig.options.text = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID_1";
                    adMessageBean.mrecConfig.options.text = "YOUR_MAX_REWARDED_AD_UNIT_ID_1";
                    adKeywords = new ArrayList<>();
                    bannerKeyword = SharedPrefsHelper.getInstance().getString("bannerKeyword", "");
                    if (StringUtils.isNotEmpty(bannerKeyword)) {

                        adKeywords.add(bannerKeyword);
                    }
                    AdFacade.initBannerAdUnit(currentActivity, adMessageBean.bannerConfig.adUnitId);
                }
            }
        } else {
            AdManager.logDebug("-maxBannerId----" + bannerUnitId);
            AdManager.logDebug("-maxInterstitialId----" + interstitialUnitId);
            AdManager.logDebug("-maxRewardId----" + rewardUnitId);
            adMessageBean.bannerConfig.adUnitId = bannerUnitId;
            adMessageBean.interstitialConfig.options.text = interstitialUnitId;
            adMessageBean.mrecConfig.options.text = rewardUnitId;
        }
        // Used after init for the "initAdSdkTime" report. As with load times, nothing is sent if
        // the app went to background after this stamp.
        long startTime = System.currentTimeMillis();
        AdFacade.init(appActivity, adMessageBean,new app.ads.listener.AdEventListener() {

            @Override
            public void onInitComplete(Boolean isSuccess, String errorMsg) {
                AdManager.logDebug("广告SDK初始化 " + isSuccess);
                if (!isSuccess) {
                    // A failed init is retried every 2000 ms until initRetriesLeft reaches 0. With
                    // the starting value of 4, the SDK gets at most 5 init attempts in all, and
                    // any failure after that schedules nothing more.
                    if (initRetriesLeft > 0) {
                        ThreadPoolUtils.getInstance().schedule(() -> retryInit(appActivity), 2000L, TimeUnit.MILLISECONDS);
                        initRetriesLeft = initRetriesLeft - 1;
                    }
                } else {
                    // Pending banner, interstitial, rewarded and voice requests made before init
                    // are replayed now.
                    sdkInitialized = true;
                    AdManager.retryPendingLoads();

                }
                if (startTime >= AppActivity.enterBackTimeTag) {
                    long load = System.currentTimeMillis() - startTime;
                    Map<String,Object> loadTimeMap = new HashMap<>();
                    loadTimeMap.put("initAdSdkTime",load);
                    JsCallJava.sendLoadTimeMap(loadTimeMap);
                }
            }

            // Revenue reporting runs on the pool so the SDK callback returns quickly.
            @Override
            public void onAdRevenuePaid(AdConfig adMessageBean) {
                ThreadPoolUtils.getInstance().execute(() -> trackAdRevenue(adMessageBean,appActivity));

            }

            @Override
            public void onAdReady(AdConfig adMessageBean) {
                if (adMessageBean.adType == AdConfig.AdType.interstitialAd) {
                    AdManager.logDebug("ready回调 全屏 adunit_id = " + adMessageBean.adUnitId);
                }
                if (adMessageBean.adType == AdConfig.AdType.rewardAd) {
                    AdManager.logDebug("ready回调 激励 adunit_id = " + adMessageBean.adUnitId);
                    // A ready rewarded ad is also reported to the game here, separately from the
                    // per-load callbacks.
                    JsCallJava.video_loadOK(true);
                }
            }
        });


        // Runs right after init is requested, without waiting for the init result.
        setOpenWrapApp();
        initAmazonAds();
        AdFacade.NormalBanner.setAutoRefresh(true);
    }

    /**
     * Consent-gated AppsFlyer start. If consent is not yet granted, it does nothing and is not
     * retried here.
     */
    private static void startAppsFlyerIfConsented() {
        if (consentFlag) {
            startAppsFlyer();
        }
    }

    /**
     * Sends one paid-impression revenue event to every tracker. Banners feed the banner tracker
     * and corridor, while other formats feed AdRevenueTracker and strategy updates. AppsFlyer
     * thresholds, rolling totals and eCPM counters are updated for every format.
     */
    private static void trackAdRevenue(AdConfig adMessageBean,AppActivity appActivity) {
        if (adMessageBean.adType == AdConfig.AdType.bannerAd) {
            String eventTag = "s_ab_banner_revenue_2140";
            // Banner revenue is queued only when the config's banner_events string contains this
            // tag.
            if (bannerEvents.contains(eventTag)) {
                try {
                    JSONObject bid = new JSONObject();
                    double revenue = adMessageBean.revenue;
                    // A revenue of zero or less is stored as 0.
                    if (revenue <= 0.0d) {
                        bid.put(SeiAdConst.INSTANCE.getKEY_REVENUE(), 0);
                    } else {
                        bid.put(SeiAdConst.INSTANCE.getKEY_REVENUE(), revenue);
                    }
                    PBannerTrackHelper.Companion.getInstance().setUploadEvents(eventTag);
                    PBannerTrackHelper.Companion.getInstance().addTrackObjToList(bid);
                } catch (Exception e) {
                }
            }
            AdStrategyManager.setBannerCorridor(adMessageBean);
        } else {
            AdRevenueTracker.reportAdRevenue(adMessageBean);
            AdRevenueTracker.AdRevenueReporter.reportGameEndRevenue(adMessageBean,adTrackTag);
            AdStrategyManager.applyDefaultHighRate();
            com.hs.csr.CsrRevenueReporter.reportRevenue(appActivity, adMessageBean.revenue);
        }
        // Each call passes a revenue key and event name, one pair per AppsFlyer revenue threshold.
        AdRevenueTracker.AdRevenueReporter.reportRevenueToAppsFlyer(adMessageBean);
        AdRevenueTracker.AdRevenueReporter.reportCustom2Revenue(adMessageBean);
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "003", "Total_Ads_Revenue_003");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "006","Total_Ads_Revenue_006");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "01","Total_Ads_Revenue_01");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "03","Total_Ads_Revenue_03");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "05","Total_Ads_Revenue_05");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "004","Total_Ads_Revenue_004");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "005","Total_Ads_Revenue_005");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "02","Total_Ads_Revenue_02");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "04","Total_Ads_Revenue_04");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "002","Total_Ads_Revenue_002");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "007","Total_Ads_Revenue_007");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "008","Total_Ads_Revenue_008");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "009","Total_Ads_Revenue_009");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "011","Total_Ads_Revenue_011");
        AdRevenueTracker.AdRevenueReporter.reportAppsFlyerRevenue(adMessageBean,
                "012","Total_Ads_Revenue_012");
        // Revenue is also added to rolling 24 h, 72 h, 120 h and 168 h totals.
        AdRevenueTracker.AdRevenueReporter.accumulate24hRevenue(adMessageBean);
        AdRevenueTracker.AdRevenueReporter.accumulate72hRevenue(adMessageBean);
        AdRevenueTracker.AdRevenueReporter.accumulate120hRevenue(adMessageBean);
        AdRevenueTracker.AdRevenueReporter.accumulate168hRevenue(adMessageBean);

        // eCPM is revenue per thousand: a revenue of 0.002 logs or reports 2.0. Interstitials
        // report as type 1 and rewarded ads as type 2, while banners are only logged.
        switch (adMessageBean.adType) {
            case bannerAd:
                AdManager.logDebug("banner广告 ecpm" + adMessageBean.revenue * 1000.0);
                break;
            case interstitialAd:
                AdRevenueTracker.onAdShow(1,adMessageBean.revenue * 1000.0);
                break;
            case rewardAd:
                AdRevenueTracker.onAdShow(2,adMessageBean.revenue * 1000.0);
                break;
            default:
                break;
        }
        // Strategy is updated after every paid impression, whatever the ad type.
        AdStrategyManager.applyStrategyByAbTest(currentActivity, adMessageBean);
    }

    /**
     * Runs from the failed-init schedule and repeats the whole initMaxSdk set-up, including the
     * banner config and ids.
     */
    private static void retryInit(AppActivity appActivity) {
        AdManager.initMaxSdk(appActivity);
    }

    /**
     * Gives OpenWrap the app's store URL. If the URL cannot be built, the info is still applied
     * without it.
     */
    public static void setOpenWrapApp() {
        POBApplicationInfo applicationInfo = new POBApplicationInfo();
        try {
            applicationInfo.setStoreURL(new URL("https://play.google.com/store/apps/details?id=com.mathbrain.sudoku"));
        } catch (MalformedURLException e) {
        }

        OpenWrapSDK.setApplicationInfo(applicationInfo);
    }

    /**
     * Under bx2603/bx2605 it decides which banner is visible. With the bidding banner allowed, a
     * loaded normal banner hides the bidding one and otherwise the bidding one is shown. When the
     * strategy turns bidding off, the bidding banner is hidden or destroyed. Other tests leave
     * banners as they are.
     */
    private static void updateBiddingBanner() {
        AdManager.logDebug("#isInvokeBiddingRequest abtest=" + abTest + ",isLoadBiddingBanner=" + biddingBannerLoaded + ",isNormBannerShow="+normalBannerShown);
        if (("bx2603".equals(abTest) || "bx2605".equals(abTest))) {
            if (biddingBannerLoaded) {
                if (AdStrategyManager.isShowBiddingBanner(abTest)) {
                    if (normalBannerShown) {
                        if (AdFacade.BiddingBanner.getVisibility() == View.VISIBLE) {
                            AdFacade.BiddingBanner.setVisibility(View.GONE);
                        }
                        AdFacade.BiddingBanner.hide(currentActivity);
                        if (AdFacade.NormalBanner.getVisibility() != View.VISIBLE) {
                            AdFacade.NormalBanner.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (AdFacade.NormalBanner.getVisibility() == View.VISIBLE) {
                            AdFacade.NormalBanner.setVisibility(View.GONE);
                        }
                        if (AdFacade.BiddingBanner.getVisibility() != View.VISIBLE) {
                            AdFacade.BiddingBanner.setVisibility(View.VISIBLE);
                        }
                        AdFacade.BiddingBanner.show(currentActivity);
                    }
                } else {
                    // Cleared so later calls take the destroy branch once the strategy no longer
                    // allows bidding banners.
                    biddingBannerLoaded = false;
                    if (!normalBannerShown) {
                        AdFacade.BiddingBanner.hide(currentActivity);
                        if (AdFacade.BiddingBanner.getVisibility() == View.VISIBLE) {
                            AdFacade.BiddingBanner.setVisibility(View.GONE);
                        }
                    } else {
                        AdFacade.BiddingBanner.destroy(currentActivity);
                        if (AdFacade.NormalBanner.getVisibility() != View.VISIBLE) {
                            AdFacade.NormalBanner.setVisibility(View.VISIBLE);
                        }
                        AdFacade.NormalBanner.show(currentActivity);
                    }
                }

            } else {
                AdFacade.BiddingBanner.destroy(currentActivity);
            }
        }

    }

    /**
     * Hides the normal banner, and also the bidding banner when the strategy allows it. It runs on
     * the UI thread from hideBanner.
     */
    private static void closeBanner() {
        AdManager.logDebug("closeBanner-------close--"+AdFacade.NormalBanner.getVisibility());
        if (AdFacade.NormalBanner.getVisibility() == View.VISIBLE) {
            AdFacade.NormalBanner.setVisibility(View.GONE);
        }
        if (currentActivity != null) {
            AdFacade.NormalBanner.hide(currentActivity);
        }
        if (AdStrategyManager.isShowBiddingBanner(abTest)) {
            AdManager.logDebug("closeBanner-------bidding close--"+AdFacade.BiddingBanner.getVisibility());
            if (AdFacade.BiddingBanner.getVisibility() == View.VISIBLE) {
                AdFacade.BiddingBanner.setVisibility(View.GONE);
            }
            if (currentActivity != null) {
                AdFacade.BiddingBanner.hide(currentActivity);
            }
        }
    }

    /**
     * Makes the normal banner visible if it was gone. The bidding banner is made visible only when
     * the normal banner is still gone and has not loaded, and show is called on it whenever the
     * strategy allows it.
     */
    private static void showBannerView() {
        AdManager.logDebug("VisibleBanner-------show--"+AdFacade.NormalBanner.getVisibility());
        if (AdFacade.NormalBanner.getVisibility() == View.GONE) {
            AdFacade.NormalBanner.setVisibility(View.VISIBLE);
            if (currentActivity != null) {
                AdFacade.NormalBanner.show(currentActivity);
            }
        }
        if (AdStrategyManager.isShowBiddingBanner(abTest)) {
            AdManager.logDebug("VisibleBanner-------isShowBiddingBanner--"+AdFacade.BiddingBanner.getVisibility());
            if (AdFacade.BiddingBanner.getVisibility() == View.GONE && !normalBannerShown) {
                if (AdFacade.NormalBanner.getVisibility() == View.GONE) {
                    AdFacade.BiddingBanner.setVisibility(View.VISIBLE);
                }
            }
            if (currentActivity != null) {
                AdFacade.BiddingBanner.show(currentActivity);
            }
        }

    }

    /**
     * The 15 s fallback start. Exceptions are caught so a failed start does not break the pool
     * task.
     */
    private static void initOnce(AppActivity appActivity) {
        try {
            // This compareAndSet shares adsStarted with onSuccess, so only the first caller starts
            // ads.
            if (adsStarted.compareAndSet(false, true)) {
                initAdsAsync(appActivity);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Picks the interstitial loader for the current abTest, checking the tests in a fixed order,
     * so the first matching test wins. Tests not matched by any branch use the bidding/normal
     * choice at the end.
     */
    private static void loadInterstitial(boolean isReloadInter) {
        if (AbTestChecker.isInOrderTest(abTest)) {
            // Only a fresh in-order load resets the retry count. Retries pass true and keep
            // counting toward the cap of three.
            if (!isReloadInter) {
                interRetryCount = 0;
            }
            loadBiddingInterstitial();
        } else if (AbTestChecker.isVictoriousTest(abTest)) {
            logDebug("interVictoriousTimes = " + interVictoriousTimes);
            // Once one unit has served three times in a row, the "Two" source is loaded alongside
            // the other two.
            if (interVictoriousTimes == 3) {
                AdLoader.loadInterstitialOne(currentActivity);
                AdLoader.loadInterstitialOrn(currentActivity);
                AdLoader.loadInterstitialTwo(currentActivity);
            } else {
                AdLoader.loadInterstitialOne(currentActivity);
                AdLoader.loadInterstitialOrn(currentActivity);
            }
        } else if (AbTestChecker.isNetworkLoaderTest(abTest)) {
            logDebug("isNetworkAbTest = " + abTest);
            AdLoaderV1.loadInterByNetwork(currentActivity);
        } else if (AbTestChecker.isNetworkLoaderV2Test(abTest)) {
            logDebug("isNetworkAbTest = " + abTest);
            AdLoaderV2.loadInterByNetwork(currentActivity);
        } else if (AbTestChecker.isInterstitialControllerTest(abTest) || AbTestChecker.isInterstitialControllerAltTest(abTest)) {
            // The controller and bidding-interstitial tests call a method named showInterstitial
            // here, from the load path.
            InterstitialController.showInterstitial(currentActivity);
        } else if (AbTestChecker.isBiddingInterstitialTest(abTest)) {
            BiddingInterstitial.showInterstitial(currentActivity);
        } else if (AbTestChecker.isWaterfallTest(abTest)) {
            AdLoaderV3.loadInterstitial(currentActivity);
        } else if (AbTestChecker.isWaterfallV2Test(abTest)) {
            AdLoaderV4.loadInterstitial(currentActivity);
        } else if (AbTestChecker.isTieredLoaderTest(abTest)) {
            AdLoaderV5.loadInterstitial(currentActivity, abTest);
        } else if (AbTestChecker.isTieredLoaderV2Test(abTest)) {
            AdLoaderV6.loadInterstitial(currentActivity, abTest);
        } else {
            // Bidding goes first while bidding-first mode has not yet loaded, for the bidding-only
            // test, or while parallel mode has not yet served the bidding unit. Otherwise the
            // normal unit loads.
            boolean biddingFirst = AbTestChecker.isBiddingFirstInterTest(abTest) && biddingInterLoadPending;
            boolean parallelBiddingFirst = AbTestChecker.isParallelLoadTest(abTest) && biddingInterFirst;

            if (biddingFirst || AbTestChecker.isBiddingInterTest(abTest)
                    || parallelBiddingFirst) {
                loadBiddingInterstitial();
            } else {
                startLoadInterstitial();
            }
        }
    }

    /**
     * Rewarded counterpart of loadInterstitial, with the same test order minus the controller and
     * bidding-interstitial tests.
     */
    private static void loadReward(boolean isReloadReward) {
        if (AbTestChecker.isInOrderTest(abTest)) {
            if (!isReloadReward) {
                rewardRetryCount = 0;
            }
            loadBiddingReward();
        } else if (AbTestChecker.isVictoriousTest(abTest)) {
            logDebug("rewardVictoriousTimes = " + rewardVictoriousTimes);
            if (rewardVictoriousTimes == 3) {
                AdLoader.loadRewardOne(currentActivity);
                AdLoader.loadRewardOrn(currentActivity);
                AdLoader.loadRewardTwo(currentActivity);
            } else {
                AdLoader.loadRewardOne(currentActivity);
                AdLoader.loadRewardOrn(currentActivity);
            }
        } else if (AbTestChecker.isNetworkLoaderTest(abTest)) {
            AdLoaderV1.loadRewardByNetwork(currentActivity);
        } else if (AbTestChecker.isNetworkLoaderV2Test(abTest)) {
            AdLoaderV2.loadRewardByNetwork(currentActivity);
        } else if (AbTestChecker.isTieredLoaderTest(abTest)) {
            AdLoaderV5.loadReward(currentActivity, abTest);
        } else if (AbTestChecker.isTieredLoaderV2Test(abTest)) {
            AdLoaderV6.loadReward(currentActivity, abTest);
        } else {
            // Bidding is used while bidding-first mode has no bidding load yet, for the
            // bidding-only test, or while parallel mode has not yet served the bidding unit.
            if ((AbTestChecker.isBiddingFirstRewardTest(abTest) && rewardNotLoaded)
                    || AbTestChecker.isBiddingRewardTest(abTest)
                    || (AbTestChecker.isParallelLoadTest(abTest) && biddingRewardFirst)) {
                loadBiddingReward();
            } else {
                startLoadReward();
            }
        }
    }

    /**
     * SDK init is called before targeting, so targeting can read the country code from the SDK.
     * User properties are sent last, once keywords are built.
     */
    private static void initAll(AppActivity appActivity) {
        initMaxSdk(appActivity);
        applyAdTargeting(appActivity);
        reportUserProperties();

    }

    /**
     * Asks MainApplication to finish its other activities. Any exception, including a null
     * activity or a failed cast, is printed rather than thrown.
     */
    private static void finishOtherActivities() {
        try {

            MainApplication mainApplication = (MainApplication) (currentActivity.getApplication());

            mainApplication.finishOtherActivities();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delayed AppsFlyer start. Without an activity it does nothing, and the flag stays false.
     */
    private static void startAppsFlyerTask() {

        try {
            if (currentActivity != null) {
                AppsFlyerLib.getInstance().start(currentActivity);
                appsFlyerStarted.set(true);
            }

            AdManager.logDebug("startAFSDKTimerTask---app != null -app状态---------" + (currentActivity != null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 2 s after the normal interstitial request under the delayed-floor test, and loads the
     * floor unit only if the normal unit has not loaded.
     */
    private static void loadFloorInterstitialIfNeeded() {
        if (!normalInterLoaded) {
            loadFloorInterstitial();
        }
    }

    /**
     * Rewarded twin of loadFloorInterstitialIfNeeded.
     */
    private static void loadFloorRewardIfNeeded() {
        if (!normalRewardLoaded) {
            loadFloorReward();
        }
    }

    /**
     * Public interstitial-load entry. retry true keeps the in-order retry count and false resets
     * it.
     */
    public static void loadInterstitialAd(final boolean retry) {
        // The flag is raised even when the guard below blocks the load, so retryPendingLoads can
        // repeat it after SDK init.
        insertLoadPending.compareAndSet(false, true);
        if (adEnabled && interstitialEnabled && currentActivity != null) {
            ThreadPoolUtils.getInstance().execute(() -> loadInterstitial(retry));
        }
    }
}
