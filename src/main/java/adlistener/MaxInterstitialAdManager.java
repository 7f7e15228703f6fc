/*
 * Wraps a single AppLovin MAX interstitial behind a singleton. load() checks its guards, builds or
 * rebuilds the MaxInterstitialAd, arms a 65-second timeout and starts the request, after which the
 * SDK calls back into this object as both ad and revenue listener. Load results go to the load
 * listener; a failure queues a retry on the main-thread handler unless three no-fills in a row
 * start a 30-minute pause. show() and showWithSceneId() display a ready ad or report to the
 * lifecycle listener that none is ready, and they share fields such as loading, retryTask,
 * networkName and lastErrorMsg with the load path, so a show can only succeed after a load has
 * created and filled the instance. Each step also sends analytics events to several GlDataManager
 * trackers, and paid revenue is forwarded to them and accumulated for Firebase.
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
import com.zaldetec.juggle.common.utils.AppConfig;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.DeviceInfo;
import com.zaldetec.juggle.common.utils.DeviceUtils;
import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.common.utils.SessionInfo;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;

import app.ads.listener.AdEventListener;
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

/**
 * Max插屏广告管理类 (基于AppLovin MAX SDK)
 * <p>
 * 负责管理Max插屏广告的加载、展示以及相关埋点上报。
 */
public class MaxInterstitialAdManager implements MaxAdListener, MaxAdRevenueListener {

    // Max插屏广告实例
    private MaxInterstitialAd interstitialAd;
    // 最后一次广告信息
    AdConfig lastAdInfo;

    /**
     * Shared by startLoadTimeout, onAdLoadFailed and the load and show paths; tasks are removed
     * through it by the same Runnable references kept in retryTask and loadTimeoutTask.
     */
    private final Handler handler; // 延迟任务处理器
    /**
     * Failed loads since the last success or no-fill pause; passed to AdLoadRetryHelper to pick
     * the next delay and reported by trackRequest as s_ad_retry_num.
     */
    private int retryCount = 0; // 当前重试次数
    /**
     * Config from the latest load or show call; queued retries reuse it, and trackShowEnd,
     * trackShowReady and trackShowStart read its scene and extraData.
     */
    public AdConfig currentAd;
    /**
     * Set only by the two show methods; receives the shown, clicked, closed and display-failure
     * callbacks.
     */
    private AdLifecycleListener eventListener;
    /**
     * Listener from the latest load call that got past the guards; receives load success, load
     * errors and the timeout error, and is passed on to retries.
     */
    private adlistener.AdEventListener loadListener;
    /**
     * Set by both load and show; gets onAdReady after each load success and onAdRevenuePaid for
     * each paid impression.
     */
    private AdEventListener revenueListener;
    /**
     * Written by applyAdUnit on every load and show; used to create the instance and in most
     * tracking events.
     */
    private String adUnitId;
    /**
     * Prices for Bx27 plans that setExtraPrices stores while no instance exists; load applies them
     * when it creates one and sets both back to 0.
     */
    private double topPrice;
    private double floorPrice;
    private boolean hasPendingPrices;// 是否有待设置的价格
    /**
     * Last Activity passed to load or show; used to create instances, to read the network type
     * and, in onAdRevenuePaid, to reach the SDK for the country code.
     */
    public Activity activity = null;
    /**
     * Consecutive load failures with error code 204, which the code treats as no fill; any other
     * error or a success sets it back to 0.
     */
    private int noFillCount = 0;
    /**
     * Time of the third straight no-fill; load refuses requests for 30 minutes after it and sets
     * it back to 0 when a request goes out.
     */
    private long lastNoFillTime = 0;

    private Runnable retryTask = null;  // 排队的加载重试任务 (queued load retry)

    /**
     * Pending 65-second timeout, or null; startLoadTimeout replaces it and cancelLoadTimeout
     * clears it.
     */
    private Runnable loadTimeoutTask = null;

    /**
     * True from the moment load starts a request until onAdLoaded, onAdLoadFailed or the timeout
     * ends it; while true, further load calls are refused.
     */
    Boolean loading = false;
    /**
     * Set back to 0 when a load ends; a not-ready show that finds a load running reports now minus
     * this value.
     */
    long loadStartTime = 0;// 广告加载开始时间
    /**
     * Unlike loadStartTime, this is not cleared when the load ends, so a not-ready show can report
     * how long ago the last request went out.
     */
    long lastLoadTime = 0L; // 上次请求广告的时间
    long showStartTime = 0;// 广告显示开始时间
    /**
     * Holds the request start stamp while loading; onAdLoaded turns it into the elapsed time that
     * the ready show events report.
     */
    long loadingTime = 0;// 广告加载耗时
    /**
     * Message of the last load failure, cleared on success; sent as s_ad_msg when a show finds no
     * ad and no load running.
     */
    String lastErrorMsg = "";
    private int applovinFailCount = 0;// 广告加载失败计数（applovin域名错误）
    /**
     * Set true by a ready showWithSceneId and by a load that finds the ad already ready and has a
     * listener; only showWithSceneId's not-ready path sets it false.
     */
    public Boolean adReady = false;
    /**
     * Read by shouldUseCachedPrice to decide whether Bx25 plans get the price corridor.
     */
    boolean lowRateEnabled = false;

    /**
     * Counts not-ready shows made while no load was running; this class only ever increases it,
     * and it is reported from the fourth such show on.
     */
    int defaultShowCount = 0;

    /**
     * In-memory copies of the persisted s_ad_actionnum and s_ad_readynum counters for bxplan10
     * plans: actionNum counts show calls and readyNum counts shows that found the ad ready.
     */
    int actionNum = 0;
    int readyNum = 0;

    public int requestLimit = 9999;
    /**
     * Stays "n" until load reads getAbTest() from SharedPrefsHelper, or until setExtraPrices does
     * so on finding "n".
     */
    public String planId = "n";
    /**
     * Changed only by showWithSceneId; show() and the callbacks report whatever value it last
     * held.
     */
    public String sceneId = "default";

