/*
 * Keeps one process-wide MAX interstitial ad and loads it with guards against duplicate, in-flight
 * and repeatedly unfilled requests. It shows the ad for a scene and reports each lifecycle step to
 * several analytics sinks. loadAd stores the caller's config, listeners and A/B plan, picks the ad
 * unit from the config text, creates or reuses the MaxInterstitialAd with this object as its load
 * and revenue listener, starts a 65-second timeout and begins loading. The SDK callbacks clear the
 * loading state, pass an AdConfig built from the MaxAd to the stored listeners and queue retries
 * on failure. showWithSceneId shows a ready ad or reports why it could not. All of this shares the
 * singleton's fields, and retries and the timeout run through one main-thread Handler.
 */
package adlistener;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.zaldetec.juggle.common.utils.DeviceInfo;
import com.zaldetec.juggle.common.utils.DeviceUtils;
import com.zaldetec.juggle.common.utils.SessionInfo;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;

import app.ads.config.AdConfig;
import ad.max.bridge.AdLoadRetryHelper;
import ad.max.bridge.MaxAdBridge;
import norlera.NorleRa;
import ad.price.PriceCorridor;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the load/display listener and the revenue listener of the MAX ad it owns, so every
 * SDK callback lands on the fields below.
 */
public class MaxInterstitialManager implements MaxAdListener, MaxAdRevenueListener {
    private static final String TAG = "e";
    // 基础属性
    private MaxInterstitialAd interstitialAd;
    /**
     * Bound to the main looper, so queued retries and the load timeout run on the main thread
     * whatever thread built the singleton.
     */
    private Handler mainHandler;
    private String adUnitId;
    /**
     * The activity from the last loadAd or showWithSceneId call; queued retries reuse it, and the
     * revenue callback uses it to read the SDK country code.
     */
    public Activity activity = null;
    // 重试逻辑
    private int retryCount = 0;

    /**
     * Counts consecutive load failures with error code 204. Any other failure, and any successful
     * load, resets it to 0.
     */
    private int noFillCount = 0; // 无填充计数
    /**
     * Set when the third consecutive 204 arrives. loadAd refuses requests for 30 minutes after it.
     * At 0 the elapsed time is the whole epoch time, so nothing is blocked.
     */
    private long lastNoFillTime = 0; // 上次无填充时间
    /**
     * Non-null only while a retry is queued on mainHandler; loadAd and the not-ready show path
     * remove it.
     */
    private Runnable retryRunnable = null;

    /**
     * The pending 65-second timeout, or null when none is queued.
     */
    private Runnable timeoutRunnable = null;

    /**
     * True from the start of a load until onAdLoaded, onAdLoadFailed or the timeout; while true,
     * loadAd refuses new requests.
     */
    Boolean isLoading = false;
    /**
     * Load start time, reset to 0 when a load ends; the not-ready show report uses it for elapsed
     * loading time.
     */
    long loadStartTime = 0;
    /**
     * Set on every started load and never cleared; the "default" show report measures from it.
     */
    long requestStartTime = 0;
    /**
     * Set by reportShowStart and cleared by reportShowEnd after the close report.
     */
    long showStartTime = 0;
    long loadingTime = 0;

    /**
     * Counts consecutive load failures whose message contains the ms.applovin.com host; sent with
     * every SDK load-fail report.
     */
    private int applovinErrorCount = 0; // applovin服务器错误计数
    /**
     * Counts show attempts made while no ad was ready and no load was running; it is never reset
     * in this class.
     */
    int defaultCount = 0;
    /**
     * Copies of the persisted "s_ad_actionnum" and "s_ad_readynum" counters, updated only for
     * bxplan10 plans.
     */
    int actionNum = 0;
    int readyNum = 0;

    public int maxRetries = 9999;
    /**
     * A/B plan read from preferences on each loadAd; it stays "n" until the first load.
     */
    public String planId = "n";
    public String sceneId = "default";
    /**
     * Network of the last MaxAd passed to buildAdInfo; the show reports send it.
     */
    String networkName = "";

