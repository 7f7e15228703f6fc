/*
 * Drives one AppLovin MAX interstitial ad unit and reports nearly every step to analytics. load()
 * picks the ad unit from the AdConfig and turns away duplicate, overlapping and throttled
 * requests. It then creates or reuses the MaxInterstitialAd and starts a request; MAX answers
 * through the MaxAdListener and MaxAdRevenueListener methods implemented here. Those answers
 * update shared state: isLoading, noFillCount, retryCount, and the timeout and retry Runnables
 * posted on the main-thread Handler. A failure queues another load(). showWithSceneId() shows a
 * ready ad or reports a failure to the AdLifecycleListener, and revenue events go to the revenue
 * callback, the price corridor, several GlDataManager trackers and a revenue cache kept in
 * SharedPrefsHelper.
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
import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.common.utils.DeviceUtils;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.SessionInfo;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;

import app.ads.config.AdConfig;
import norlera.NorleRa;
import ad.max.bridge.AdLoadRetryHelper;
import ad.max.bridge.MaxAdBridge;
import ad.price.PriceCorridor;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxInterstitialController implements MaxAdListener, MaxAdRevenueListener {

    private static final String TAG = "a";

    /**
     * Set by bindAdUnitId on each load() and showWithSceneId() call; used to build the
     * MaxInterstitialAd and in reports and error callbacks.
     */
    private String adUnitId;

    /**
     * Last activity passed to load() or showWithSceneId(); used to create the ad object, read the
     * SDK country code and read the network type.
     */
    public Activity activity = null;

    // no fill ads limit control parameters
    private int noFillCount = 0;
    /**
     * Set when the third consecutive no-fill arrives; load() refuses requests for 30 minutes after
     * it and clears it when a request really starts.
     */
    private long lastNoFillTime = 0;

    // listeners for ad display callbacks
    private AdLifecycleListener listener; // lifecycle callback
    /**
     * Set by both load() and showWithSceneId(); receives onAdReady after each successful load and
     * onAdRevenuePaid for each revenue event.
     */
    private app.ads.listener.AdEventListener revenueCallback; // load and revenue callback

    /**
     * Replaced only when load() gets past its early-return checks; the rejected paths report to
     * the callback passed in that call instead.
     */
    private adlistener.AdEventListener loadCallback;// 加载设置的广告回调
    public AdConfig adInfo;// 当前公共广告信息对象
    /**
     * Rebuilt from scratch by buildAdInfo on each ad callback; getEcpm reads its bidPrice.
     */
    AdConfig currentAdInfo;// 当前公共广告信息对象，由AD回调时构造

    /**
     * Posted on mainHandler by onAdLoadFailed; cleared when it runs, when load() starts a new
     * request and when a show finds no ad ready.
     */
    private Runnable retryTask = null;// 排队的加载重试任务 (queued load retry)
    /**
     * Non-null only while a request is in flight; startLoadTimeout sets it and cancelLoadTimeout
     * or the task itself clears it.
     */
    private Runnable loadTimeoutTask = null;// 请求超时任务

    private MaxInterstitialAd interstitialAd;

    /**
     * True from the moment load() starts a request until onAdLoaded, onAdLoadFailed or the
     * 65-second timeout; while true, load() rejects new calls with code 10031.
     */
    Boolean isLoading = false;// 当前是否正在加载

    // control variable for PeDataSDKEvent reporting: Ad Load and Show latency
    long loadStartTime = 0;
    /**
     * Unlike loadStartTime it is not cleared when a load ends, so the not-ready show report can
     * measure the time since the last request.
     */
    long requestStartTime = 0;
    /**
     * Stamped by trackShowStart and read, then zeroed, by trackShowEnd when the ad is hidden.
     */
    long showStartTime = 0;

    /**
     * Holds the request start timestamp until onAdLoaded turns it into a duration in milliseconds.
     */
    long loadLatency = 0;
    /**
     * Message of the last load failure, cleared on success; sent with the not-ready show report.
     */
    String lastErrorMessage = "";

    // consecutive load failures whose message mentions ms.applovin.com
    private int applovinFailCount = 0;

    // Automatic Display Control
    boolean lowRateEnabled = false;
    /**
     * Passed to AdLoadRetryHelper to pick the delay before a retry and sent as s_ad_retry_num with
     * the request report.
     */
    private int retryCount = 0;
    /**
     * Counts shows that found no ad and no load running; from the fourth such show on, the count
     * itself is added to the report.
     */
    int defaultCount = 0;// default counts
    /**
     * In-memory copies of the bxplan10 counters that are persisted under s_ad_actionnum and
     * s_ad_readynum.
     */
    int actionCount = 0;
    int readyCount = 0;
    public int loadPriority = 9999;
    public String abTestPlan = "n";
    int placeholderCount=0;
    /**
     * Ceiling and floor prices handed to applyExtraParams before the ad object existed; load()
     * applies them once when it creates the object.
     */
    private boolean hasPendingPrices;
    private double pendingCeilingPrice;
    private double pendingFloorPrice;
    /**
     * Bound to the main looper, so the timeout and retry Runnables run on the main thread whatever
     * thread called load().
     */
    private Handler mainHandler;

    /**
     * Scene passed to the last showWithSceneId() call; attached to click, display and show
     * reports.
     */
    public String sceneId = "default" ;
    /**
     * Network of the last ad seen by buildAdInfo; empty until a MAX callback carries an ad.
     */
    String networkName = "";


    /**
     * Arms a 65-second watchdog for the request just started; calling it again replaces the
     * previous one, so only one timeout is pending. When it fires it stands in for a load failure:
     * the load callback gets error 10041, isLoading and loadStartTime are cleared so the next
     * load() is accepted, and a load-fail event is reported. It leaves noFillCount alone and
     * queues no retry.
     */
    public void startLoadTimeout() {
        cancelLoadTimeout();  // 先清除已有任务

        // 设置新的超时任务（65秒）
        long timeoutMillis = TimeUnit.SECONDS.toMillis(65);

         loadTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // 请求超时，执行回调
                mainHandler.removeCallbacks(loadTimeoutTask);
                loadTimeoutTask = null;  // 清除任务

                String errorMsg = "jsdk=10041 max request timeout!!! time is 65s";

                if (loadCallback != null) {
                    loadCallback.onAdError(adUnitId, errorMsg);
                }

                // 设置广告加载状态为false
                isLoading = false;
                loadStartTime = 0;

                JSONObject dataReportJson = new JSONObject();
                try {
                    dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (Exception e) {
                }
                // 错误事件上报
                trackLoadFail(dataReportJson, "jsdk=10041 max request timeout!!! time is 65s");
            }
        };

        // Posted on the main-looper handler, so the timeout body runs on the main thread.
        mainHandler.postDelayed(loadTimeoutTask, timeoutMillis);
    }

    // 取消请求超时任务
    public void cancelLoadTimeout() {
        // Called when MAX reports success or failure, so a late watchdog cannot report a timeout
        // for a request that already finished.
        if (loadTimeoutTask != null) {
            mainHandler.removeCallbacks(loadTimeoutTask);
            loadTimeoutTask = null;
        }
    }


    ///////////////////////////公共方法

    private MaxInterstitialController() {
        // Gives a background calling thread a Looper if it has none; the Handler itself is always
        // built on the main looper.
        if (!DeviceUtils.isMainThread() && Looper.myLooper() == null) {
            Looper.prepare();
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * The holder class is initialised on the first getInstance() call, and JVM class
     * initialisation makes that single creation happen once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static MaxInterstitialController instance = new MaxInterstitialController();
    }

    public static MaxInterstitialController getInstance() {
        return MaxInterstitialController.InstanceHolder.instance;
    }

    /**
     * Converts the per-impression revenue of the last ad seen by buildAdInfo into revenue per
     * thousand, e.g. 0.0025 becomes 2.5; returns 0 before any callback has run.
     */
    public double getEcpm() {
        if (currentAdInfo == null) return 0;
        return currentAdInfo.bidPrice * 1000;
    }

    /**
     * Each call replaces currentAdInfo with a fresh AdConfig, so getEcpm follows the latest
     * callback. The network name goes into scene, the placement into extraData and the creative id
     * into placementId. A revenue of -1 leaves bidPrice and revenue at whatever a new AdConfig
     * holds. With a null ad only the tag is filled, with the current adUnitId; that is what the
     * not-ready show path hands to onAdFailed.
     */
    public AdConfig buildAdInfo(MaxAd ad) {
        AdConfig info = new AdConfig();
        this.currentAdInfo = info;
        currentAdInfo.adType = AdConfig.AdType.interstitialAd;
        if (ad != null) {
            currentAdInfo.tag = ad.getAdUnitId();
            currentAdInfo.scene = ad.getNetworkName();
            // Kept separately because the show reports and trackShowStart read it without an ad at
            // hand.
            networkName = ad.getNetworkName();
            currentAdInfo.extraData = ad.getNetworkPlacement();
            if (ad.getRevenue() != -1) {
                currentAdInfo.bidPrice = ad.getRevenue();
                currentAdInfo.revenue = ad.getRevenue();
            }
            currentAdInfo.adUnitId = ad.getAdUnitId();
            currentAdInfo.networkName = ad.getNetworkName();
            currentAdInfo.placementId = ad.getCreativeId();
        } else {
            currentAdInfo.tag = adUnitId;

        }
        return currentAdInfo;
    }

    /**
     * False until load() has created the ad object.
     */
    public Boolean isAdReady() {
        if (interstitialAd != null) {
            return interstitialAd.isReady();
        }
        return false;
    }

    /**
     * Checks run in this order. An ad that is already ready is reported as loaded and logged with
     * code 10011, with no new request. A load in progress is rejected with 10031, and an active
     * no-fill cooldown is rejected with 10021. Only past these checks does the call store
     * loadCallback, create or reuse the ad object, set isLoading and start the request.
     */
    public void load(Activity activity, AdConfig data, adlistener.AdEventListener loadCallback, app.ads.listener.AdEventListener revenueCallback) {
        this.adInfo = data;
        this.activity = activity;
        this.revenueCallback = revenueCallback;
        // Read before bindAdUnitId and the A/B group checks below, which all depend on it.
        abTestPlan = SharedPrefsHelper.getInstance().getAbTest();
        // Must run before any use of adUnitId below; it overwrites data.tag as well.
        bindAdUnitId(data, "load");

        if (isAdReady()) {
            // 回调
            if (loadCallback != null) {
                // Uses the callback passed to this call, not the stored one; loadLatency is left
                // untouched so a later show still reports the earlier load time.
                loadCallback.onAdLoaded(this.adInfo);
            }
            JSONObject dataReportJson = new JSONObject();
            try {
                dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //防止重复加载 10011是自己编写的错误码
            trackLoadFail(dataReportJson, "jsdk=10011 max interstitial ad is ready, not to reload");
            return;
        }

        if (isLoading) {
            String errorMsg = "jsdk=10031 max interstitial ad is loading, this call to load is invalid";

            // Notify Upon Failure
            if (loadCallback != null) {
                loadCallback.onAdError(adUnitId, errorMsg);
            }



            JSONObject dataReportJson = new JSONObject();
            try {
                dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackLoadFail(dataReportJson, errorMsg);
            return;
        }


        // Blocks while under 30 minutes have passed since lastNoFillTime, or when three no-fills
        // have piled up. lastNoFillTime is 0 until the third consecutive no-fill, so the time test
        // alone lets calls through before that. Example: the third no-fill at t=0 sets
        // lastNoFillTime. A call at t=20 min is refused and noFillCount drops to 0. A call at t=31
        // min passes, and the request path clears lastNoFillTime.
        if ((System.currentTimeMillis() - lastNoFillTime < 30 * 60 * 1000) || noFillCount >= 3) {
            String errorMsg = "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!";
            // Directly return the load failure callback
            if (loadCallback != null) {
                loadCallback.onAdError(adUnitId, errorMsg);
            }


            JSONObject dataReportJson = new JSONObject();
            try {
                dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackLoadFail(dataReportJson, errorMsg);
            // The counter is cleared on refusal, so for the rest of the window only the timestamp
            // keeps blocking.
            noFillCount = 0;  // reset
            return;
        }

        // First load: the ad object is built for the current adUnitId, and the price corridor is
        // applied only when shouldUseCachedPrice allows it.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
            if (shouldUseCachedPrice()) {
                PriceCorridor.getInstance().applyInterstitialCorridorIfEnabled(interstitialAd);
            }
            // 对象创建前缓存的价格，在这里补设
            if (MaxAdBridge.getInstance().isBx27Group(abTestPlan)) {
                if (hasPendingPrices) {
                    applyExtraParams(pendingCeilingPrice, pendingFloorPrice);
                    hasPendingPrices = false;
                    pendingCeilingPrice = 0;
                    pendingFloorPrice = 0;
                }
            }
            // 已按当前广告位创建，清除重建标记
            this.adInfo.rewardConfig.options.needRecreate = false;
        } else { // Case 2: If Max ad objectt already exists
            // Rebuild when the config asks for it or, in the bx23 group, when the ad unit id
            // changed. The old object is destroyed before it is replaced, and pending prices are
            // not applied on this path.
            if (this.adInfo.rewardConfig.options.needRecreate || shouldRecreateAd()) { // If you need to change ad unit id
                interstitialAd.destroy();
                interstitialAd = new MaxInterstitialAd(adUnitId, activity);

                this.adInfo.rewardConfig.options.needRecreate = false;
                if (shouldUseCachedPrice()) {
                    // new create
                    PriceCorridor.getInstance().applyInterstitialCorridorIfEnabled(interstitialAd);
                }
            } else {
                // If no need to create a new ad object
                if (shouldUseCachedPrice() && PriceCorridor.getInstance().isInterstitialEnable()) {
                    // Apply corridor settings
                    PriceCorridor.getInstance().setInterstitialCorridor(interstitialAd);
                }
            }
        }


        // Set the listener
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);

        // Stored only now, so the rejected calls above leave the previous callback in place for
        // the request still running.
        this.loadCallback = loadCallback;
        isLoading = true;

        // record starting time
        loadStartTime = System.currentTimeMillis(); // record starting time
        // Recorded for the not-ready show report, which keeps measuring from here after the load
        // ends.
        requestStartTime = System.currentTimeMillis();

        // Start stamp only; onAdLoaded subtracts it to get the load duration.
        loadLatency = System.currentTimeMillis();
        // Reporting
        trackRequest();

        // A queued load retry is dropped before a new request starts.
        if (this.retryTask != null) {
            mainHandler.removeCallbacks(this.retryTask);
            this.retryTask = null;
            retryCount = 0;
        }

        // Must follow the early-return checks; a rejected call must not restart the watchdog of
        // the request that is still running.
        startLoadTimeout();


        // Reset before each request, so onAdLoadFailed sees 0 and raises it to 1 before asking for
        // the delay.
        retryCount = 0;
        // Clearing the timestamp ends any cooldown once a request really goes out.
        lastNoFillTime = 0;  // reset

        // 加载广告
        // Start loading the ad
        interstitialAd.loadAd();

    }

    ///////////////////////////实现接口

    /**
     * Called when the interstitial ad is clicked.
     */
    @Override
    public void onAdClicked(MaxAd ad) {
        // buildAdInfo also refreshes networkName and currentAdInfo for the reports.
        AdConfig info = buildAdInfo(ad);

        if (listener != null)
            listener.onAdClicked(info);

        JSONObject dataReportJson = new JSONObject();
        try {
            dataReportJson.put("s_moudle_version", "11.6.5.7_df3ce64");
            dataReportJson.put("s_ad_plan", "s_ad_plan_max");

            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
            dataReportJson.put("s_ad_plan", "s_ad_plan_max");
            dataReportJson.put("s_ad_sceneid", sceneId);
            SessionInfo.attachSessionId(dataReportJson);
            NorleRa.putSceneId(dataReportJson);


            GlDataManager.thinking.eventTracking("s_ad_click", dataReportJson);

            // Collect PeDataSDKEvent HS_AD_CLICK
            trackClick(ad);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * This method will be called if an interstitial ad failed to display.
     */
    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // The listener gets MAX's own error message; only the s_ad_show_fail event is sent, with
        // no session event for show end.
        AdConfig info = buildAdInfo(ad);
        // notify listener
        if (listener != null)
            listener.onAdFailed(info, error.getMessage());

        JSONObject dataReportJson = new JSONObject();
        try {
            dataReportJson.put("s_moudle_version", "11.6.5.7_df3ce64");

            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
            dataReportJson.put("s_ad_msg", error.getMessage());
            dataReportJson.put("s_ad_plan", "s_ad_plan_max");
            dataReportJson.put("s_ad_sceneid", sceneId);

            SessionInfo.attachSessionId(dataReportJson);
            NorleRa.putSceneId(dataReportJson);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", dataReportJson);
        } catch (JSONException e) {
        }
    }

    /**
     * This method will be called when an interstitial ad is displayed.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {
        // trackShowStart already stamped showStartTime when showAd was called, so this callback
        // only notifies and reports s_ad_show_success.
        AdConfig info = buildAdInfo(ad);

        if (listener != null)
            listener.onAdShown(info);


        JSONObject dataReportJson = new JSONObject();
        try {
            dataReportJson.put("s_moudle_version", "11.6.5.7_df3ce64");

            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());

            dataReportJson.put("s_ad_plan", "s_ad_plan_max");
            dataReportJson.put("s_ad_sceneid", sceneId);

            NorleRa.putSceneId(dataReportJson);
            GlDataManager.thinking.eventTracking("s_ad_show_success", dataReportJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * This method is invoked when an interstitial ad has disappeared from the screen.
     */
    @Override
    public void onAdHidden(MaxAd ad) {
        // trackShowEnd measures from the showStartTime stamped by the show call that put this ad
        // on screen.
        AdConfig info = buildAdInfo(ad);

        if (listener != null)
            listener.onAdClosed(info);

        // Collecting PeDataSDKEvent PeDataSDKEvent.HS_AD_SHOW_END
        trackShowEnd();
    }

    /**
     * This method is invoked when an ad fails to load.
     */
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Loading state is cleared first so the retry task's load() is not rejected as already
        // loading.
        isLoading = false;
        loadStartTime = 0;
        // Code 204 is the no-fill case that counts toward the three-strike cooldown; any other
        // error breaks the streak. Example: 204, 204, then 500 leaves noFillCount at 0, while
        // three 204s in a row reach 3.
        if (error.getCode() == 204) {
            noFillCount++;
        } else {
            noFillCount = 0;  // reset
        }

        // The request has ended, so its watchdog must not fire a second failure.
        cancelLoadTimeout();
        if (this.loadCallback != null) {
            this.loadCallback.onAdError(adUnitId, error.getMessage());
        }

        // Counts consecutive failures whose message mentions ms.applovin.com; any other failure or
        // a successful load resets it. It is sent as a string in the load-fail report.
        if (error.getMessage().contains("ms.applovin.com")) {
            applovinFailCount++;
        } else {
            applovinFailCount = 0; //reset
        }
        JSONObject dataReportJson = new JSONObject();
        try {
            dataReportJson.put("s_ad_load_fail_num_test", String.valueOf(applovinFailCount));
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            // Kept for the not-ready show report, which sends it as s_ad_msg.
            lastErrorMessage = error.getMessage();
            // Collecting PeDataSDKEvent PeDataSDKEvent.HS_AD_LOAD_END with request and waterfall latency
            trackLoadFail(dataReportJson, lastErrorMessage);
            trackLoadEnd(error);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // At the third no-fill no retry is queued; the 30-minute cooldown starts and retryCount is
        // cleared.
        if (noFillCount >= 3) {
            retryCount = 0;
            lastNoFillTime = System.currentTimeMillis();
        } else {
            // Any other failure is retried after a growing wait (retryTask is the queued
            // retry); load() and onAdLoaded drop it.
            retryCount++;
            // Reads the activity, adInfo, loadCallback and revenueCallback fields when it runs, so
            // it uses whatever the latest call left there. It clears retryTask first so load()
            // does not cancel it as a pending retry.
            retryTask = () -> {
                retryTask = null;
                load(activity, adInfo, loadCallback, revenueCallback);
            };
            // The delay comes from AdLoadRetryHelper for the current retryCount.
            mainHandler.postDelayed(retryTask, AdLoadRetryHelper.getRetryDelayMillis(retryCount));
        }

    }

    /**
     * This method is called when an ad has been successfully loaded.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {

        // set state
        isLoading = false;
        // A success clears all failure counters, so the no-fill streak and the ms.applovin.com
        // streak start over.
        loadStartTime = 0;
        retryCount = 0;
        applovinFailCount = 0;
        lastErrorMessage = "";
        noFillCount = 0;  // 加载成功，重置noFillCount

        // The request has ended, so the 65-second watchdog is cancelled before any callback runs.
        cancelLoadTimeout();
        AdConfig info = buildAdInfo(ad);


        // Turns the start stamp into a duration: a request started at t=1000 ms and loaded at
        // t=3500 ms gives 2500.
        loadLatency = System.currentTimeMillis() - loadLatency;
        // Callback onLoaded provided by the MAX
        if (this.loadCallback != null) {
            // Added to the shared MaxAdBridge list before the callback; showWithSceneId later
            // reads the list's first entry and removes adunit1 from it.
            MaxAdBridge.initUnitIds.add("adunit2");
            this.loadCallback.onAdLoaded(info);
        }

        // The revenue callback is told the ad is ready even when no load callback was given.
        if (this.revenueCallback != null) {
            this.revenueCallback.onAdReady(info);
        }
        JSONObject dataReportJson = new JSONObject();
        try {
            dataReportJson.put("s_moudle_version", "11.6.5.7_df3ce64");

            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
            dataReportJson.put("s_ad_plan", "s_ad_plan_max");

            SessionInfo.attachSessionId(dataReportJson);
            GlDataManager.thinking.eventTracking("s_ad_load_success", dataReportJson);


            // Inside the try, so a JSONException while filling the success report also skips this
            // event.
            trackLoadSuccess(ad);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***************************
     * Ad revenue callback
     ***************************/
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Ad revenue
        AdConfig info = buildAdInfo(ad);

        // Forwarded before any reporting, so the callback sees every revenue event, including a -1
        // revenue.
        if (this.revenueCallback != null) {
            this.revenueCallback.onAdRevenuePaid(info);

        }

        // Adjust Pricing Corridor
        if (PriceCorridor.getInstance().isInterstitialEnable()) {// Record the latest interstitial advertising revenue
            // The last interstitial revenue is stored only while the corridor is enabled.
            PriceCorridor.getInstance().saveInterstitialLastPrice(ad.getRevenue());
        }

        // Thinking data revenue reporting
        try {
            // Falls back to EN when no activity has been seen yet.
            String country = "EN";
            if (activity != null) {
                country = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
            }

            // Prevent negative value values
            if (ad.getRevenue() == -1) return;
            GlDataManager.thinking.adRevenue("appLovin_sdk_ad_revenue", ad.getRevenue(), country, ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getNetworkPlacement(), ad.getCreativeId(), ad.getAdReviewCreativeId());
            //Report Advertising PeDataSDKEvent and Create PeDataSDKEvent: HS_AD_IMPRESSION_REVENUE
            trackImpressionRevenue(ad);
            //adRevenue to AppsFlyer
            Map<String, String> additionalParameters = new HashMap<>();
            additionalParameters.put("country", country);
            // Revenue per thousand impressions, e.g. 0.002 is sent as 2.0.
            additionalParameters.put("ecpm_payload", String.valueOf(ad.getRevenue() * 1000));
            additionalParameters.put("ad_plan", "max");
            // Any exception here is swallowed, skipping only the rest of this block; the
            // accumulated reporting below still runs.
            GlDataManager.appsflyer.adRevenue(additionalParameters, ad.getNetworkName(), ad.getRevenue());

        } catch (Exception e) {
        }

        // 安装90天内向firebase上报收入
        try {
            // Only during the first 90 install days; after that nothing below is sent or cached.
            if (SharedPrefsHelper.getInstance().getInstallDays() < 90) {
                double currentRevenue = ad.getRevenue();
                // new BigDecimal(double) keeps the double's exact binary value; the cached string
                // is parsed back the same way, and the sum is stored as its doubleValue.
                BigDecimal currentRevenueDecimal = new BigDecimal(currentRevenue);
                String cache_revenue_str = SharedPrefsHelper.getInstance().getString("J_Revenue_Cache", "0.0");
                BigDecimal cacheRevenue = new BigDecimal(cache_revenue_str);
                BigDecimal totalRevenue = currentRevenueDecimal.add(cacheRevenue);

                //先上报第一个
                if (totalRevenue.doubleValue() >= 0.01) {
                    Bundle params = new Bundle();
                    //需要事件变量包括：广告平台，广告变现渠道，广告格式，广告单元 ID，累计的预估收益（缓存加本次），币种（一般是USD）
                    params.putString("ad_platform", "appLovin");
                    params.putString("ad_source", ad.getNetworkName());
                    params.putString("ad_format", ad.getFormat().getDisplayName());
                    params.putString("ad_unit_name", ad.getAdUnitId());
                    params.putDouble("value", totalRevenue.doubleValue());
                    params.putString("currency", "USD");

                    GlDataManager.firebase.eventTracking("ad_impression", params);//ad revenue
                    GlDataManager.firebase.eventTracking("Total_Ads_Revenue_001", params);//total revenue

                    //上报后重置缓存
                    SharedPrefsHelper.getInstance().putString("J_Revenue_Cache", "0.0");
                } else {// below 0.01, keep accumulating in the cache
                    SharedPrefsHelper.getInstance().putString("J_Revenue_Cache", String.valueOf(totalRevenue.doubleValue()));
                }

                // 安装7天内全量上报
                if (SharedPrefsHelper.getInstance().getInstallDays() < 7) {
                    // During the first 7 days each impression is also sent on its own, besides the
                    // batched total above.
                    Bundle params = new Bundle();
                    //需要事件变量包括：广告平台，广告变现渠道，广告格式，广告单元 ID，单次广告获得的预估收益的数值，币种（一般是USD）
                    params.putString("ad_platform", "appLovin");
                    params.putString("ad_source", ad.getNetworkName());
                    params.putString("ad_format", ad.getFormat().getDisplayName());
                    params.putString("ad_unit_name", ad.getAdUnitId());
                    params.putDouble("value", currentRevenue);
                    params.putString("currency", "USD");
                    GlDataManager.firebase.eventTracking("ad_impression_all", params);//ad revenue
                }
            }
        } catch (Exception e) {
        }
    }


    ///////////////////////////上报相关方法

    /**
     * 广告加载开始
     */
    public void trackLoadStart() {
        // Reads scene and extraData from the config passed to load(), not from an ad; called from
        // trackRequest after load() has set adInfo.
        JSONObject dataReportJson = new JSONObject();
        try {
            dataReportJson.put("s_moudle_version", "11.6.5.7_df3ce64");
            dataReportJson.put("s_ad_plan", "s_ad_plan_max");
            dataReportJson.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.scene);//广告渠道
            dataReportJson.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.extraData);//广告平台
            dataReportJson.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            dataReportJson.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, dataReportJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载失败上报
    private void trackLoadFail(JSONObject dataReportJson, String msg) {
        // Adds the shared fields to the caller's JSON, which carries at least the ad unit, and
        // sends s_ad_load_fail_test. Real failures, the timeout and the load() rejections all use
        // it.
        try {
            dataReportJson.put("s_moudle_version", "11.6.5.7_df3ce64");
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put("s_ad_msg", msg);
            dataReportJson.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", dataReportJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 点击上报
    private void trackClick(MaxAd ad) {
        // Sends the click event with the ad's own network, placement and unit; sceneId comes from
        // the last show call.
        JSONObject dataReportJson = new JSONObject();
        try {
            dataReportJson.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
            dataReportJson.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
            dataReportJson.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            dataReportJson.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, dataReportJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 展示收入上报
    private void trackImpressionRevenue(MaxAd ad) {
        // Only reached when revenue is not -1, because of the early return in onAdRevenuePaid.
        JSONObject dataReportJson = new JSONObject();
        try {
            dataReportJson.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
            dataReportJson.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
            dataReportJson.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            dataReportJson.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            dataReportJson.put(PeDataSDKEvent.HS_AD_VALUE, ad.getRevenue());
            dataReportJson.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, dataReportJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //上报完成
    private void trackLoadEnd(MaxError error) {
        // Status 0 marks a failed load; latencies come from the MaxError, with -1 when there is no
        // waterfall, and keywords are sent as n when none are stored.
        JSONObject dataReportJson = new JSONObject();
        try {
            List<String> keywords = SharedPrefsHelper.getInstance().getKeywords();
            dataReportJson.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            dataReportJson.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            dataReportJson.put(PeDataSDKEvent.HS_AD_KEYWORD, keywords == null ? "n" : keywords.toString());
            dataReportJson.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, error.getRequestLatencyMillis());
            dataReportJson.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, error.getWaterfall() == null ? -1 : error.getWaterfall().getLatencyMillis());
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, dataReportJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//上报完成
    private void trackLoadSuccess(MaxAd ad) {
        // Sends the same event name as trackLoadEnd with status 1, so both outcomes land in one
        // series split by status.
        JSONObject dataReportJson = new JSONObject();
        try {
            List<String> keywords = SharedPrefsHelper.getInstance().getKeywords();
            dataReportJson.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            dataReportJson.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            dataReportJson.put(PeDataSDKEvent.HS_AD_KEYWORD, keywords == null ? "n" : keywords.toString());
            dataReportJson.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, ad.getRequestLatencyMillis());
            dataReportJson.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, ad.getWaterfall() == null ? -1 : ad.getWaterfall().getLatencyMillis());
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, dataReportJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 展示结束上报

    private void trackShowEnd() {
        JSONObject dataReportJson = new JSONObject();
        try {
            // Example: a show stamped at t=10000 ms and hidden at t=25000 ms reports 15000.
            long showDuration = System.currentTimeMillis() - showStartTime;
            dataReportJson.put(PeDataSDKEvent.HS_AD_SHOW_TIME, showDuration);
            dataReportJson.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.scene);
            dataReportJson.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.extraData);
            dataReportJson.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            dataReportJson.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            dataReportJson.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, dataReportJson);

            // Zeroed after sending so the stamp of one show is not reused by the next report.
            showStartTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 上报展示时广告是否已ready
    private void trackShowReady(String state) {
        JSONObject dataReportJson = new JSONObject();
        try {
            dataReportJson.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            dataReportJson.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.extraData);
            dataReportJson.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            dataReportJson.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            // Only the exact string ready counts as 1; the not-ready path passes any other text
            // and gets 0.
            dataReportJson.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(state) ? 1 : 0); // 从状态字符串推断isReady
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, dataReportJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trackShowStart() {
        // Stamped before the report is built; it runs on both show paths, so showStartTime is set
        // even when nothing was shown.
        showStartTime = System.currentTimeMillis();
        JSONObject dataReportJson = new JSONObject();
        try {
            dataReportJson.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            dataReportJson.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.extraData);
            dataReportJson.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            dataReportJson.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, dataReportJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////////////////////

    public void showWithSceneId(String sceneId, Activity activity, AdConfig data, AdLifecycleListener listener, app.ads.listener.AdEventListener revenueCallback) {
        // Stores the caller's activity, config and listeners for the callbacks that follow, so
        // click, display and hide events reach the listener from the latest show call.
        this.activity = activity;
        this.adInfo = data;
        this.listener = listener;
        this.revenueCallback = revenueCallback;
        bindAdUnitId(data, "showWithSceneID");   // Binding Advertising Units ID

        this.sceneId = sceneId;
        // bxplan10 plans count every show call, ready or not, for the numway switch below.
        if (this.abTestPlan.contains("bxplan10")) {
            // In the bxplan10 plans every show call is counted, ready or not, and the running
            // total is persisted so it survives restarts.
            actionCount = SharedPrefsHelper.getInstance().getInt("s_ad_actionnum", 0) + 1;
            SharedPrefsHelper.getInstance().putInt("s_ad_actionnum", actionCount);
        }

        // If the interstitial ad exists and can be displayed
        if (interstitialAd != null && interstitialAd.isReady()) {

            // Ready shows are counted too; the not-ready branch compares this in-memory value
            // against its thresholds.
            if (this.abTestPlan.contains("bxplan10")) {
                readyCount = SharedPrefsHelper.getInstance().getInt("s_ad_readynum", 0) + 1;//自加报数据
                SharedPrefsHelper.getInstance().putInt("s_ad_readynum", this.readyCount);
            }

            // reset listeners to current
            interstitialAd.setListener(this);
            interstitialAd.setRevenueListener(this);

            // Show interstitial ad
            interstitialAd.showAd();

            JSONObject dataReportJson = new JSONObject();
            try {
                dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                dataReportJson.put("s_ad_sceneid", sceneId);
                dataReportJson.put("s_moudle_version", "11.6.5.7_df3ce64");
                dataReportJson.put("s_ad_plan", "s_ad_plan_max");
                dataReportJson.put("s_ad_ready", "ready");
                dataReportJson.put("s_net_work", networkName);

                // In this group the price range text is expected as high>low; example 0.8>0.3
                // sends s_ad_highprice 0.8 and s_ad_lowprice 0.3. Text without > or with nothing
                // after it adds neither field.
                if (MaxAdBridge.getInstance().isAbEligibleA(this.abTestPlan)) {
                    String comparePricesResult = MaxAdBridge.getInstance().getPriceRangeText();
                    if (StringUtils.isNotEmpty(comparePricesResult) && comparePricesResult.contains(">")) {

                        String[] parts = comparePricesResult.split(">");

                        if (parts.length > 1) {

                            dataReportJson.put("s_ad_lowprice", parts[1]);
                            dataReportJson.put("s_ad_highprice", parts[0]);

                            try {
                                // When the shared list holds more than one entry and its first
                                // entry is not adunit2, the report marks adunit1 as the one to
                                // show and adunit2 as the higher one. An exception here is
                                // reported as an s_bx_monitor event.
                                if (MaxAdBridge.initUnitIds.size() > 1 && !StringUtils.isEqual(MaxAdBridge.initUnitIds.get(0), "adunit2")) {//展示的时候出错说明是adunit1展示得出的
                                    dataReportJson.put("s_ad_should_show", "adunit1");
                                    dataReportJson.put("s_ad_high_show", "adunit2");
                                }
                            } catch (Exception e) {//监控，展示不是adunit2的话
                                JsonBuilder jsonBuilder = new JsonBuilder();
                                jsonBuilder.putString("s_abtest", this.abTestPlan);
                                jsonBuilder.putString("s_monitor_type", "adunit2_error");
                                GlDataManager.thinking.eventTracking("s_bx_monitor", jsonBuilder.getJson());
                            }
                        }
                    }

                    try {
                        // Removed on each ready show in this group; an exception is reported as an
                        // s_bx_monitor event.
                        MaxAdBridge.initUnitIds.remove("adunit1");
                    } catch (Exception e) {//监控，移除adunit1出错
                        JsonBuilder jsonBuilder = new JsonBuilder();
                        jsonBuilder.putString("s_abtest", this.abTestPlan);
                        jsonBuilder.putString("s_monitor_type", "adunit1_error");
                        GlDataManager.thinking.eventTracking("s_bx_monitor", jsonBuilder.getJson());
                    }
                }

                // Here loadLatency is the finished load duration, because load() returns before
                // overwriting it while an ad is ready.
                dataReportJson.put("s_ad_loadingtime", loadLatency);// 记录好广告加载过程的耗时，收好show了再上报
                // The network type is refreshed in prefs and then read back for the report.
                SharedPrefsHelper.getInstance().setNetworkState(DeviceInfo.getNetworkType(activity));
                dataReportJson.put("s_network_state", SharedPrefsHelper.getInstance().getNetworkState());
                dataReportJson.put("s_ad_loadnum", "plan1");
                dataReportJson.put("s_ad_userway", SharedPrefsHelper.getInstance().getString("s_ad_numway", "n"));
                SessionInfo.attachSessionId(dataReportJson);
                NorleRa.putShowTimes(dataReportJson, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                NorleRa.putSceneId(dataReportJson);

                GlDataManager.thinking.eventTracking("s_ad_show_action", dataReportJson);
                // The same payload goes to both the thinking and datatester trackers.
                GlDataManager.datatester.eventTracking("s_ad_show_action", dataReportJson);

                // 在展示后再上报start
                trackShowReady("ready");
                trackShowStart();

            } catch (JSONException e) {

            }
        } else { // If the ad is not ready and cannot be displayed
            // When no ad is ready, the queued retry is cancelled and the caller gets a failure with a
            // null-built AdConfig.
            if (this.retryTask != null) {
                mainHandler.removeCallbacks(this.retryTask);
                this.retryTask = null;
            }
            if (listener != null) {
                // notify listener
                listener.onAdFailed(buildAdInfo(null), "max interstitial ad not ready!");
            }

            JSONObject dataReportJson = new JSONObject();
            try {
                dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                dataReportJson.put("s_moudle_version", "11.6.5.7_df3ce64");
                dataReportJson.put("s_ad_sceneid", sceneId);
                SharedPrefsHelper.getInstance().setNetworkState(DeviceInfo.getNetworkType(activity));
                dataReportJson.put("s_network_state", SharedPrefsHelper.getInstance().getNetworkState());

                // loading means a request is in flight and the time since it started is sent;
                // default means none is running, and the time since the last request plus the last
                // error are sent. Example: loadStartTime 2000 ms before now sends 2000.
                if (isLoading) {
                    dataReportJson.put("s_ad_ready", "loading");
                    dataReportJson.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    dataReportJson.put("s_ad_ready", "default");
                    // Counts across the life of the instance; the count is sent only from the
                    // fourth default show on.
                    defaultCount++;
                    if (defaultCount > 3) {
                        dataReportJson.put("s_ad_default", defaultCount);
                    }
                    dataReportJson.put("s_ad_loadingtime", System.currentTimeMillis() - requestStartTime);
                    dataReportJson.put("s_ad_msg", this.lastErrorMessage);
                }
                dataReportJson.put("s_ad_userway", SharedPrefsHelper.getInstance().getString("s_ad_numway", "n"));
                dataReportJson.put("s_ad_plan", "s_ad_plan_max");
                dataReportJson.put("s_net_work", networkName);

                dataReportJson.put("s_ad_loadnum", "plan1");
                dataReportJson.put("s_ad_userway", SharedPrefsHelper.getInstance().getString("s_ad_numway", "n"));
                SessionInfo.attachSessionId(dataReportJson);
                NorleRa.putShowTimes(dataReportJson, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                NorleRa.putSceneId(dataReportJson);

                GlDataManager.thinking.eventTracking("s_ad_show_action", dataReportJson);
                GlDataManager.datatester.eventTracking("s_ad_show_action", dataReportJson);

                // 在展示后再上报start
                trackShowReady("loading or default");
                // Called even though nothing is on screen, so showStartTime moves to now.
                trackShowStart();
            } catch (JSONException e) {

            }


            // 按展示时的ready次数切换 s_ad_numway
            if (abTestPlan.equals("bxplan10a") && actionCount == 5) {
                if (readyCount < 3) {
                    SharedPrefsHelper.getInstance().putString("s_ad_numway", "s_ad1005_A");
                }
                SharedPrefsHelper.getInstance().putInt("s_ad_actionnum", 0);
                SharedPrefsHelper.getInstance().putInt("s_ad_readynum", 0);
            }
            // bxplan10b works the same way at exactly 10 actions: 7 or more ready shows switch
            // s_ad_numway back to n, and both counters restart either way.
            if (abTestPlan.equals("bxplan10b") && actionCount == 10) {
                if (readyCount >= 7) {
                    // 切回 默认流量分布： n
                    SharedPrefsHelper.getInstance().putString("s_ad_numway", "n");
                }
                SharedPrefsHelper.getInstance().putInt("s_ad_actionnum", 0);
                SharedPrefsHelper.getInstance().putInt("s_ad_readynum", 0);
            }
        }
    }


    // 上报广告请求

    public void trackRequest() {
        // Sends the request event with the current retryCount, then the load-start event; a
        // JSONException in the first report skips the second.
        JSONObject dataReportJson = new JSONObject();
        try {
            dataReportJson.put("s_moudle_version", "11.6.5.7_df3ce64");
            dataReportJson.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            dataReportJson.put("s_ad_plan", "s_ad_plan_max");
            dataReportJson.put("s_ad_retry_num", retryCount);
            SessionInfo.attachSessionId(dataReportJson);
            GlDataManager.thinking.eventTracking("s_ad_request_test", dataReportJson);
            trackLoadStart();

        } catch (JSONException e) {
        }

    }


    /**
     * Only matters in the bx25 group, where it decides through shouldUseCachedPrice whether the
     * corridor is applied at the next load.
     */
    public void setLowRateEnabled(boolean enabled) {
        this.lowRateEnabled = enabled;
    }

    /**
     * Only the bx23 group ever rebuilds for an ad unit change; in other groups load() rebuilds
     * only when needRecreate is set.
     */
    private boolean shouldRecreateAd() {
        // If it doesn't match the A/B test group, not to rebuild it
        if (!MaxAdBridge.getInstance().isBx23Group(abTestPlan)) {
            return false;
        }

        // If interstitialAd is empty or the ad unit is empty, a rebuild is required
        if (interstitialAd == null || TextUtils.isEmpty(interstitialAd.getAdUnitId())) {
            return true;
        }

        // If the adUnitId is inconsistent, a rebuild is required.
        return !interstitialAd.getAdUnitId().equals(adUnitId);
    }

    // APPLOVIN 出价设置关于天花板的参数
    public void applyExtraParams(double ceilPrice, double floorPrice) {
        // 若未被初始化拿到 abTestPlan（A/B 测试组），则手动从缓存取一次
        if (StringUtils.isEqual(abTestPlan, "n")) {
            // n is the field's initial value, so a call before the first load() reads the A/B plan
            // from prefs instead.
            abTestPlan = SharedPrefsHelper.getInstance().getAbTest();
        }

        // 如果不在 A/B 实验组中，则不执行任何设置
        if (!MaxAdBridge.getInstance().isBx27Group(abTestPlan)) {
            // Outside the bx27 group the prices are neither set nor kept for later.
            return;
        }
        // 如果对象不存在，缓存起来供稍后应用
        if (interstitialAd != null) {
            // Zero or negative prices are skipped, so only positive values reach the ad object.
            if (ceilPrice > 0) {
                interstitialAd.setExtraParameter("mCv4b", String.valueOf(ceilPrice));
            }

            if (floorPrice > 0) {
                interstitialAd.setExtraParameter("jC7Fp", String.valueOf(floorPrice));
            }
        }
        else {
            // A later call overwrites earlier pending values; load() applies them when it first
            // creates the ad object while in the bx27 group.
            hasPendingPrices = true;
            pendingCeilingPrice = ceilPrice;
            pendingFloorPrice = floorPrice;
        }
    }

    /**
     * Outside the bx25 group this is always true. Inside it, it follows setLowRateEnabled. It
     * decides whether the price corridor is applied.
     */
    private boolean shouldUseCachedPrice() {
        return !MaxAdBridge.getInstance().isBx25Group(abTestPlan) || this.lowRateEnabled;
    }

    /**
     * Sets both data.tag and the adUnitId field to what MaxAdBridge.splitAndPick returns for
     * options.text, with separator comma and index 1; the label argument is not used here.
     */
    private void bindAdUnitId(AdConfig data, String label) {
        data.tag = adUnitId = MaxAdBridge.splitAndPick(data.rewardConfig.options.text, ",", 1);

    }
}