    /**
     * Network name of the last MaxAd passed to buildAdInfo; reported by the show action, show
     * ready and show start events.
     */
    String networkName = "";

    /**
     * 单例
     */
    private static class InstanceHolder {
        /**
         * Created once, when getInstance first touches this holder class, because Java initializes
         * a nested class on its first use.
         */
        private static MaxInterstitialAdManager instance = new MaxInterstitialAdManager();
    }

    public static MaxInterstitialAdManager getInstance() {
        return InstanceHolder.instance;
    }

    private MaxInterstitialAdManager() {
        // 初始化Handler，必要时为当前线程准备Looper，延迟任务在主线程执行
        if (!DeviceUtils.isMainThread()) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        }
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 应用广告单元ID信息到AdConfig对象
     * <p>
     * 此方法在执行广告加载、展示等操作前调用，将配置中的广告单元ID
     * 复制到AdConfig对象的标签和当前实例的adUnitId字段中。
     *
     * @param ad AdConfig广告配置对象，包含reward配置信息
     */
    private void applyAdUnit(AdConfig ad, String fun) {
        // Takes the piece MaxAdBridge.splitAndPick returns for separator "," and index 0 of the
        // configured text, and writes it both to the config's tag and to the adUnitId field that
        // the later steps read.
        ad.tag = adUnitId = MaxAdBridge.splitAndPick(ad.rewardConfig.options.text, ",", 0);
    }

    //检查多广告单元是否变化
    private boolean isAdUnitChanged() {
        // Only Bx23 plans compare units: for them, a missing instance, or one whose unit differs
        // from adUnitId, counts as changed, and load then rebuilds the instance. Every other plan
        // returns false.
        if (MaxAdBridge.getInstance().isBx23Group(planId)) {
            if (interstitialAd != null && !TextUtils.isEmpty(interstitialAd.getAdUnitId())) {
                // 比较当前加载的广告单元ID和要请求的广告单元ID是否一致
                return !interstitialAd.getAdUnitId().equals(adUnitId);
            }
            return true;

        } else {
            return false;
        }
    }



    /**
     * Guards each place where load applies or reapplies the price corridor.
     */
    private boolean shouldUseCachedPrice() {
        // Bx25 plans use the price corridor only while lowRateEnabled is set. Every other plan
        // always uses it.
        if (MaxAdBridge.getInstance().isBx25Group(planId)) {
            return lowRateEnabled;
        }
        return true;
    }

