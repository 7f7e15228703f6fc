/*
 * Drives one shared rewarded ad from the AppLovin MAX SDK. load() picks an ad unit from the
 * caller's AdConfig, decides whether a request may go out, and starts it with a 65 second timeout;
 * showWithSceneId() shows a ready ad or reports why it could not. The class is its own load,
 * display and revenue listener, so SDK callbacks flow back into the fields that load() and show
 * set: the loading flag, the retry and no-fill counters, the current unit id and the stored
 * callbacks. Failures are retried through a main-thread Handler, and three no-fills in a row block
 * new requests for 30 minutes. Nearly every step also emits analytics events built as JSON objects
 * or Bundles.
 */
package adcallback;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.zaldetec.juggle.common.utils.DeviceInfo;
import com.zaldetec.juggle.common.utils.DeviceUtils;
import com.zaldetec.juggle.common.utils.SessionInfo;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.common.utils.AppConfig;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;
import ad.max.bridge.AdLoadRetryHelper;
import ad.max.bridge.MaxAdBridge;
import norlera.NorleRa;
import app.ads.config.AdConfig;
import app.ads.listener.AdEventListener;
import ad.price.PriceCorridor;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached as a single instance through getInstance(). Callers are expected to call load() before
 * showWithSceneId(), since a show only succeeds once the SDK reports the held instance ready.
 */
public class RewardedAdManager2 implements MaxRewardedAdListener, MaxAdRevenueListener {
    private static final String TAG = "e";
    /**
     * Last Activity passed to load() or showWithSceneId(). The retry task reuses it, and
     * onAdRevenuePaid reads the SDK country code through it.
     */
    public Activity activity;
    /**
     * Refreshed from SharedPrefsHelper on every load(). It decides the bx23 unit-switch rule and
     * the isAbEligibleB extras.
     */
    public String abTestGroup = "n";
    /**
     * Set by showWithSceneId and copied into show, click and revenue events.
     */
    public String sceneId = "unknow";
    /**
     * Replaced by every buildAdInfo call, so getEcpm reflects whichever SDK callback ran last, not
     * only the last load.
     */
    AdConfig lastAdInfo;
    private MaxRewardedAd rewardedAd;
    private AdConfig adInfo;
    private AdCallback loadCallback;
    private AdStateListener showCallback;
    private AdEventListener adEventListener;
    private String adUnitId;
    /**
     * Set by onUserRewarded during a show, then read and cleared in onAdHidden, so each show
     * starts as unrewarded.
     */
    private Boolean userRewarded = false;
    /**
     * Number of back-to-back failed loads. It feeds the retry delay and the s_ad_retry_num field.
     * It drops to zero on success, when a no-fill pause begins, or when load() cancels a pending
     * retry.
     */
    private int retryCount = 0;
    private int networkErrorCount = 0;
    /**
     * Counts consecutive failures with code 204. Together with lastNoFillTime it gates load().
     */
    private int noFillCount = 0;
    /**
     * Start of the no-fill pause. load() compares the current time against it, so the initial zero
     * always passes the 30 minute check.
     */
    private long lastNoFillTime = 0;
    /**
     * The pending 65 second watchdog. startTimeout cancels any earlier one first, so at most one
     * is armed at a time.
     */
    private Runnable requestTimeoutTask = null;
    private Runnable retryTask = null;
    private Handler handler;
    /**
     * True from the moment load() sends a request until the loaded, failed or timeout path clears
     * it. While true, further load() calls are rejected.
     */
    Boolean loading = false;
    /**
     * loadStartTime is cleared when a load ends, while lastRequestTime keeps the last request
     * time. This lets a failed show report how long ago the last request was made.
     */
    long loadStartTime = 0L;
    long lastRequestTime = 0L;
    long showStartTime = 0L;
    /**
     * Holds the request start time while loading and is turned into elapsed milliseconds in
     * onAdLoaded. showWithSceneId reports it as s_ad_loadingtime.
     */
    long loadLatency = 0L;
    String lastErrorMessage = "";
    /**
     * Counts shows that failed with no load in progress. It is never reset in this class.
     */
    int defaultCount = 0;
    /**
     * Network name of the last ad passed through buildAdInfo. The show events read it.
     */
    String networkName = "";