    // 监听器
    private AdEventListener loadListener;
    private app.ads.listener.AdEventListener revenueListener;
    private AdLifecycleListener adListener;
    /**
     * Config from the last loadAd or showWithSceneId call. Its rewardConfig.options text, hint and
     * checked values drive ad unit choice and ad rebuilding.
     */
    public AdConfig adInfo;

    /**
     * The AdConfig most recently built by buildAdInfo; getEcpmValue reads it.
     */
    AdConfig currentAdInfo;

    /**
     * Splits the config's options text on commas and takes the piece MaxAdBridge.splitAndPick
     * returns for index 2. It stores that piece as both the config tag and the current adUnitId.
     */
    private void prepareAdUnit(AdConfig adInfo, String operation) {
        adInfo.tag = adUnitId = MaxAdBridge.splitAndPick(adInfo.rewardConfig.options.text, ",", 2);
    }

    // 懒加载单例
    private static class InstanceHolder {
        /**
         * Class initialization of the holder runs once, on the first getInstance call, so only one
         * manager is ever built.
         */
        private static MaxInterstitialManager instance = new MaxInterstitialManager();
    }


    public static MaxInterstitialManager getInstance() {
        return MaxInterstitialManager.InstanceHolder.instance;

    }

    // 构造方法
    private MaxInterstitialManager() {
        // 确保Looper已准备好
        if (!DeviceUtils.isMainThread() && Looper.myLooper() == null) {
            // A non-main thread without a looper gets one prepared before the handler is made.
            Looper.prepare();
        }
        // Uses the main looper rather than the current one, so posted work never depends on the
        // constructing thread's looper running.
        mainHandler = new Handler(Looper.getMainLooper());

    }


    // 辅助方法：检查单元ID是否变化
    private boolean isAdUnitChanged() {
        // Only for plans in MaxAdBridge's Bx23 group. It reports a change when no ad exists, the
        // ad has an empty unit id, or that id differs from adUnitId. Other plans always get false,
        // so only the checked flag forces a rebuild.
        if (MaxAdBridge.getInstance().isBx23Group(planId)) {
            return interstitialAd == null ||
                    TextUtils.isEmpty(interstitialAd.getAdUnitId()) ||
                    !interstitialAd.getAdUnitId().equals(this.adUnitId);

        }
        return false;

    }