    /**
     * Adds the module version, ad type, message and plan to the caller's object and sends
     * s_ad_load_fail_test; load also uses it to log calls it declines, not only failures from the
     * SDK.
     */
    private void trackLoadFail(JSONObject param, String msg) {
        try {
            param.put("s_moudle_version", "11.6.5.7_df3ce64");
            param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            param.put("s_ad_msg", msg);
            param.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the HS click event with network, placement and unit read from the clicked ad, plus the
     * current sceneId.
     */
    private void trackClick(MaxAd ad) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
            jo.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jo.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
            jo.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            jo.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, jo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the HS impression revenue event with the ad's revenue as given, labelled USD;
     * onAdRevenuePaid calls it only after it has returned early on revenue of -1.
     */
    private void trackImpressionRevenue(MaxAd ad) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jo.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
            jo.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
            jo.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            jo.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            jo.put(PeDataSDKEvent.HS_AD_VALUE, ad.getRevenue());
            jo.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, jo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports a failed HS load end with status 0; the keyword field is "n" when AppConfig has no
     * keyword list, and the waterfall latency is -1 when the error carries no waterfall.
     */
    private void trackLoadEndError(MaxError e) {
        JSONObject jo = new JSONObject();
        try {
            List<String> interest = AppConfig.getInstance().getKeywords();
            jo.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jo.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            jo.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jo.put(PeDataSDKEvent.HS_AD_KEYWORD, interest == null ? "n" : interest.toString());
            jo.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, e.getRequestLatencyMillis());
            jo.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, e.getWaterfall() == null ? -1L : e.getWaterfall().getLatencyMillis());
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, jo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Success counterpart of trackLoadEndError, with status 1; the unit and both latencies come
     * from the loaded ad.
     */
    private void trackLoadEndSuccess(MaxAd ad) {
        JSONObject jo = new JSONObject();
        try {
            List<String> interest = AppConfig.getInstance().getKeywords();
            jo.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jo.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            jo.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            jo.put(PeDataSDKEvent.HS_AD_KEYWORD, interest == null ? "n" : interest.toString());
            jo.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, ad.getRequestLatencyMillis());
            jo.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, ad.getWaterfall() == null ? -1L : ad.getWaterfall().getLatencyMillis());
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, jo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the HS show end with the time since trackShowStart stamped showStartTime; network and
     * placement come from currentAd, the config given to the last load or show call, not from the
     * MaxAd.
     */
    private void trackShowEnd() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - showStartTime);
            jo.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jo.put(PeDataSDKEvent.HS_AD_NETWORK, currentAd.scene);
            jo.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentAd.extraData);
            jo.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jo.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            jo.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, jo);
            // Back to 0 until the next trackShowStart stamps it again.
            showStartTime = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the HS show ready event; is_ready is 1 only for the exact string "ready", so the
     * "load_default" passed on the not-ready path gives 0.
     */
    private void trackShowReady(String readyState) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jo.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            jo.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentAd.extraData);
            jo.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jo.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            // 解析ready状态
            jo.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(readyState) ? 1 : 0);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, jo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stamps showStartTime before sending, and trackShowEnd subtracts that stamp when the ad is
     * hidden. Both the ready and the not-ready show paths call it, so a not-ready show also moves
     * the stamp.
     */
    private void trackShowStart() {
        showStartTime = System.currentTimeMillis();
        JSONObject jo = new JSONObject();
        try {
            jo.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jo.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            jo.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentAd.extraData);
            jo.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jo.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, jo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 展示广告
     *
     * @param sceneId            展示场景ID
     * @param activity           当前Activity
     * @param ad                 广告配置
     * @param eventListener      广告事件监听器
     * @param revenueListener    收益回调监听
     */
    public void showWithSceneId(String sceneId, Activity activity, AdConfig ad, AdLifecycleListener eventListener, AdEventListener revenueListener) {
        // Does the same as show, and also stores sceneId, sets adReady and adds the price A/B
        // fields. State is stored before the ready check so that the callbacks and the tracking
        // see this call's listeners and unit.
        this.activity = activity;
        // 更新广告单元ID，确保使用配置中的最新ID
        this.currentAd = ad;
        applyAdUnit(currentAd, "showWithSceneID");
        this.eventListener = eventListener;
        this.revenueListener = revenueListener;
        this.sceneId = sceneId;

        // bxplan10 plans count every show call in the persisted s_ad_actionnum; for example a
        // stored 4 becomes 5 here, and the not-ready branch below checks that value.
        if (planId.contains("bxplan10")) {
            actionNum = AppConfig.getInstance().getInt("s_ad_actionnum", 0);
            actionNum = actionNum + 1;
            AppConfig.getInstance().putInt("s_ad_actionnum", actionNum);
        }

        // Readiness comes from the SDK instance itself; a null instance means load has not yet
        // created one.
        if (interstitialAd != null && interstitialAd.isReady()) {
            adReady = true;
            if (planId.contains("bxplan10")) {
                readyNum = AppConfig.getInstance().getInt("s_ad_readynum", 0);
                readyNum = readyNum + 1;
                AppConfig.getInstance().putInt("s_ad_readynum", readyNum);
            }
            // Listeners are set again before showAd so that the display, hide and revenue
            // callbacks reach this object.
            interstitialAd.setListener(this);
            interstitialAd.setRevenueListener(this);
            // 设置监听器并展示广告
            interstitialAd.showAd();

            JSONObject param = new JSONObject();

            try {
                param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                param.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                param.put("s_ad_sceneid", this.sceneId);
                param.put("s_moudle_version", "11.6.5.7_df3ce64");
                param.put("s_ad_plan", "s_ad_plan_max");
                param.put("s_ad_ready", "ready");
                param.put("s_net_work", networkName);
                param.put("s_ad_loadingtime", loadingTime);

                // Only plans that MaxAdBridge.isAbEligibleA accepts report the price range and
                // change initUnitIds.
                if (MaxAdBridge.getInstance().isAbEligibleA(planId)) {
                    String comparePricesResult = MaxAdBridge.getInstance().getPriceRangeText();
                    if (StringUtils.isNotEmpty(comparePricesResult) && comparePricesResult.contains(">")) {
                        // The text is split at ">" with the high price first: "0.5>0.2" gives
                        // highPrice 0.5 and lowPrice 0.2, while text without ">" or with nothing
                        // after it, such as "0.5>", adds no prices.
                        String[] prices = comparePricesResult.split(">");
                        if (prices.length > 1) {
                            String lowPrice = prices[1];
                            String highPrice = prices[0];

                            param.put("s_ad_lowprice", lowPrice);
                            param.put("s_ad_highprice", highPrice);

                            // 获取当前 list
                            try {
                                // Any exception from reading initUnitIds is reported as an
                                // "adunit2_error" monitor event instead of aborting the show
                                // tracking.
                                if (MaxAdBridge.initUnitIds.size() > 1 && !StringUtils.isEqual(MaxAdBridge.initUnitIds.get(0), "adunit2")) {
                                    // With more than one unit id and a first entry other than
                                    // "adunit2", the event tags adunit1 as the one that should
                                    // show and adunit2 as the high one.
                                    param.put("s_ad_should_show", "adunit1");
                                    param.put("s_ad_high_show", "adunit2");
                                }
                            } catch (Exception e) {
                                JsonBuilder jb = new JsonBuilder();
                                jb.putString("s_abtest", planId);
                                jb.putString("s_monitor_type", "adunit2_error");
                                GlDataManager.thinking.eventTracking("s_bx_monitor", jb.getJson());
                            }
                        }
                    }

                    // 成功后移除 adunit1
                    try {
                        // List.remove(Object) drops the first "adunit1" that onAdLoaded appended,
                        // or nothing if none is there; an exception here is reported as an
                        // adunit1_error monitor event.
                        MaxAdBridge.initUnitIds.remove("adunit1");
                    } catch (Exception e) {
                        JsonBuilder jb = new JsonBuilder();
                        jb.putString("s_abtest", planId);
                        jb.putString("s_monitor_type", "adunit1_error");
                        GlDataManager.thinking.eventTracking("s_bx_monitor", jb.getJson());
                    }
                }

                // Refreshes the stored network state from the current Activity before it goes into
                // the event.
                AppConfig.getInstance().setNetworkState(DeviceInfo.getNetworkType(activity));
                param.put("s_network_state", AppConfig.getInstance().getNetworkState());
                param.put("s_ad_loadnum", "plan0");
                param.put("s_ad_userway", AppConfig.getInstance().getString("s_ad_numway", "n"));
                SessionInfo.attachSessionId(param);
                NorleRa.putShowTimes(param, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                NorleRa.putSceneId(param);
                GlDataManager.thinking.eventTracking("s_ad_show_action", param);
                GlDataManager.datatester.eventTracking("s_ad_show_action", param);

                // 埋点
                trackShowReady("ready");
                trackShowStart();
            } catch (JSONException e) {
            }

        } else {
            // The instance is marked not ready, and any queued load retry is dropped below, so no
            // further request happens until a caller runs load again.
            adReady = false;

            // cancel the queued load retry
            if (retryTask != null) {
                handler.removeCallbacks(retryTask);
                retryTask = null;
            }

            // 回调事件，广告未就绪
            if (eventListener != null) {
                // buildAdInfo(null) also replaces lastAdInfo, so getEcpm afterwards reads a config
                // that got no price from an ad.
                eventListener.onAdFailed(buildAdInfo(null), "max interstitial ad not ready!");
            }


            JSONObject param = new JSONObject();

            try {
                param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                param.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                param.put("s_moudle_version", "11.6.5.7_df3ce64");
                param.put("s_ad_sceneid", sceneId);
                AppConfig.getInstance().setNetworkState(DeviceInfo.getNetworkType(activity));
                param.put("s_network_state", AppConfig.getInstance().getNetworkState());

                // While a request is running, the event carries the time since loadStartTime;
                // otherwise it carries the time since lastLoadTime and the last load error.
                if (loading) {
                    param.put("s_ad_ready", "loading");
                    param.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    param.put("s_ad_ready", "default");
                    //未就绪展示次数
                    defaultShowCount = defaultShowCount + 1;
                    // Example: the first three idle not-ready shows omit s_ad_default, and the
                    // fourth sends 4.
                    if (defaultShowCount > 3) {
                        param.put("s_ad_default", defaultShowCount);
                    }
                    param.put("s_ad_loadingtime", System.currentTimeMillis() - lastLoadTime);
                    param.put("s_ad_msg", lastErrorMsg);
                }

                param.put("s_ad_userway", AppConfig.getInstance().getString("s_ad_numway", "n"));
                param.put("s_ad_plan", "s_ad_plan_max");
                param.put("s_net_work", networkName);
                param.put("s_ad_loadnum", "plan0");
                SessionInfo.attachSessionId(param);
                NorleRa.putShowTimes(param, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                NorleRa.putSceneId(param);
                GlDataManager.thinking.eventTracking("s_ad_show_action", param);
                GlDataManager.datatester.eventTracking("s_ad_show_action", param);
                // 埋点
                trackShowReady("load_default");
                trackShowStart();
            } catch (JSONException e) {
            }

            // This window check runs only here, on the not-ready path. For bxplan10a, on the fifth
            // action with readyNum at most 2, s_ad_numway becomes s_ad1005_A; either way both
            // counters go back to 0.
            if (planId.equals("bxplan10a") && actionNum == 5) {
                if (readyNum < 3) {
                    AppConfig.getInstance().putString("s_ad_numway", "s_ad1005_A");
                }
                AppConfig.getInstance().putInt("s_ad_actionnum", 0);
                AppConfig.getInstance().putInt("s_ad_readynum", 0);
            }

            // For bxplan10b the window is ten actions: seven or more ready shows set s_ad_numway
            // back to "n", and both counters restart at 0.
            if (planId.equals("bxplan10b") && actionNum == 10) {
                if (readyNum >= 7) {
                    AppConfig.getInstance().putString("s_ad_numway", "n");
                }
                AppConfig.getInstance().putInt("s_ad_actionnum", 0);
                AppConfig.getInstance().putInt("s_ad_readynum", 0);
            }
        }
    }

    /**
     * Cancels any earlier timeout first, so at most one is pending. If 65 seconds pass without
     * onAdLoaded or onAdLoadFailed cancelling it, the task reports a 10041 error to loadListener,
     * clears loading so that load accepts new requests, and logs the failure.
     */
    public void startLoadTimeout() {
        cancelLoadTimeout();
        long delay = TimeUnit.SECONDS.toMillis(65L);
        loadTimeoutTask = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(loadTimeoutTask);
                loadTimeoutTask = null;

                String reason = "jsdk=10041 max request timeout!!! time is 65s";
                if (loadListener != null) {
                    loadListener.onAdError(adUnitId, reason);
                }

                loading = false;
                loadStartTime = 0;

                JSONObject param = new JSONObject();
                try {
                    param.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (Exception e) {
                }
                trackLoadFail(param, reason);
            }
        };

        handler.postDelayed(loadTimeoutTask, delay);
    }

    public void cancelLoadTimeout() {
        if (loadTimeoutTask != null) {
            handler.removeCallbacks(loadTimeoutTask);
            loadTimeoutTask = null;
        }
    }

    /**
     * Turns the last stored per-impression revenue into a per-thousand figure, for example 0.002
     * gives 2.0; returns 0 before the first buildAdInfo call.
     */
    public double getEcpm() {
        if (lastAdInfo == null) {
            return 0;
        }

        return lastAdInfo.bidPrice * 1000;
    }

    /**
     * Makes a fresh AdConfig on each call and keeps it as lastAdInfo. With a MaxAd it copies the
     * unit, network, placement and creative id, updates networkName, and copies the revenue unless
     * it is -1; with null, only the tag is set, from adUnitId.
     */
    public AdConfig buildAdInfo(MaxAd ad) {
        AdConfig adInfo = new AdConfig();
        lastAdInfo = adInfo;
        adInfo.adType = AdConfig.AdType.interstitialAd;
        if (ad != null) {
            adInfo.tag = ad.getAdUnitId();
            lastAdInfo.scene = ad.getNetworkName();
            networkName = ad.getNetworkName();
            lastAdInfo.extraData = ad.getNetworkPlacement();
            // -1 表示收益无效
            if (ad.getRevenue() != -1) {
                lastAdInfo.bidPrice = ad.getRevenue();
                lastAdInfo.revenue = ad.getRevenue();
            }
            lastAdInfo.adUnitId = ad.getAdUnitId();
            lastAdInfo.networkName = ad.getNetworkName();
            lastAdInfo.placementId = ad.getCreativeId();
        } else {
            adInfo.tag = adUnitId;
        }

        return lastAdInfo;
    }


    /**
     * 检查广告是否已准备好展示
     *
     * @return true-广告已准备好，false-广告未准备好
     */
    public Boolean isAdReady() {
        if (interstitialAd != null) {
            return interstitialAd.isReady();
        } else {
            return false;
        }
    }

    /**
     * 加载Max插屏广告
     *
     * @param activity        当前Activity
     * @param ad              广告配置
     * @param eventListener   广告加载状态监听器
     * @param revenueListener 广告收益监听器
     */
    public void load(Activity activity, AdConfig ad, adlistener.AdEventListener eventListener, AdEventListener revenueListener) {
        // 初始化或更新当前广告配置
        this.currentAd = ad;
        this.activity = activity;
        applyAdUnit(ad, "load");
        this.revenueListener = revenueListener;
        // The plan is read again on every load, and the plan checks below and in the callbacks use
        // this value.
        this.planId = SharedPrefsHelper.getInstance().getAbTest();
        // 检查广告状态 - 已就绪则回调成功
        if (isAdReady()) {
            if (eventListener != null) {
                adReady = true;
                eventListener.onAdLoaded(currentAd);
            }

            JSONObject param = new JSONObject();
            try {
                param.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackLoadFail(param, "jsdk=10011 max interstitial ad is ready, not to reload");

            return;
        }

        // Second guard: a request already in flight refuses the call. loadListener is not
        // replaced, so that request still reports to the earlier listener.
        if (loading) {
            if (eventListener != null) {
                eventListener.onAdError(adUnitId, "jsdk=10031 max interstitial ad is loading, this call to load is invalid");
            }

            JSONObject param = new JSONObject();
            try {
                param.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackLoadFail(param, "jsdk=10031 max interstitial ad is loading, this call to load is invalid");

            return;
        }

        // 检查加载限制条件（全量执行此限制）
        if (System.currentTimeMillis() - lastNoFillTime < 30 * 60 * 1000 || noFillCount >= 3) {
            if (eventListener != null) {
                eventListener.onAdError(adUnitId, "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
            }

            JSONObject param = new JSONObject();
            try {
                param.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackLoadFail(param, "jsdk=10021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
            // A refusal also zeroes noFillCount, so later calls are held back only by the
            // 30-minute test.
            noFillCount = 0;
            return;
        }

        // 检查多广告单元是否变化 创建或更新广告实例
        if (interstitialAd == null) {
            // 创建全新广告实例
            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
            // A new instance gets the price corridor when shouldUseCachedPrice allows it.
            if (shouldUseCachedPrice()) {
                PriceCorridor.getInstance().applyInterstitialCorridorIfEnabled(interstitialAd);
            }

            // Prices that setExtraPrices stored while no instance existed are applied and cleared
            // here, which happens only when the instance is first created.
            if (MaxAdBridge.getInstance().isBx27Group(planId)) {
                if (hasPendingPrices) {
                    setExtraPrices(topPrice, floorPrice);
                    hasPendingPrices = false;
                    topPrice = 0;
                    floorPrice = 0;
                }
            }
            // 重置广告单元变更标记
            this.currentAd.rewardConfig.options.unitChanged = false;

        } else if (this.currentAd.rewardConfig.options.unitChanged || isAdUnitChanged()) {
            // 多广告单元发生变化，需要重新创建广告实例
            interstitialAd.destroy();
            // A flagged or changed unit replaces the instance: the old one is destroyed, a new one
            // is built for adUnitId, and the corridor is applied again.
            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
            // 重置广告单元变更标记
            this.currentAd.rewardConfig.options.unitChanged = false;
            if (shouldUseCachedPrice()) {
                PriceCorridor.getInstance().applyInterstitialCorridorIfEnabled(interstitialAd);
            }
        } else {
            // An existing instance that keeps its unit has its corridor set again only when
            // PriceCorridor reports it enabled for interstitials.
            if (shouldUseCachedPrice() && PriceCorridor.getInstance().isInterstitialEnable()) {
                PriceCorridor.getInstance().setInterstitialCorridor(interstitialAd);
            }
        }

        // 设置监听器并加载广告
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);

        // Request state is set before loadAd, so the callbacks find this call's listener and the
        // timing fields.
        this.loadListener = eventListener;
        loading = true;
        loadStartTime = System.currentTimeMillis();
        lastLoadTime = loadStartTime;
        // loadingTime holds the start stamp here, and onAdLoaded turns it into the elapsed time.
        loadingTime = loadStartTime;
        trackRequest();
        startLoadTimeout();
        // Clearing lastNoFillTime ends any 30-minute pause once a request actually goes out.
        lastNoFillTime = 0;
        // A queued retry is dropped because this call already starts a request.
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
            retryTask = null;
        }
        interstitialAd.loadAd();
    }

    /**
     * Builds the ad info, notifies the lifecycle listener, then sends s_ad_click and the HS click
     * event with this ad's network, unit and creative ids.
     */
    @Override
    public void onAdClicked(MaxAd ad) {
        // 构建广告信息
        AdConfig adInfo = buildAdInfo(ad);
        // 触发点击事件回调
        if (eventListener != null) {
            eventListener.onAdClicked(adInfo);
        }

        JSONObject param = new JSONObject();
        try {
            param.put("s_moudle_version", "11.6.5.7_df3ce64");
            param.put("s_ad_plan", "s_ad_plan_max");
            param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            param.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            param.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            param.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            param.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
            param.put("s_ad_plan", "s_ad_plan_max");
            param.put("s_ad_sceneid", sceneId);
            SessionInfo.attachSessionId(param);
            NorleRa.putSceneId(param);
            GlDataManager.thinking.eventTracking("s_ad_click", param);

            trackClick(ad);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the SDK's display-failure message to the lifecycle listener and logs it as
     * s_ad_show_fail.
     */
    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // 构建广告信息
        AdConfig adInfo = buildAdInfo(maxAd);
        // 触发展示失败事件回调
        if (eventListener != null) {
            eventListener.onAdFailed(adInfo, maxError.getMessage());
        }

        JSONObject param = new JSONObject();
        try {
            param.put("s_moudle_version", "11.6.5.7_df3ce64");
            param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            param.put(PeDataSDKEvent.S_AD_Key_AdSource, maxAd.getNetworkName());
            param.put(PeDataSDKEvent.S_AD_Key_AdUnit, maxAd.getAdUnitId());
            param.put(PeDataSDKEvent.S_AD_Key_CreateId, maxAd.getCreativeId());
            param.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, maxAd.getAdReviewCreativeId());
            param.put("s_ad_msg", maxError.getMessage());
            param.put("s_ad_plan", "s_ad_plan_max");
            param.put("s_ad_sceneid", sceneId);
            SessionInfo.attachSessionId(param);
            NorleRa.putSceneId(param);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", param);
        } catch (JSONException e) {
        }
    }

    /**
     * Passes the shown ad to the lifecycle listener and logs s_ad_show_success with its network,
     * unit and creative ids.
     */
    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        // 构建广告信息
        AdConfig adInfo = buildAdInfo(maxAd);
        // 触发展示成功事件回调
        if (eventListener != null) {
            eventListener.onAdShown(adInfo);
        }

        JSONObject param = new JSONObject();
        try {
            param.put("s_moudle_version", "11.6.5.7_df3ce64");
            param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            param.put(PeDataSDKEvent.S_AD_Key_AdSource, maxAd.getNetworkName());
            param.put(PeDataSDKEvent.S_AD_Key_AdUnit, maxAd.getAdUnitId());
            param.put(PeDataSDKEvent.S_AD_Key_CreateId, maxAd.getCreativeId());
            param.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, maxAd.getAdReviewCreativeId());
            param.put("s_ad_plan", "s_ad_plan_max");
            param.put("s_ad_sceneid", sceneId);
            NorleRa.putSceneId(param);
            GlDataManager.thinking.eventTracking("s_ad_show_success", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing notifies the lifecycle listener and sends the HS show end, whose duration counts
     * from the last trackShowStart.
     */
    @Override
    public void onAdHidden(MaxAd maxAd) {
        // 构建广告信息
        AdConfig adInfo = buildAdInfo(maxAd);

        // 回调关闭事件
        if (eventListener != null) {
            eventListener.onAdClosed(adInfo);
        }

        trackShowEnd();
    }

    @Override
    public void onAdLoadFailed(String failedAdUnitId, MaxError maxError) {
        // Clearing loading lets the retry, or a caller, start a new request.
        loading = false;
        loadStartTime = 0;

        // 处理无广告填充情况
        if (maxError.getCode() == 204) {
            // Example: codes 204, 204, 204 bring this to 3, while a 204 followed by any other code
            // sets it back to 0.
            noFillCount++;
        } else {
            noFillCount = 0;
        }

        // The timeout is cancelled so that it cannot report a second error for the same request.
        cancelLoadTimeout();

        // 通知加载失败
        if (loadListener != null) {
            loadListener.onAdError(failedAdUnitId, maxError.getMessage());
        }

        // applovinFailCount counts consecutive failures whose message contains ms.applovin.com;
        // any other failure sets it back to 0.
        if (maxError.getMessage().contains("ms.applovin.com")) {
            applovinFailCount++;
        } else {
            applovinFailCount = 0;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("s_ad_load_fail_num_test", String.valueOf(applovinFailCount));
            param.put(PeDataSDKEvent.S_AD_Key_AdUnit, failedAdUnitId);
            // Kept for the not-ready show events until the next success clears it.
            lastErrorMsg = maxError.getMessage();
            trackLoadFail(param, lastErrorMsg);

            trackLoadEndError(maxError);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On the third no-fill, no retry is queued, the pause starts and retryCount goes back to
        // 0. The retry lambda reads activity, currentAd and the listeners when it runs, so a later
        // load or show call changes what the retry uses.
        if (noFillCount >= 3) {
            retryCount = 0;
            lastNoFillTime = System.currentTimeMillis();
        } else {
            // Any other failure is retried after a growing wait (retryTask is the queued
            // retry); load() and onAdLoaded drop it.
            retryCount++;
            retryTask = () -> {
                // Cleared before load runs, so load finds no task to remove.
                retryTask = null;
                load(activity, currentAd, loadListener, revenueListener);
            };
            handler.postDelayed(retryTask, AdLoadRetryHelper.getRetryDelayMillis(retryCount));
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // A success resets every failure counter and the stored error message, which ends any
        // no-fill streak.
        loading = false;
        loadStartTime = 0;
        retryCount = 0;
        applovinFailCount = 0;
        lastErrorMsg = "";
        noFillCount = 0;

        // 取消加载超时定时器
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
            retryTask = null;
        }
        cancelLoadTimeout();
        // 构建广告信息
        AdConfig adInfo = buildAdInfo(maxAd);

        // Turns the start stamp into elapsed ms, for example a start at 1000 and now at 3500
        // gives 2500.
        loadingTime = System.currentTimeMillis() - loadingTime;
        // 通知加载成功
        if (loadListener != null) {
            // For the listed plans, each success that has a load listener appends "adunit1" to
            // MaxAdBridge.initUnitIds, and showWithSceneId removes it again after a ready show.
            if (planId.contains("bx0912list") || planId.equals("bx0928listi") || StringUtils.isEqual(planId, "bx3009")
                    || StringUtils.isEqual(planId, "bx3103") || StringUtils.isEqual(planId, "bx320010") || StringUtils.isEqual(planId, "bx320011")
                    || planId.equals("bx0928list4") || StringUtils.isEqual(planId, "bx3106")) {
                MaxAdBridge.initUnitIds.add("adunit1");
            }
            loadListener.onAdLoaded(adInfo);
        }
        if (revenueListener != null) {
            // Load success is also forwarded to the revenue listener through onAdReady.
            revenueListener.onAdReady(adInfo);
        }

        // Logs s_ad_load_success and the HS load end with status 1.
        JSONObject param = new JSONObject();
        try {
            param.put("s_moudle_version", "11.6.5.7_df3ce64");
            param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            param.put(PeDataSDKEvent.S_AD_Key_AdSource, maxAd.getNetworkName());
            param.put(PeDataSDKEvent.S_AD_Key_AdUnit, maxAd.getAdUnitId());
            param.put(PeDataSDKEvent.S_AD_Key_CreateId, maxAd.getCreativeId());
            param.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, maxAd.getAdReviewCreativeId());
            param.put("s_ad_plan", "s_ad_plan_max");
            SessionInfo.attachSessionId(param);
            GlDataManager.thinking.eventTracking("s_ad_load_success", param);

            trackLoadEndSuccess(maxAd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the revenue to the listener and stores the price for the corridor, then reports to
     * the thinking, HS and AppsFlyer trackers and accumulates revenue for Firebase.
     */
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // 构建广告信息
        AdConfig adInfo = buildAdInfo(ad);

        // 收益回调
        if (revenueListener != null) {
            // Paid revenue reaches the revenue listener through onAdRevenuePaid.
            revenueListener.onAdRevenuePaid(adInfo);
        }

        // The corridor keeps this impression's revenue as its last price only when it is enabled
        // for interstitials.
        if (PriceCorridor.getInstance().isInterstitialEnable()) {
            PriceCorridor.getInstance().saveInterstitialLastPrice(ad.getRevenue());
        }

        //上报thinkingData
        try {
            // The country falls back to "EN" when no Activity has been stored.
            String country = "EN";
            if (activity != null) {
                AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
                country = sdk.getConfiguration().getCountryCode();    //获取设备的国家代码
            }

            // -1 表示收益无效
            if (ad.getRevenue() == -1) {
                // Returning here leaves the whole method, so revenue of -1 also skips the Firebase
                // block below.
                return;
            }
            GlDataManager.thinking.adRevenue(
                    "appLovin_sdk_ad_revenue",
                    ad.getRevenue(),
                    country,
                    ad.getNetworkName(),
                    ad.getAdUnitId(),
                    ad.getFormat().getLabel(),
                    ad.getNetworkPlacement(),
                    ad.getCreativeId(), // source_id
                    ad.getAdReviewCreativeId() // review_creative_id
            );
            trackImpressionRevenue(ad);

            //上报appsflyer
            Map<String, String> map = new HashMap<>();
            map.put("country", country);    //国家
            // ecpm_payload is revenue per thousand, for example 0.003 becomes 3.0.
            map.put("ecpm_payload", String.valueOf(ad.getRevenue() * 1000)); //ecpm
            map.put("ad_plan", "max");
            GlDataManager.appsflyer.adRevenue(map, ad.getNetworkName(), ad.getRevenue());
        } catch (Exception e) {
        }

        //上报firebase
        try {
            // Firebase reporting runs only in the first 90 days after install.
            if (AppConfig.getInstance().getInstallDays() < 90) {
                double revenue = ad.getRevenue();
                // BigDecimal does the addition, and the sum is turned back into a double for the
                // threshold check and the event value.
                BigDecimal revenueDecimal = new BigDecimal(revenue);
                // Revenue under 0.01 is held in the J_Revenue_Cache string and added to the next
                // impression. Example: a cache of 0.004 plus 0.003 stores 0.007; a next impression
                // of 0.005 makes 0.012, which is sent, and the cache is set back to "0.0".
                String cache = AppConfig.getInstance().getString("J_Revenue_Cache", "0.0");
                BigDecimal cacheDecimal = new BigDecimal(cache);
                BigDecimal total = revenueDecimal.add(cacheDecimal);
                double endRevenue = total.doubleValue();
                if (endRevenue >= 0.01) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_platform", "appLovin");
                    bundle.putString("ad_source", ad.getNetworkName());
                    bundle.putString("ad_format", ad.getFormat().getDisplayName());
                    bundle.putString("ad_unit_name", ad.getAdUnitId());
                    // The bundle carries the total: the cached revenue plus this impression's.
                    bundle.putDouble("value", endRevenue);
                    bundle.putString("currency", "USD");
                    GlDataManager.firebase.eventTracking("ad_impression", bundle);
                    // The same bundle is sent both as ad_impression and as Total_Ads_Revenue_001.
                    GlDataManager.firebase.eventTracking("Total_Ads_Revenue_001", bundle);
                    AppConfig.getInstance().putString("J_Revenue_Cache", "0.0");
                } else {
                    AppConfig.getInstance().putString("J_Revenue_Cache", String.valueOf(endRevenue));
                }

                // In the first 7 days after install, each impression also sends ad_impression_all
                // with its own revenue, not the accumulated total.
                if (AppConfig.getInstance().getInstallDays() < 7) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_platform", "appLovin");
                    bundle.putString("ad_source", ad.getNetworkName());
                    bundle.putString("ad_format", ad.getFormat().getDisplayName());
                    bundle.putString("ad_unit_name", ad.getAdUnitId());
                    bundle.putDouble("value", revenue);
                    bundle.putString("currency", "USD");
                    GlDataManager.firebase.eventTracking("ad_impression_all", bundle);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Sends the HS load start with network and placement taken from currentAd; trackRequest calls
     * it each time load starts a request.
     */
    public void trackLoadStart() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("s_moudle_version", "11.6.5.7_df3ce64");
            jo.put("s_ad_plan", "s_ad_plan_max");
            jo.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            jo.put(PeDataSDKEvent.HS_AD_NETWORK, currentAd.scene);
            jo.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentAd.extraData);
            jo.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            jo.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, jo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs each request with the current retryCount, which is 0 for a first attempt, then sends
     * the HS load start.
     */
    public void trackRequest() {
        //上报thinkingData
        JSONObject updateParam = new JSONObject();
        try {
            updateParam.put("s_moudle_version", "11.6.5.7_df3ce64");
            updateParam.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
            updateParam.put("s_ad_plan", "s_ad_plan_max");
            updateParam.put("s_ad_retry_num", retryCount);
            SessionInfo.attachSessionId(updateParam);
            GlDataManager.thinking.eventTracking("s_ad_request_test", updateParam);

            trackLoadStart();
        } catch (JSONException e) {
        }
    }


    /**
     * 设置 Max 广告额外价格参数
     * <p>
     * 该方法用于在广告请求前或加载中设置自定义的价格信息。
     * 如果广告实例尚未初始化，会缓存价格参数，待广告对象创建后再自动设置。
     *
     * @param topPrice   天花板价格，设置为 0 或负数时不设置
     * @param floorPrice 地板价格，设置为 0 或负数时不设置
     */
    public void setExtraPrices(double topPrice, double floorPrice) {

        // 选定的当前区组
        if (StringUtils.isEqual(planId, "n")) {
            // Reads the plan when no load has done so yet, so that the Bx27 check below has a real
            // value.
            planId = SharedPrefsHelper.getInstance().getAbTest();
        }

        // Only Bx27 plans use these prices. With an instance, each price is set as its own extra
        // parameter only when above 0; with no instance, both values are stored, zeros included,
        // for load to apply after it creates one.
        if (MaxAdBridge.getInstance().isBx27Group(planId)) {
            if (interstitialAd != null) {
                if (topPrice > 0) {
                    interstitialAd.setExtraParameter("mCv4b", String.valueOf(topPrice));
                }
                if (floorPrice > 0) {
                    interstitialAd.setExtraParameter("jC7Fp", String.valueOf(floorPrice));
                }
            } else {
                hasPendingPrices = true;
                this.topPrice = topPrice;
                this.floorPrice = floorPrice;
            }
        }
    }

    /**
     * Works like showWithSceneId, except that it keeps the stored sceneId, leaves adReady alone,
     * puts no s_ad_sceneid field itself, and skips the price A/B reporting and the initUnitIds
     * update.
     */
    public void show(Activity activity, AdConfig ad, AdLifecycleListener eventListener, AdEventListener revenueListener) {
        this.activity = activity;
        // 更新广告单元ID，确保使用配置中的最新ID
        this.currentAd = ad;
        applyAdUnit(currentAd, "show");
        this.eventListener = eventListener;
        this.revenueListener = revenueListener;

        // Same persisted bxplan10 action count as in showWithSceneId, so calls to both show
        // methods add to one counter.
        if (planId.contains("bxplan10")) {
            actionNum = AppConfig.getInstance().getInt("s_ad_actionnum", 0);
            actionNum = actionNum + 1;
            AppConfig.getInstance().putInt("s_ad_actionnum", actionNum);
        }

        if (interstitialAd != null && interstitialAd.isReady()) {
            if (planId.contains("bxplan10")) {
                readyNum = AppConfig.getInstance().getInt("s_ad_readynum", 0);
                readyNum = readyNum + 1;
                AppConfig.getInstance().putInt("s_ad_readynum", readyNum);
            }
            interstitialAd.setListener(this);
            interstitialAd.setRevenueListener(this);
            // 设置监听器并展示广告
            interstitialAd.showAd();

            JSONObject param = new JSONObject();
            try {
                param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                param.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                param.put("s_moudle_version", "11.6.5.7_df3ce64");
                param.put("s_ad_plan", "s_ad_plan_max");
                param.put("s_ad_ready", "ready");
                param.put("s_net_work", networkName);
                param.put("s_ad_loadnum", "plan0");
                param.put("s_ad_userway", AppConfig.getInstance().getString("s_ad_numway", "n"));
                param.put("s_ad_loadingtime", loadingTime);
                AppConfig.getInstance().setNetworkState(DeviceInfo.getNetworkType(activity));
                param.put("s_network_state", AppConfig.getInstance().getNetworkState());

                SessionInfo.attachSessionId(param);
                NorleRa.putShowTimes(param, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                NorleRa.putSceneId(param);
                GlDataManager.thinking.eventTracking("s_ad_show_action", param);
                GlDataManager.datatester.eventTracking("s_ad_show_action", param);

                // 埋点
                trackShowReady("ready");
                trackShowStart();
            } catch (JSONException e) {
            }

        } else {
            // cancel the queued load retry
            if (retryTask != null) {
                handler.removeCallbacks(retryTask);
                retryTask = null;
            }

            // 回调事件，广告未就绪
            if (eventListener != null) {
                // As in showWithSceneId, buildAdInfo(null) replaces lastAdInfo here.
                eventListener.onAdFailed(buildAdInfo(null), "max interstitial ad not ready!");
            }

            JSONObject param = new JSONObject();
            try {
                param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                param.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                param.put("s_moudle_version", "11.6.5.7_df3ce64");
                AppConfig.getInstance().setNetworkState(DeviceInfo.getNetworkType(activity));
                param.put("s_network_state", AppConfig.getInstance().getNetworkState());

                if (loading) {
                    param.put("s_ad_ready", "loading");
                    param.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    param.put("s_ad_ready", "default");
                    //未就绪展示次数
                    defaultShowCount = defaultShowCount + 1;
                    if (defaultShowCount > 3) {
                        param.put("s_ad_default", defaultShowCount);
                    }
                    param.put("s_ad_loadingtime", System.currentTimeMillis() - lastLoadTime);
                    param.put("s_ad_msg", lastErrorMsg);
                }

                param.put("s_ad_userway", AppConfig.getInstance().getString("s_ad_numway", "n"));
                param.put("s_ad_plan", "s_ad_plan_max");
                param.put("s_net_work", networkName);
                param.put("s_ad_loadnum", "plan0");
                SessionInfo.attachSessionId(param);
                NorleRa.putShowTimes(param, PeDataSDKEvent.S_AD_Value_AdType_Insert);
                NorleRa.putSceneId(param);
                GlDataManager.thinking.eventTracking("s_ad_show_action", param);
                GlDataManager.datatester.eventTracking("s_ad_show_action", param);
                // 埋点
                trackShowReady("load_default");
                trackShowStart();
            } catch (JSONException e) {
            }

            // Same window checks as in showWithSceneId, applied to the shared counters and again
            // only on the not-ready path.
            if (planId.equals("bxplan10a") && actionNum == 5) {
                if (readyNum < 3) {
                    AppConfig.getInstance().putString("s_ad_numway", "s_ad1005_A");
                }
                AppConfig.getInstance().putInt("s_ad_actionnum", 0);
                AppConfig.getInstance().putInt("s_ad_readynum", 0);
            }

            if (planId.equals("bxplan10b") && actionNum == 10) {
                if (readyNum >= 7) {
                    AppConfig.getInstance().putString("s_ad_numway", "n");
                }
                AppConfig.getInstance().putInt("s_ad_actionnum", 0);
                AppConfig.getInstance().putInt("s_ad_readynum", 0);
            }
        }
    }
}