    /**
     * The Handler is bound to the main looper whatever the calling thread, so the timeout and
     * retry tasks always run on the main thread. When the instance is built on a background thread
     * with no looper, a looper is prepared for that thread first.
     */
    private RewardedAdManager2() {
        if (!DeviceUtils.isMainThread()) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        }
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Picks the unit id out of the comma-separated options text through splitAndPick with index 2,
     * and writes it both to the config's tag and to adUnitId. Because onAdClicked can replace that
     * text with the hint, a later call may yield a different unit.
     */
    private void resolveAdUnitId(AdConfig adInfo, String action) {
        adInfo.tag = this.adUnitId = MaxAdBridge.splitAndPick(adInfo.mrecConfig.options.text, ",", 2);
    }


    /**
     * Returns the one instance, created by SingletonHolder's class initialization on the first
     * call.
     */
    public static RewardedAdManager2 getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Only users in that bx23 group can switch units. For them, a missing ad instance or an
     * empty unit id counts as changed, which forces a new instance. Every other group always
     * gets false.
     */
    private boolean isAdUnitChanged() {
        if (MaxAdBridge.getInstance().isBx23Group(abTestGroup)) {
            if (rewardedAd != null && !TextUtils.isEmpty(rewardedAd.getAdUnitId())) {
                return !rewardedAd.getAdUnitId().equals(adUnitId);
            }
            return true;
        }
        return false;
    }


    private static class SingletonHolder {
        private static RewardedAdManager2 instance = new RewardedAdManager2();
    }

    /**
     * Copies the SDK ad's unit, network, placement and creative into a fresh AdConfig. The network
     * goes to both scene and networkName, and the network placement goes to extraData. It also
     * updates lastAdInfo and networkName as side effects, which getEcpm and the show-time events
     * read later.
     */
    public AdConfig buildAdInfo(MaxAd ad) {
        AdConfig adInfo = new AdConfig();
        this.lastAdInfo = adInfo;
        adInfo.adType = AdConfig.AdType.rewardAd;

        adInfo.tag = ad.getAdUnitId();
        adInfo.scene = ad.getNetworkName();
        networkName = ad.getNetworkName();
        adInfo.extraData = ad.getNetworkPlacement();

        adInfo.placementId = ad.getCreativeId();
        adInfo.adUnitId = ad.getAdUnitId();
        adInfo.networkName = ad.getNetworkName();
        // AppLovin reports -1 when the revenue is unknown
        if (ad.getRevenue() != -1) {
            adInfo.bidPrice = ad.getRevenue();
            adInfo.revenue = ad.getRevenue();
        }


        return adInfo;
    }

    /**
     * Shared failure reporter. load() also uses it for rejected calls (already ready, already
     * loading, no-fill pause), and so does the timeout, so this event covers more than SDK
     * failures. The caller's JSON is filled in place.
     */
    private void trackLoadFail(JSONObject attach, String msg) {
        try {
            attach.put("s_moudle_version", "11.6.5.7_df3ce64");
            attach.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            attach.put("s_ad_msg", msg);
            attach.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", attach);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Every piece of load state is cleared first. This keeps a later load() from being
        // rejected as loading, and stops a stale retry or timeout from firing after this success.
        loading = false;
        loadStartTime = 0L;
        retryCount = 0;
        lastErrorMessage = "";
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
            retryTask = null;
        }
        noFillCount = 0;
        networkErrorCount = 0;
        cancelTimeout();
        final AdConfig adInfo = buildAdInfo(ad);
        // loadLatency held the start time set in load(). For example, a load started at 10,000 ms
        // that completes at 12,500 ms gives 2,500 ms.
        loadLatency = (System.currentTimeMillis() - loadLatency);

        if (loadCallback != null) {

            // For the isAbEligibleB group, the unit name is added to the shared extraUnitIds
            // before the caller hears of the ready ad.
            if (MaxAdBridge.getInstance().isAbEligibleB(abTestGroup)) {
                MaxAdBridge.extraUnitIds.add("adunit3");
            }
            loadCallback.onAdReady(adInfo);

        }

        // The event listener is told separately, even when no load callback is set.
        if (adEventListener != null) adEventListener.onAdReady(adInfo);

        final JSONObject param = new JSONObject();
        try {
            param.put("s_moudle_version", "11.6.5.7_df3ce64");
            param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            param.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            param.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            param.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
            param.put("s_ad_plan", "s_ad_plan_max");
            SessionInfo.attachSessionId(param);

            GlDataManager.thinking.eventTracking("s_ad_load_success", param);
            trackLoadSuccess(ad);

        } catch (JSONException e) {
        }
    }