    /**
     * Adds the shared version, type, message and plan fields to the caller's object and sends
     * "s_ad_load_fail_test". Load rejections, SDK failures and the timeout all use it. A
     * JSONException is printed and dropped.
     */
    private void reportLoadFail(JSONObject jsonObject, String msg) {
        try {
            jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put("s_ad_msg", msg);
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // A success clears every failure and retry counter and the stored error message, so a
        // later no-fill run starts again from zero.
        isLoading = false;
        loadStartTime = 0;
        retryCount = 0;
        applovinErrorCount = 0;
        lastErrorMessage = "";
        noFillCount = 0;
        // Without this the pending 65-second timeout would later report a failure for a load that
        // succeeded.
        cancelTimeoutTimer();
        // buildAdInfo also replaces currentAdInfo and networkName, which getEcpmValue and the show
        // reports read.
        AdConfig info = buildAdInfo(ad);
        // On entry, loadingTime holds the request start timestamp set in loadAd; this line
        // turns it into elapsed milliseconds, which the show report later sends. Example: start
        // 1000, now 3500 gives 2500.
        loadingTime = System.currentTimeMillis() - loadingTime;
        if (loadListener != null) {
            // Adds the "adunit3" marker to MaxAdBridge.initUnitIds, and only when a load listener
            // is set.
            MaxAdBridge.initUnitIds.add("adunit3");

            loadListener.onAdLoaded(info);
        }

        if (null != revenueListener) {
            revenueListener.onAdReady(info);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            SessionInfo.attachSessionId(jsonObject);

            GlDataManager.thinking.eventTracking("s_ad_load_success", jsonObject);

            // Runs inside the try, so it is skipped if any earlier put throws.
            reportLoadEndSuccess(ad);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {

        isLoading = false;
        loadStartTime = 0;
        // 204 is the MAX no-fill code. Example: 204, 204, 204 brings the count to 3, while 204
        // then any other code resets it to 0.
        if (error.getCode() == 204) {
            noFillCount++;
        } else {
            noFillCount = 0;
        }

        cancelTimeoutTimer();
        // The caller hears of the failure before any analytics work or retry scheduling.
        if (loadListener != null) {
            loadListener.onAdError(adUnitId, error.getMessage());

        }

        if (error.getMessage().contains("ms.applovin.com")) {
            applovinErrorCount++;
        } else {
            applovinErrorCount = 0;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_ad_load_fail_num_test", String.valueOf(applovinErrorCount));
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            // The message is stored in lastErrorMessage as well; the "default" show report sends
            // it later.
            reportLoadFail(jsonObject, lastErrorMessage = error.getMessage());

            reportLoadEndFailure(error);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After the third consecutive no-fill nothing is queued. The timestamp starts the
        // 30-minute refusal that loadAd enforces.
        if (noFillCount >= 3) {
            retryCount = 0;
            lastNoFillTime = System.currentTimeMillis();
        } else {
            // Any other failure is retried after a growing wait; loadAd and onAdLoaded drop the
            // queued retry.
            retryCount++;
            // The runnable clears the field before calling loadAd, so loadAd does not treat it as
            // a pending retry. It replays the last stored activity, config and listeners.
            retryRunnable = () -> {
                retryRunnable = null;
                loadAd(activity, adInfo, loadListener, revenueListener);
            };
            // The delay comes from AdLoadRetryHelper for the current retryCount and runs on the
            // main looper.
            mainHandler.postDelayed(retryRunnable, AdLoadRetryHelper.getRetryDelayMillis(retryCount));
        }
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // Builds info from the closing ad, notifies the lifecycle listener, then sends the
        // show-end report with the time on screen.
        AdConfig info = buildAdInfo(ad);
        if (adListener != null) {
            adListener.onAdClosed(info);
        }
        reportShowEnd();
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // Forwards the SDK message to the lifecycle listener, then reports "s_ad_show_fail" with
        // the scene id. JSON errors are dropped silently here.
        AdConfig info = buildAdInfo(ad);
        if (adListener != null) {
            adListener.onAdFailed(info, error.getMessage());
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_msg", error.getMessage());
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_ad_sceneid", sceneId);
            SessionInfo.attachSessionId(jsonObject);
            NorleRa.putSceneId(jsonObject);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", jsonObject);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        // Notifies the lifecycle listener and reports "s_ad_show_success" with the ad's network,
        // unit and creative ids.
        AdConfig info = buildAdInfo(ad);
        if (adListener != null) {
            adListener.onAdShown(info);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_ad_sceneid", sceneId);
            NorleRa.putSceneId(jsonObject);
            GlDataManager.thinking.eventTracking("s_ad_show_success", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        // Notifies the lifecycle listener, sends "s_ad_click" with the same ad fields, then sends
        // the click report through reportClick.
        AdConfig info = buildAdInfo(ad);
        if (adListener != null) {
            adListener.onAdClicked(info);
        }


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_ad_sceneid", sceneId);
            SessionInfo.attachSessionId(jsonObject);
            NorleRa.putSceneId(jsonObject);

            GlDataManager.thinking.eventTracking("s_ad_click", jsonObject);
            reportClick(ad);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For a click on an AdMob-served ad with a non-null hint, the hint replaces the options
        // text. The next prepareAdUnit in loadAd or showWithSceneId then picks the ad unit from
        // the hint text.
        if (ad.getNetworkName().contains("AdMob")) {
            if (null != adInfo.rewardConfig.options.hint) {
                adInfo.rewardConfig.options.text = adInfo.rewardConfig.options.hint;
            }
        }
    }

    /**
     * Scales the last built bidPrice by 1000, so a revenue of 0.002 gives 2.0. It returns 0 before
     * any AdConfig has been built.
     */
    public double getEcpmValue() {
        if (currentAdInfo == null) {
            return 0;
        }
        return currentAdInfo.bidPrice * 1000;
    }

    /**
     * Each call makes a fresh AdConfig and stores it as currentAdInfo, so any callback, even a
     * click, replaces what getEcpmValue reads. A null ad (the not-ready show path) gets only the
     * type and the current adUnitId as tag.
     */
    public AdConfig buildAdInfo(MaxAd ad) {
        AdConfig info = currentAdInfo = new AdConfig();
        info.adType = AdConfig.AdType.interstitialAd;
        if (null != ad) {
            info.tag = ad.getAdUnitId();
            info.scene = ad.getNetworkName();
            networkName = ad.getNetworkName();
            info.extraData = ad.getNetworkPlacement();
            // A revenue of -1 is left out, so bidPrice and revenue keep whatever AdConfig starts
            // with.
            if (ad.getRevenue() != -1) {
                info.bidPrice = ad.getRevenue();
                info.revenue = ad.getRevenue();
            }


            info.adUnitId = ad.getAdUnitId();
            info.networkName = ad.getNetworkName();
            info.placementId = ad.getCreativeId();
        } else {
            info.tag = adUnitId;
        }
        return info;
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        // Builds info and passes it to the revenue listener before any analytics work, so that
        // call does not depend on the tracking below.
        AdConfig info = buildAdInfo(ad);
        if (null != revenueListener) {
            revenueListener.onAdRevenuePaid(info);
        }

        // Stores this ad's revenue as the last interstitial price only while the price corridor is
        // enabled for interstitials.
        if (PriceCorridor.getInstance().isInterstitialEnable()) {
            PriceCorridor.getInstance().saveInterstitialLastPrice(ad.getRevenue());
        }


        try {
            // "EN" is sent when no activity is stored; otherwise the SDK configuration's country
            // code is used.
            String country = "EN";
            if (null != activity) {
                country = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
            }
            // This return leaves the whole method, so an ad with revenue -1 also skips the
            // Firebase block below.
            if (ad.getRevenue() == -1) return;
            GlDataManager.thinking.adRevenue("appLovin_sdk_ad_revenue", ad.getRevenue(), country, ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getNetworkPlacement(), ad.getCreativeId(), ad.getAdReviewCreativeId());


            reportImpressionRevenue(ad);

            Map<String, String> dict = new HashMap<>();
            dict.put("country", country);
            // The payload is the per-impression revenue times 1000, so a revenue of 0.0025 is sent
            // as "2.5".
            dict.put("ecpm_payload", String.valueOf(ad.getRevenue() * 1000));
            dict.put("ad_plan", "max");
            GlDataManager.appsflyer.adRevenue(
                    dict,
                    ad.getNetworkName(),
                    ad.getRevenue()
            );

        } catch (Exception exception) {
        }
        try {
            // Revenue events go to Firebase only for installs younger than 90 days, as counted by
            // SharedPrefsHelper.
            if (SharedPrefsHelper.getInstance().getInstallDays() < 90) {
                double revenue = ad.getRevenue();

                // BigDecimal keeps the sum of the new revenue and the cached string from gaining
                // extra rounding error before it turns back into a double.
                BigDecimal revenueDecimal = new BigDecimal(revenue);
                String cachedRevenue = SharedPrefsHelper.getInstance().getString("J_Revenue_Cache", "0.0");
                BigDecimal cachedDecimal = new BigDecimal(cachedRevenue);

                BigDecimal totalDecimal = revenueDecimal.add(cachedDecimal);

                revenue = totalDecimal.doubleValue();
                // Amounts below 0.01 are held back and accumulated. Example: cache 0.004 plus
                // revenue 0.007 gives 0.011, so the events fire with value 0.011 and the cache
                // resets to "0.0".
                if (revenue >= 0.01) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_platform", "appLovin");
                    bundle.putString("ad_source", ad.getNetworkName());
                    bundle.putString("ad_format", ad.getFormat().getDisplayName());
                    bundle.putString("ad_unit_name", ad.getAdUnitId());
                    bundle.putDouble("value", revenue);
                    bundle.putString("currency", "USD");
                    GlDataManager.firebase.eventTracking("ad_impression", bundle);
                    GlDataManager.firebase.eventTracking("Total_Ads_Revenue_001", bundle);
                    SharedPrefsHelper.getInstance().putString("J_Revenue_Cache", "0.0");
                } else {
                    SharedPrefsHelper.getInstance().putString("J_Revenue_Cache", String.valueOf(revenue));
                }
                // For installs under 7 days, each impression also sends "ad_impression_all" with
                // its own revenue, not the accumulated amount.
                if (SharedPrefsHelper.getInstance().getInstallDays() < 7) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_platform", "appLovin");
                    bundle.putString("ad_source", ad.getNetworkName());
                    bundle.putString("ad_format", ad.getFormat().getDisplayName());
                    bundle.putString("ad_unit_name", ad.getAdUnitId());
                    bundle.putDouble("value", ad.getRevenue());
                    bundle.putString("currency", "USD");

                    GlDataManager.firebase.eventTracking("ad_impression_all", bundle);
                }
            }
        } catch (Exception exception) {

        }
    }


    /**
     * Sends a load-end event with status 0, the current adUnitId, the stored keywords or "n", and
     * the request latency. The waterfall latency is -1 when the error has no waterfall.
     */
    private void reportLoadEndFailure(MaxError error) {
        JSONObject jsonObject = new JSONObject();
        try {
            List<String> words = SharedPrefsHelper.getInstance().getKeywords();

            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jsonObject.put(PeDataSDKEvent.HS_AD_KEYWORD, words == null ? "n" : words.toString());
            jsonObject.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, error.getRequestLatencyMillis());
            jsonObject.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, error.getWaterfall() == null ? -1 : error.getWaterfall().getLatencyMillis());
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, jsonObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same event as the failure case with status 1, except that the unit id and latencies come
     * from the loaded ad.
     */
    private void reportLoadEndSuccess(MaxAd ad) {
        JSONObject jsonObject = new JSONObject();
        try {
            List<String> words = SharedPrefsHelper.getInstance().getKeywords();
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.HS_AD_KEYWORD, words == null ? "n" : words.toString());
            jsonObject.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, ad.getRequestLatencyMillis());
            jsonObject.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, ad.getWaterfall() == null ? -1 : ad.getWaterfall().getLatencyMillis());
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, jsonObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Duration is now minus showStartTime. Network and placement come from the caller's adInfo,
     * not from the closing ad, and showStartTime is cleared only after a successful send.
     */
    private void reportShowEnd() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - showStartTime);
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.scene);
            jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.extraData);
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            jsonObject.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, jsonObject);