    @Override
    public void onAdLoadFailed(String failedAdUnitId, MaxError maxError) {
        loading = false;
        loadStartTime = 0L;
        // Code 204 is counted as a no-fill, and any other error breaks the streak, so only
        // consecutive no-fills add up. For example, 204, 204, 500, 204 leaves the count at 1.
        if (maxError.getCode() == 204) {
            ++noFillCount;
        } else {
            noFillCount = 0;
        }

        // networkErrorCount likewise counts consecutive failures whose message mentions that host.
        // It is sent as s_ad_load_fail_num_test.
        if (maxError.getMessage().contains("ms.applovin.com")) {
            ++networkErrorCount;
        } else {
            networkErrorCount = 0;
        }

        // The timeout is cancelled so it cannot report a second failure for the same request.
        cancelTimeout();
        JSONObject attach = new JSONObject();

        try {
            attach.put(PeDataSDKEvent.S_AD_Key_AdUnit, failedAdUnitId);
            attach.put("s_ad_load_fail_num_test", String.valueOf(networkErrorCount));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        lastErrorMessage = maxError.getMessage();
        trackLoadFail(attach, maxError.getMessage());
        trackLoadEnd(maxError);
        // The caller is notified on every failure, including ones that will be retried.
        if (loadCallback != null) loadCallback.onAdError(failedAdUnitId, maxError.getMessage());

        // Three no-fills in a row pause loading for 30 minutes
        if (noFillCount >= 3) {
            retryCount = 0;
            lastNoFillTime = System.currentTimeMillis();
        } else {
            // Any other failure is retried after a growing wait; load() and onAdLoaded drop the
            // queued retry.
            retryCount++;
            // The task nulls retryTask before calling load(), so load() sees no pending retry and
            // keeps retryCount. This lets the delay grow over consecutive failures instead of
            // restarting. The task reuses the activity, config and callbacks stored in fields.
            retryTask = () -> {
                retryTask = null;
                load(activity, adInfo, loadCallback, adEventListener);
            };
            handler.postDelayed(retryTask, AdLoadRetryHelper.getRetryDelayMillis(retryCount));
        }

    }

    /**
     * Arms a 65 second watchdog on the main handler, replacing any earlier one. If it fires, the
     * caller gets an error and loading is cleared so load() can be called again. The watchdog does
     * not cancel the SDK request and schedules no retry.
     */
    public void startTimeout() {
        cancelTimeout();
        long timeout = TimeUnit.SECONDS.toMillis(65L);
        requestTimeoutTask = new Runnable() {
            public void run() {
                handler.removeCallbacks(RewardedAdManager2.this.requestTimeoutTask);
                RewardedAdManager2.this.requestTimeoutTask = null;
                if (loadCallback != null)
                    loadCallback.onAdError(adUnitId, "jsdk=20041 max request timeout!!! time is 65s");
                loading = false;
                loadStartTime = 0L;
                JSONObject attach = new JSONObject();

                try {
                    attach.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (Exception e) {
                }

                trackLoadFail(attach, "jsdk=20041 max request timeout!!! time is 65s");
            }
        };
        this.handler.postDelayed(this.requestTimeoutTask, timeout);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
        if (showCallback != null) {
            AdConfig adInfo = buildAdInfo(ad);
            showCallback.onAdShowFailed(adInfo, maxError.getMessage());
        }

        JSONObject param = new JSONObject();
        try {
            param.put("s_moudle_version", "11.6.5.7_df3ce64");
            param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            param.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            param.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            param.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
            param.put("s_ad_msg", maxError.getMessage());
            param.put("s_ad_plan", "s_ad_plan_max");
            param.put("s_ad_sceneid", sceneId);
            SessionInfo.attachSessionId(param);
            NorleRa.putSceneId(param);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        if (showCallback != null) {
            AdConfig adInfo = buildAdInfo(ad);
            showCallback.onAdShown(adInfo);
        }

        JSONObject param = new JSONObject();
        try {
            param.put("s_moudle_version", "11.6.5.7_df3ce64");
            param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            param.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            param.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            param.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
            param.put("s_ad_plan", "s_ad_plan_max");
            param.put("s_ad_sceneid", sceneId);
            NorleRa.putSceneId(param);
            GlDataManager.thinking.eventTracking("s_ad_show_success", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        final AdConfig adInfo = buildAdInfo(ad);
        if (showCallback != null) {
            showCallback.onAdClosed(adInfo, userRewarded);
        }
        userRewarded = false;
        trackShowEnd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        if (showCallback != null) {
            AdConfig adInfo = buildAdInfo(ad);
            showCallback.onAdClicked(adInfo);
        }

        JSONObject param = new JSONObject();
        try {
            param.put("s_moudle_version", "11.6.5.7_df3ce64");
            param.put("s_ad_plan", "s_ad_plan_max");
            param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
            param.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
            param.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
            param.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
            param.put("s_ad_sceneid", sceneId);
            SessionInfo.attachSessionId(param);
            NorleRa.putSceneId(param);
            GlDataManager.thinking.eventTracking("s_ad_click", param);
            trackClick(ad);
        } catch (JSONException e) {

        }

        // After a click on an ad whose network name contains AdMob, the options text is replaced
        // by the hint when one exists, so the next resolveAdUnitId picks from the hint's list.
        if (ad.getNetworkName().contains("AdMob")) {
            if (this.adInfo.mrecConfig.options.hint != null) {
                this.adInfo.mrecConfig.options.text = this.adInfo.mrecConfig.options.hint;
            }
        }

    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        final AdConfig adInfo = buildAdInfo(ad);
        if (adEventListener != null) {
            adEventListener.onAdRevenuePaid(adInfo);
        }
        if (PriceCorridor.getInstance().isRewardEnable()) {
            PriceCorridor.getInstance().saveRewardLastPrice(ad.getRevenue());
        }
        try {
            // Falls back to "EN" when no activity has been stored.
            String countryCode = "EN";
            if (activity != null) {
                countryCode = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
            }
            // AppLovin reports -1 when the revenue is unknown
            if (ad.getRevenue() == -1) {
                return;
            }
            GlDataManager.thinking.adRevenue("appLovin_sdk_ad_revenue", ad.getRevenue(), countryCode, ad.getNetworkName(),
                    ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getNetworkPlacement(), ad.getCreativeId(),
                    ad.getAdReviewCreativeId());
            trackRevenue(ad);
            Map<String, String> revenueParams = new HashMap<>();
            revenueParams.put("country", countryCode);
            // Revenue per impression times 1000 gives the eCPM; for example, 0.0025 becomes 2.5.
            revenueParams.put("ecpm_payload", String.valueOf(ad.getRevenue() * 1000.0));
            revenueParams.put("ad_plan", "max");
            GlDataManager.appsflyer.adRevenue(revenueParams, ad.getNetworkName(), ad.getRevenue());
        } catch (Exception e) {

        }

        try {
            // Only installs younger than 90 days send these events.
            if (AppConfig.getInstance().getInstallDays() < 90) {
                double revenue = ad.getRevenue();
                // Revenue is summed as a BigDecimal with the cached string value. For example, a
                // cache of "0.006" and revenue of 0.003 give 0.009, which is stored back. A later
                // 0.002 gives 0.011, which is sent as the value, and the cache returns to "0.0".
                BigDecimal currentRevenue = new BigDecimal(revenue);
                String cachedRevenue = AppConfig.getInstance().getString("J_Revenue_Cache", "0.0");
                double totalRevenue = currentRevenue.add(new BigDecimal(cachedRevenue)).doubleValue();
                // Small revenues accumulate in the cache until they reach 0.01
                if (totalRevenue >= 0.01) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_platform", "appLovin");
                    bundle.putString("ad_source", ad.getNetworkName());
                    bundle.putString("ad_format", ad.getFormat().getDisplayName());
                    bundle.putString("ad_unit_name", ad.getAdUnitId());
                    bundle.putDouble("value", totalRevenue);
                    bundle.putString("currency", "USD");
                    GlDataManager.firebase.eventTracking("ad_impression", bundle);
                    GlDataManager.firebase.eventTracking("Total_Ads_Revenue_001", bundle);
                    AppConfig.getInstance().putString("J_Revenue_Cache", "0.0");
                } else {
                    AppConfig.getInstance().putString("J_Revenue_Cache", String.valueOf(totalRevenue));
                }
                // For installs under 7 days old, each impression is also sent with its own
                // revenue, unaffected by the cache.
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

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        if (reward != null) {
            userRewarded = true;
        } else {
            userRewarded = false;
        }

        JSONObject param = new JSONObject();
        try {
            param.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put("s_moudle_version", "11.6.5.7_df3ce64");
            param.put("s_ad_rewarded", userRewarded);
            param.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_rewarded", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by the listener interface; nothing happens on video start or completion.
     */
    @Override
    public void onRewardedVideoStarted(MaxAd ad) {

    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {

    }

    /**
     * Removes the pending watchdog, if any. With none armed it does nothing.
     */
    public void cancelTimeout() {
        if (requestTimeoutTask != null) {
            handler.removeCallbacks(requestTimeoutTask);
            requestTimeoutTask = null;
        }

    }

    /**
     * Sends the request event with the current retry count, then the load-start event. load()
     * calls it just before startTimeout and the SDK request.
     */
    public void trackRequest() {
        JSONObject attach = new JSONObject();
        try {
            attach.put("s_moudle_version", "11.6.5.7_df3ce64");
            attach.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            attach.put("s_ad_plan", "s_ad_plan_max");
            attach.put("s_ad_retry_num", retryCount);
            SessionInfo.attachSessionId(attach);
            GlDataManager.thinking.eventTracking("s_ad_request_test", attach);
            trackLoadStart();
        } catch (JSONException e) {

        }

    }

    /**
     * Reads the network and placement from the caller's config held in adInfo, not from the last
     * SDK ad.
     */
    public void trackLoadStart() {
        JSONObject param = new JSONObject();
        try {
            param.put("s_moudle_version", "11.6.5.7_df3ce64");
            param.put("s_ad_plan", "s_ad_plan_max");
            param.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.scene);
            param.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.extraData);
            param.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            param.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, param);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the start time that trackShowEnd subtracts. It runs on both the ready and the
     * not-ready show paths.
     */
    private void trackShowStart() {
        showStartTime = System.currentTimeMillis();
        JSONObject param = new JSONObject();
        try {
            param.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            param.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.extraData);
            param.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            param.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A readyState of "ready" maps to 1, and any other text, such as the not-ready path's value,
     * maps to 0.
     */
    private void trackShowReady(String readyState) {
        JSONObject param = new JSONObject();
        try {
            param.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            param.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.extraData);
            param.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            param.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            param.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(readyState) ? 1 : 0);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show time is now minus showStartTime, which is then reset. For example, an ad shown at
     * 40,000 ms and closed at 70,000 ms reports 30,000.
     */
    private void trackShowEnd() {
        JSONObject param = new JSONObject();
        try {
            param.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - showStartTime);
            param.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put(PeDataSDKEvent.HS_AD_NETWORK, adInfo.scene);
            param.put(PeDataSDKEvent.HS_AD_PLACEMENT, adInfo.extraData);
            param.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            param.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            param.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, param);
            showStartTime = 0L;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Failure form of the load-end event, with status 0. The waterfall latency falls back to -1
     * when the error carries no waterfall, and a null keyword list is sent as "n".
     */
    private void trackLoadEnd(MaxError maxError) {
        JSONObject param = new JSONObject();
        try {
            List<String> keyWords = AppConfig.getInstance().getKeywords();
            param.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            param.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            param.put(PeDataSDKEvent.HS_AD_KEYWORD, keyWords == null ? "n" : keyWords.toString());
            param.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, maxError.getRequestLatencyMillis());
            param.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, maxError.getWaterfall() == null ? -1L : maxError.getWaterfall().getLatencyMillis());
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, param);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Success form of the load-end event, with status 1. It uses the loaded ad's unit id rather
     * than the adUnitId field.
     */
    private void trackLoadSuccess(MaxAd ad) {
        JSONObject param = new JSONObject();
        try {
            List<String> keyWords = AppConfig.getInstance().getKeywords();
            param.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            param.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
            param.put(PeDataSDKEvent.HS_AD_KEYWORD, keyWords == null ? "n" : keyWords.toString());
            param.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, ad.getRequestLatencyMillis());
            param.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, ad.getWaterfall() == null ? -1L : ad.getWaterfall().getLatencyMillis());
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, param);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Click event built entirely from the clicked ad plus the current sceneId.
     */
    private void trackClick(MaxAd maxAd) {
        JSONObject param = new JSONObject();
        try {
            param.put(PeDataSDKEvent.HS_AD_NETWORK, maxAd.getNetworkName());
            param.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put(PeDataSDKEvent.HS_AD_PLACEMENT, maxAd.getNetworkPlacement());
            param.put(PeDataSDKEvent.HS_AD_UNIT_ID, maxAd.getAdUnitId());
            param.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, param);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Impression revenue event, sent as USD with the raw per-impression revenue.
     */
    private void trackRevenue(MaxAd maxAd) {
        JSONObject param = new JSONObject();
        try {
            param.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            param.put(PeDataSDKEvent.HS_AD_NETWORK, maxAd.getNetworkName());
            param.put(PeDataSDKEvent.HS_AD_PLACEMENT, maxAd.getNetworkPlacement());
            param.put(PeDataSDKEvent.HS_AD_UNIT_ID, maxAd.getAdUnitId());
            param.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            param.put(PeDataSDKEvent.HS_AD_VALUE, maxAd.getRevenue());
            param.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the unit id and adds it to the SDK's disable_b2b_ad_unit_ids extra parameter. It
     * then takes exactly one of four branches: report the ready ad, reject because a load is
     * running, send a new request, or reject because of the no-fill pause.
     */
    public void load(final Activity activity, final AdConfig adInfo, final AdCallback listener, AdEventListener adEventListener) {
        this.abTestGroup = SharedPrefsHelper.getInstance().getAbTest();
        this.adInfo = adInfo;
        this.activity = activity;
        this.adEventListener = adEventListener;
        resolveAdUnitId(adInfo, "load");
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(activity).getSettings();
        String existIds = settings.getExtraParameters().get("disable_b2b_ad_unit_ids");
        // The id is appended to the comma-separated list only if the list's text does not already
        // contain it; for example, "u1" plus "u2" becomes "u1,u2".
        if (StringUtils.isNotEmpty(this.adUnitId)) {
            if (StringUtils.isEmpty(existIds)) {
                settings.setExtraParameter("disable_b2b_ad_unit_ids", this.adUnitId);
            } else if (!existIds.contains(this.adUnitId)) {
                settings.setExtraParameter("disable_b2b_ad_unit_ids", existIds + "," + adUnitId);
            }
        }
        // An ad that is already ready is reported to the listener at once and no request is made.
        // The loadCallback field is not replaced in this branch.
        if (this.isAdReady()) {
            if (listener != null) listener.onAdReady(adInfo);
            JSONObject attach = new JSONObject();

            try {
                attach.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            trackLoadFail(attach, "jsdk=20011 max reward ad is ready, not to reload");
        } else if (loading) {
            if (listener != null) {
                listener.onAdError(adUnitId, "jsdk=20031 max reward ad is loading, this call to load is invalid");
            }

            JSONObject attach = new JSONObject();

            try {
                attach.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            trackLoadFail(attach, "jsdk=20031 max reward ad is loading, this call to load is invalid");
        } else if (System.currentTimeMillis() - lastNoFillTime >= 1800000L && noFillCount < 3) {
            // The first request creates the SDK instance for the resolved unit and clears the
            // checked flag.
            if (this.rewardedAd == null) {
                this.rewardedAd = MaxRewardedAd.getInstance(this.adUnitId, activity);
                adInfo.mrecConfig.options.checked = false;
            } else {
                // A new instance is made when the checked flag was set or, for the bx23 group,
                // when the unit id no longer matches the current one.
                if (this.adInfo.mrecConfig.options.checked || this.isAdUnitChanged()) {
                    this.rewardedAd = MaxRewardedAd.getInstance(this.adUnitId, activity);
                    this.adInfo.mrecConfig.options.checked = false;
                }

            }
            // Listeners are set on every request, since the instance may have just been replaced.
            this.rewardedAd.setListener(this);
            this.rewardedAd.setRevenueListener(this);
            // The callback is stored here so the SDK callbacks and the retry task can reach it.
            this.loadCallback = listener;
            loading = true;
            loadStartTime = System.currentTimeMillis();
            lastRequestTime = System.currentTimeMillis();
            loadLatency = System.currentTimeMillis();
            this.trackRequest();
            this.startTimeout();
            // Sending a real request ends any no-fill pause.
            this.lastNoFillTime = 0L;
            // A pending retry is cancelled because this request supersedes it. retryCount is reset
            // only in that case.
            if (this.retryTask != null) {
                this.handler.removeCallbacks(this.retryTask);
                this.retryTask = null;
                this.retryCount = 0;
            }

            this.rewardedAd.loadAd();


        } else {
            // Rejection during the pause. Resetting noFillCount afterwards leaves the 30 minute
            // window alone to decide later calls.
            if (listener != null) {
                listener.onAdError(adUnitId, "jsdk=20021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
            }

            JSONObject attach = new JSONObject();

            try {
                attach.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            trackLoadFail(attach, "jsdk=20021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
            noFillCount = 0;
        }

    }

    /**
     * False when no instance exists yet; otherwise the SDK's own readiness.
     */
    public Boolean isAdReady() {
        return rewardedAd != null ? rewardedAd.isReady() : false;
    }


    /**
     * Last reported revenue per impression, scaled to per thousand. For example, a bidPrice of
     * 0.004 gives 4.0. Before any callback has built an AdConfig, the result is 0.0.
     */
    public double getEcpm() {
        return lastAdInfo == null ? 0.0D : 1000.0D * lastAdInfo.bidPrice;
    }

    /**
     * Stores the scene and callbacks, re-resolves the unit id, and shows only if the held instance
     * is ready; otherwise it reports a failure. Both paths emit s_ad_show_action and the
     * show-ready and show-start events.
     */
    public void showWithSceneId(String sceneId, Activity activity, AdConfig adInfo, AdStateListener listener, AdEventListener adEventListener) {
        this.adInfo = adInfo;
        this.activity = activity;
        this.showCallback = listener;
        this.adEventListener = adEventListener;
        this.sceneId = sceneId;
        resolveAdUnitId(adInfo, "showWithSceneID");
        if (this.isAdReady()) {
            // Listeners are re-attached before showAd so the display, reward and revenue callbacks
            // come back to this object.
            this.rewardedAd.setListener(this);
            this.rewardedAd.setRevenueListener(this);
            this.rewardedAd.showAd();
            JSONObject attach = new JSONObject();

            try {
                attach.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                attach.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                attach.put("s_moudle_version", "11.6.5.7_df3ce64");
                attach.put("s_ad_ready", "ready");
                if (MaxAdBridge.getInstance().isAbEligibleB(abTestGroup)) {
                    String priceResult = MaxAdBridge.getInstance().getPriceRangeText();
                    if (StringUtils.isNotEmpty(priceResult) && priceResult.contains(">")) {
                        // Format is "high>low"
                        String[] prices = priceResult.split(">");
                        if (prices.length > 1) {
                            attach.put("s_ad_lowprice", prices[1]);
                            attach.put("s_ad_highprice", prices[0]);
                        }
                    }
                }

                attach.put("s_ad_sceneid", this.sceneId);
                attach.put("s_ad_plan", "s_ad_plan_max");
                attach.put("s_net_work", networkName);
                attach.put("s_ad_loadingtime", loadLatency);
                // The network type is refreshed into AppConfig right before it is read back.
                AppConfig.getInstance().setNetworkState(DeviceInfo.getNetworkType(activity));
                attach.put("s_network_state", AppConfig.getInstance().getNetworkState());
                SessionInfo.attachSessionId(attach);
                NorleRa.putShowTimes(attach, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                NorleRa.putSceneId(attach);
                GlDataManager.thinking.eventTracking("s_ad_show_action", attach);
                GlDataManager.datatester.eventTracking("s_ad_show_action", attach);
                trackShowReady("ready");
                trackShowStart();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // When no ad is ready, the pending retry is dropped before the show failure is
            // reported.
            if (this.retryTask != null) {
                this.handler.removeCallbacks(this.retryTask);
                this.retryTask = null;
            }
            if (listener != null) {
                listener.onAdShowFailed(adInfo, "max reward ad not ready!");
            }

            JSONObject attach = new JSONObject();

            try {
                attach.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                attach.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                attach.put("s_ad_sceneid", sceneId);
                attach.put("s_moudle_version", "11.6.5.7_df3ce64");
                AppConfig.getInstance().setNetworkState(DeviceInfo.getNetworkType(activity));
                attach.put("s_network_state", AppConfig.getInstance().getNetworkState());
                // A not-ready show is classed as loading, with the time since the current request
                // began, or as default, with the time since the last request and the last load
                // error.
                if (this.loading) {
                    attach.put("s_ad_ready", "loading");
                    attach.put("s_ad_loadingtime", System.currentTimeMillis() - this.loadStartTime);
                } else {
                    attach.put("s_ad_ready", "default");
                    ++this.defaultCount;
                    // s_ad_default is added only from the fourth default failure on.
                    if (this.defaultCount > 3) {
                        attach.put("s_ad_default", this.defaultCount);
                    }

                    attach.put("s_ad_loadingtime", System.currentTimeMillis() - this.lastRequestTime);
                    attach.put("s_ad_msg", this.lastErrorMessage);
                }

                attach.put("s_ad_plan", "s_ad_plan_max");
                attach.put("s_net_work", networkName);
                SessionInfo.attachSessionId(attach);
                NorleRa.putShowTimes(attach, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                NorleRa.putSceneId(attach);
                GlDataManager.thinking.eventTracking("s_ad_show_action", attach);
                GlDataManager.datatester.eventTracking("s_ad_show_action", attach);
                trackShowReady("load_deault");
                this.trackShowStart();
            } catch (JSONException e) {

            }
        }

    }

}