            showStartTime = 0;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * HS_AD_IS_READY is 1 only for the exact string "ready", so "load_default" is sent as 0.
     */
    private void reportShowReady(String ready) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.extraData);
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            jsonObject.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(ready) ? 1 : 0);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, jsonObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * The start time is stored before the event is built, so reportShowEnd can measure the display
     * time even if this send fails.
     */
    private void reportShowStart() {
        showStartTime = System.currentTimeMillis();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.extraData);
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, jsonObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Sends the click event with the clicked ad's network, placement and unit plus the current
     * scene id.
     */
    private void reportClick(MaxAd ad) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, jsonObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Sends per-impression revenue in USD with the ad's network, placement and unit; only
     * onAdRevenuePaid calls it, after its -1 check.
     */
    private void reportImpressionRevenue(MaxAd ad) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
            jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            jsonObject.put(PeDataSDKEvent.HS_AD_VALUE, ad.getRevenue());
            jsonObject.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, jsonObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Holds the message of the most recent SDK load failure until a successful load clears it.
     */
    private String lastErrorMessage = "";

    /**
     * Reads scene and extra data from adInfo. If adInfo is null, the NullPointerException is
     * caught by the broad catch and printed, and nothing is sent.
     */
    public void reportLoadStart() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.scene);
            jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.extraData);
            jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, jsonObject);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends the retryCount as it stands before loadAd resets it, then chains the load-start
     * report. Only a JSONException is caught here.
     */
    public void reportRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_ad_retry_num", retryCount);
            SessionInfo.attachSessionId(jsonObject);
            GlDataManager.thinking.eventTracking("s_ad_request_test", jsonObject);
            reportLoadStart();
        } catch (JSONException ignored) {
            // ignored
        }
    }

    /**
     * The order matters: it stores the arguments, refreshes the plan, picks the unit, runs three
     * refusal checks, clears any pending retry, creates or rebuilds the ad, and only then starts a
     * load. Early returns never replace loadListener, so an in-flight load keeps reporting to the
     * earlier listener.
     */
    public void loadAd(Activity activity, AdConfig config, AdEventListener listener, app.ads.listener.AdEventListener revenueListener) {
        this.adInfo = config;
        this.activity = activity;
        this.revenueListener = revenueListener;

        // Refreshed on every call, so a changed A/B assignment affects unit checks and show-time
        // plan logic from the next load on.
        this.planId = SharedPrefsHelper.getInstance().getAbTest();

        // The unit is picked before the checks, so every refusal report carries the unit id for
        // this call.
        prepareAdUnit(adInfo, "load");

        // 前置检查
        if (isAdReady()) {
            if (listener != null) {
                listener.onAdLoaded(adInfo);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportLoadFail(jsonObject, "jsdk=10011 max interstitial ad is ready, not to reload");
            return;
        }

        // A second call during a load gets error 10031, and the running load is left untouched.
        if (isLoading) {
            String msg = "jsdk=10031 max interstitial ad is loading, this call to load is invalid";
            if (listener != null) {
                listener.onAdError(adUnitId, msg);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportLoadFail(jsonObject, msg);
            return;
        }

        // 重试逻辑检查
        if (System.currentTimeMillis() - lastNoFillTime < TimeUnit.MINUTES.toMillis(30) || noFillCount >= 3) {
            String msg = "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!";
            if (listener != null) {
                listener.onAdError(adUnitId, msg);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportLoadFail(jsonObject, msg);

            noFillCount = 0;
            return;
        }

        // An explicit load replaces any queued retry, so the two never run together.
        if (retryRunnable != null) {
            mainHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
            retryCount = 0;
        }

        // 创建广告实例
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
            adInfo.rewardConfig.options.checked = false;
        } else if (adInfo.rewardConfig.options.checked || isAdUnitChanged()) {
            interstitialAd.destroy();
            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
            adInfo.rewardConfig.options.checked = false;
        }

        // 初始化广告
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);

        // 开始加载
        this.loadListener = listener;
        isLoading = true;
        loadStartTime = System.currentTimeMillis();
        requestStartTime = System.currentTimeMillis();
        loadingTime = System.currentTimeMillis();
        // The request report runs before the reset below, so it still carries the retry number
        // that led to this load.
        reportRequest();
        // The timeout starts before loadAd is called, so a load that never calls back is still
        // ended after 65 seconds.
        startTimeoutTimer();
        retryCount = 0;
        // A started load clears the no-fill block, so a stale timestamp cannot refuse the next
        // call.
        lastNoFillTime = 0;

        interstitialAd.loadAd();

    }

    /**
     * Reports false when no ad has been created yet; otherwise it asks the SDK.
     */
    public Boolean isAdReady() {
        return interstitialAd != null ? interstitialAd.isReady() : false;
    }

    /**
     * Stores the arguments, re-picks the unit from the config and records the scene. It then shows
     * a ready ad and logs "s_ad_show_action" as ready, or reports the not-ready state through the
     * failure callback. Bxplan10 plans also count attempts and ready shows here.
     */
    public void showWithSceneId(final String sceneId,
                                final Activity activity,
                                final AdConfig config,
                                final AdLifecycleListener callback,
                                app.ads.listener.AdEventListener listener
    ) {
        this.activity = activity;
        this.adInfo = config;

        this.adListener = callback;

        this.revenueListener = listener;

        prepareAdUnit(adInfo, "showWithSceneID");

        this.sceneId = sceneId;

        // 展示逻辑
        if (this.planId.contains("bxplan10")) {
            if (MaxInterstitialAdManager.getInstance().isAdReady() || MaxInterstitialController.getInstance().isAdReady())
                return;
            actionNum = SharedPrefsHelper.getInstance().getInt("s_ad_actionnum", 0);
            actionNum = actionNum + 1;
            SharedPrefsHelper.getInstance().putInt("s_ad_actionnum", actionNum);
        }
        // The ready branch ends with a return, so the bxplan10a/b counter checks at the end run
        // only after a not-ready attempt.
        if (interstitialAd != null && interstitialAd.isReady()) {
            if (this.planId.contains("bxplan10")) {
                readyNum = SharedPrefsHelper.getInstance().getInt("s_ad_readynum", 0);
                readyNum = readyNum + 1;
                SharedPrefsHelper.getInstance().putInt("s_ad_readynum", readyNum);
            }
            // The listeners are set again before showing, so display, click, hide and revenue
            // callbacks reach this object.
            interstitialAd.setListener(this);
            interstitialAd.setRevenueListener(this);
            interstitialAd.showAd();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                jsonObject.put("s_ad_sceneid", this.sceneId);
                jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
                jsonObject.put("s_ad_plan", "s_ad_plan_max");
                jsonObject.put("s_ad_ready", "ready");
                jsonObject.put("s_net_work", this.networkName);
                // A price range such as "5>1" is split on ">", which gives high price "5" and low
                // price "1"; text without ">" or with one part adds neither field.
                if (MaxAdBridge.getInstance().isAbEligibleA(this.planId)) {
                    String text = MaxAdBridge.getInstance().getPriceRangeText();
                    if (StringUtils.isNotEmpty(text) && text.contains(">")) {
                        String[] result = text.split(">");
                        if (result.length > 1) {
                            jsonObject.put("s_ad_lowprice", result[1]);
                            jsonObject.put("s_ad_highprice", result[0]);
                        }
                    }
                }

                // Holds the elapsed time of the last successful load, as computed in onAdLoaded.
                jsonObject.put("s_ad_loadingtime", loadingTime);
                SharedPrefsHelper.getInstance().setNetworkState(DeviceInfo.getNetworkType(activity));
                jsonObject.put("s_network_state", SharedPrefsHelper.getInstance().getNetworkState());
                jsonObject.put("s_ad_loadplan", "plan2");
                jsonObject.put("s_ad_userway", SharedPrefsHelper.getInstance().getString("s_ad_numway", "n"));
                SessionInfo.attachSessionId(jsonObject);
                NorleRa.putShowTimes(jsonObject, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                NorleRa.putSceneId(jsonObject);
                GlDataManager.thinking.eventTracking("s_ad_show_action", jsonObject);
                GlDataManager.datatester.eventTracking("s_ad_show_action", jsonObject);
                reportShowReady("ready");
                reportShowStart();
            } catch (JSONException ignored) {
                // ignored
            }
            return;
        } else {
            // 无缓存处理
            if (retryRunnable != null) {
                mainHandler.removeCallbacks(retryRunnable);
                retryRunnable = null;
            }
            if (adListener != null) {
                // A null ad gives an AdConfig with only the type and current unit id, since there
                // is no MaxAd to copy from.
                adListener.onAdFailed(buildAdInfo(null), "max interstitial ad not ready!");
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
                jsonObject.put("s_ad_sceneid", sceneId);
                SharedPrefsHelper.getInstance().setNetworkState(DeviceInfo.getNetworkType(activity));
                jsonObject.put("s_network_state", SharedPrefsHelper.getInstance().getNetworkState());
                // When a load is running, the report gives the time since that load started.
                // Otherwise it gives the time since the last request, with the last error and the
                // default counter.
                if (isLoading) {
                    jsonObject.put("s_ad_ready", "loading");
                    jsonObject.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    jsonObject.put("s_ad_ready", "default");
                    // The count is sent only once it passes 3; the fourth such attempt sends 4.
                    defaultCount++;
                    if (defaultCount > 3) {
                        jsonObject.put("s_ad_default", defaultCount);
                    }

                    jsonObject.put("s_ad_loadingtime", System.currentTimeMillis() - requestStartTime);
                    jsonObject.put("s_ad_msg", lastErrorMessage);
                    jsonObject.put("s_ad_loadplan", "plan2");
                }
                jsonObject.put("s_ad_plan", "s_ad_plan_max");
                jsonObject.put("s_net_work", this.networkName);
                jsonObject.put("s_ad_userway", SharedPrefsHelper.getInstance().getString("s_ad_numway", "n"));

                SessionInfo.attachSessionId(jsonObject);
                NorleRa.putShowTimes(jsonObject, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                NorleRa.putSceneId(jsonObject);
                GlDataManager.thinking.eventTracking("s_ad_show_action", jsonObject);
                GlDataManager.datatester.eventTracking("s_ad_show_action", jsonObject);
                // The ready report is sent as 0 and the show-start time is still set, though
                // nothing is displayed.
                reportShowReady("load_default");
                reportShowStart();
            } catch (JSONException ignored) {

            }
        }

        // For bxplan10a, at the fifth counted attempt, fewer than 3 ready shows sets the numway
        // preference to "s_ad1005_A". Both persisted counters are then reset.
        if (this.planId.equals("bxplan10a")) {
            if (actionNum == 5) {
                if (readyNum < 3) {
                    SharedPrefsHelper.getInstance().putString("s_ad_numway", "s_ad1005_A");

                }
                SharedPrefsHelper.getInstance().putInt("s_ad_actionnum", 0);
                SharedPrefsHelper.getInstance().putInt("s_ad_readynum", 0);
            }
        }
        // For bxplan10b, at the tenth attempt, 7 or more ready shows sets numway back to "n", and
        // both counters are reset.
        if (this.planId.equals("bxplan10b")) {
            if (actionNum == 10) {
                if (readyNum >= 7) {
                    SharedPrefsHelper.getInstance().putString("s_ad_numway", "n");
                }
                SharedPrefsHelper.getInstance().putInt("s_ad_actionnum", 0);
                SharedPrefsHelper.getInstance().putInt("s_ad_readynum", 0);
            }
        }

    }

    /**
     * Any earlier timer is cancelled first, so at most one timeout is ever pending.
     */
    public void startTimeoutTimer() {
        cancelTimeoutTimer();
        long timeoutMillis = TimeUnit.SECONDS.toMillis(65);
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {

                // The runnable removes and clears itself, so a later cancelTimeoutTimer finds
                // nothing to remove.
                mainHandler.removeCallbacks(timeoutRunnable);
                timeoutRunnable = null;
                String msg = "jsdk=10041 max request timeout!!! time is 65s";

                // The listener hears the timeout and the loading flag is cleared so the next
                // loadAd is not refused. The SDK load is not stopped, so its callback may still
                // arrive later.
                if (loadListener != null) {
                    loadListener.onAdError(adUnitId, msg);
                }
                isLoading = false;
                loadStartTime = 0;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (Exception ignored) {

                }
                reportLoadFail(jsonObject, msg);
            }
        };

        mainHandler.postDelayed(timeoutRunnable, timeoutMillis);
    }

    /**
     * Removes the pending timeout, if any; it does nothing when no timer is queued.
     */
    public void cancelTimeoutTimer() {
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }
}
