/*
 * Loads and shows one AppLovin MAX rewarded ad for the whole app, and receives that ad's load,
 * display, reward and revenue events. load() turns a request away while one is in flight, during
 * the no-fill cool-down, or when an ad is already ready. Otherwise it creates or reuses the
 * MaxRewardedAd, arms a 65-second timeout and sends the request. onAdLoaded and onAdLoadFailed
 * clear the loading state, cancel the timeout and notify the stored load callback; after a failure
 * they queue a delayed retry on a main-looper handler. show() and showWithSceneId() display a
 * ready ad or fail at once, and almost every step sends analytics events. Callbacks, counters and
 * the current config are instance fields shared by every caller.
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
import com.zaldetec.juggle.common.utils.AppConfig;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.DeviceInfo;
import com.zaldetec.juggle.common.utils.DeviceUtils;
import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.common.utils.SessionInfo;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;

import ad.max.bridge.AdLoadRetryHelper;
import ad.max.bridge.MaxAdBridge;
import ad.price.PriceCorridor;
import norlera.NorleRa;
import app.ads.config.AdConfig;
import app.ads.listener.AdEventListener;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so that one object receives load, display, reward and
 * revenue events. load() and both show methods register it on rewardedAd again each time, because
 * rewardedAd may have been replaced since the last call.
 */
public class MaxRewardAd implements MaxRewardedAdListener, MaxAdRevenueListener {

    /**
     * Created lazily by load(). It is replaced by a new MaxRewardedAd when the config's checked
     * flag is set or needsNewAd() returns true. While it is null, isAdReady() reports false.
     */
    private MaxRewardedAd rewardedAd;
    /**
     * Set by onUserRewarded during a display. onAdHidden passes it to the show callback and then
     * resets it to false, so each display starts unrewarded.
     */
    private Boolean rewarded = false;
    /**
     * The config most recently built by buildAdInfo from a MaxAd; getEcpm() reads its bidPrice. It
     * is not the config passed in by callers.
     */
    AdConfig adInfo;
    /**
     * The config passed to the last load or show. The queued retry reloads with it, the start and
     * end reports read its scene and extraData, and onAdClicked may rewrite its options.text.
     */
    private AdConfig currentAdInfo;
    /**
     * Re-resolved from the config on every load and show. It is used in the load and show reports
     * and compared with rewardedAd's unit in needsNewAd().
     */
    private String adUnitId;
    /**
     * The activity from the last load or show. The queued retry reloads with it, the not-ready
     * show reports read the network type through it, and onAdRevenuePaid reads the country code
     * through it.
     */
    public Activity activity;
    /**
     * Replaced by each show call. Display, click, hide and display-failure events go to the
     * callback of the most recent show.
     */
    private AdStateListener showCallback;
    /**
     * Replaced by every load and show. It receives onAdReady after a load and onAdRevenuePaid for
     * each paid impression.
     */
    private AdEventListener revenueCallback;
    /**
     * Stored only when load() actually sends a request. Calls that are turned away report to their
     * own argument and leave this field unchanged.
     */
    private AdCallback loadCallback;
    /**
     * Counts the retries of the current request chain. onAdLoadFailed raises it, and it is reset
     * to 0 on success or on the third straight no-fill. It is also reset when a new load() cancels
     * a queued retry.
     */
    private int retryCount = 0;
    /**
     * Set to true when showWithSceneId displays, or when load() finds an ad already ready and has
     * a callback. Set to false when showWithSceneId finds no ready ad. show() leaves it unchanged.
     */
    public Boolean isShowRequested = false;

    // 网络错误计数器
    private int networkErrorCount = 0;

    // 记录连续无填充次数
    private int noFillCount = 0;
    // 记录连续无填充达到上限的时间
    private long lastNoFillTime = 0;
    /**
     * Bound to the main looper, so the timeout task and the retry task both run on the main
     * thread, whatever thread first created the instance.
     */
    private Handler mainHandler;
    /**
     * Holds the armed 65-second timeout, or null. cancelTimeout() and the task itself clear it.
     */
    private Runnable timeoutTask = null;
    /**
     * Holds the queued retry, or null. The retry lambda nulls it before it reloads, and load(),
     * onAdLoaded and the not-ready show branches remove it.
     */
    private Runnable pendingTask = null;

    /**
     * true from the moment load() sends a request until onAdLoaded, onAdLoadFailed or the timeout
     * resets it. While it is true, further load() calls get error 20031.
     */
    Boolean isLoading = false; // 是否正在加载广告
    long loadStartTime = 0; // 加载开始时间

    /**
     * Stamped on each request and never cleared. The not-ready show reports use it to give the
     * time since the last request once nothing is loading.
     */
    long lastRequestTime = 0;

    /**
     * Set by trackShowStart and read and zeroed by trackShowEnd to give the display duration.
     */
    long showStartTime = 0;
    /**
     * Holds the request start timestamp until onAdLoaded replaces it with the elapsed
     * milliseconds.
     */
    long loadDuration = 0;
    /**
     * The last SDK load error message. It is cleared on success and reported as s_ad_msg when a
     * show finds no ad and nothing loading.
     */
    String lastErrorMessage = "";

    /**
     * Stays "n" until load() or applyPriceParams reads the stored A/B group. The Bx23, Bx27 and
     * isAbEligibleB checks all read this field.
     */
    public String abTestGroup = "n";
    /**
     * Written only by showWithSceneId, so show() and the later listener events report whatever
     * scene the last showWithSceneId set.
     */
    public String sceneId = "unknow";
    /**
     * Counts shows that found no ready ad and no request in flight. Nothing in this class resets
     * it.
     */
    int defaultCount = 0;
    /**
     * Written as a side effect of buildAdInfo. The show reports therefore carry the network of the
     * last MaxAd seen, and the field stays empty before the first one.
     */
    String networkName = "";

    // 广告对象创建前待设置的价格
    private boolean hasPendingPrices;
    /**
     * These two values matter only while hasPendingPrices is true. load() applies them once it has
     * created rewardedAd in a Bx27 group, then zeroes them.
     */
    private double pendingCeilingPrice;
    private double pendingFloorPrice;


    /**
     * 解析并设置 adUnitId
     *
     * @param ad     AdConfig 对象
     * @param action 操作名称（如 "load" 或 "show"）
     */
    private void resolveAdUnitId(AdConfig ad, String action) {
        // splitAndPick is called with "," and index 0. Its result becomes both adUnitId and
        // ad.tag.
        // 解析有效 adUnitId
        adUnitId = MaxAdBridge.splitAndPick(ad.mrecConfig.options.text, ",", 0);
        // The caller's config gets the resolved id as its tag. A config later handed back through
        // onAdShowFailed or onAdReady from this call therefore carries the unit that was actually
        // used.
        ad.tag = adUnitId;
    }

    /**
     * The instance is created on the first getInstance() call, and class initialization makes that
     * happen once. All callers share this one object, so each load or show replaces the callbacks,
     * activity and ad config of the previous one; a load takes the load callback only when it
     * sends a request.
     */
    private static class SingletonHolder {
        private static MaxRewardAd instance = new MaxRewardAd();
    }

    public static MaxRewardAd getInstance() {
        return MaxRewardAd.SingletonHolder.instance;
    }

    /**
     * 判定是否需要重新创建广告对象
     *
     * @return
     */
    private boolean needsNewAd() {
        boolean newAd = false;
        // Outside a Bx23 group this returns false. An existing object is then replaced only when
        // the config's checked flag is set.
        if (MaxAdBridge.getInstance().isBx23Group(abTestGroup)) {
            if (rewardedAd == null || TextUtils.isEmpty(rewardedAd.getAdUnitId())) {
                //未创建对象或者unitid为空
                newAd = true;
            } else {
                // Example: if rewardedAd was created for "u1" and the config now resolves to "u2",
                // this gives true and load() builds a new object for "u2". Matching ids give false
                // and the object is reused.
                newAd = !rewardedAd.getAdUnitId().equals(adUnitId);
            }
            return newAd;
        }
        return newAd;
    }

    /**
     * This shows the loaded ad and reports s_ad_show_action. Unlike showWithSceneId, it leaves
     * isShowRequested and sceneId unchanged. When the ad is not ready, any queued retry is
     * cancelled and the callback gets onAdShowFailed at once.
     */
    public void show(Activity activity, AdConfig ad, AdStateListener callback, AdEventListener revenueCallback) {
        // Each show overwrites the shared config, activity and callbacks. Listener events from
        // this display therefore reach the callbacks passed here, not those of an earlier caller.
        this.currentAdInfo = ad;
        this.activity = activity;
        // 解析有效 adUnitId
        resolveAdUnitId(ad, "show");
        this.showCallback = callback;
        this.revenueCallback = revenueCallback;
        // When no load has created rewardedAd, this is false, so a show before any load always
        // takes the failure branch.
        if (isAdReady()) {
            // The listeners are re-registered before showAd() so that this object, and through it
            // showCallback, receives the display, hide and reward events.
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(this);
            this.rewardedAd.showAd();

            // 记录事件到数据统计平台
            JSONObject data = new JSONObject();
            try {
                data.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                data.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                data.put("s_moudle_version", "11.6.5.7_df3ce64");
                data.put("s_ad_ready", "ready");
                // 符合 AB 测试条件时上报价格区间
                if (MaxAdBridge.getInstance().isAbEligibleB(abTestGroup)) {
                    // The price range text is expected in the form "high>low". It is written to
                    // the event only when it contains ">".
                    String comparePricesResult = MaxAdBridge.getInstance().getPriceRangeText();
                    if (StringUtils.isNotEmpty(comparePricesResult)) {
                        if (comparePricesResult.contains(">")) {
                            // comparePricesResult有可能不包含 ">"
                            // 处理包含 ">" 的情况
                            String[] priceRange = comparePricesResult.split(">");
                            // Example: "0.5>0.2" splits into ["0.5", "0.2"], giving high price 0.5
                            // and low price 0.2. "0.5>" splits into one element, because trailing
                            // empty parts are dropped, so neither key is written.
                            if (priceRange.length > 1) {
                                data.put("s_ad_lowprice", priceRange[1]);
                                data.put("s_ad_highprice", priceRange[0]);
                            }
                            try {
                                // Both keys are added only when the shared list holds more than
                                // one entry and its first entry is not "adunit1". Any exception
                                // while reading the list is sent as an s_bx_monitor event instead
                                // of breaking the show report.
                                if (MaxAdBridge.extraUnitIds.size() > 1
                                        && !StringUtils.isEqual(MaxAdBridge.extraUnitIds.get(0), "adunit1")) {
                                    data.put("s_ad_should_show", "adunit1");
                                    data.put("s_ad_high_show", "adunit2");
                                }
                            } catch (Exception e) {
                                JsonBuilder jsonBuilder = new JsonBuilder();
                                jsonBuilder.putString("s_abtest", abTestGroup);
                                jsonBuilder.putString("s_monitor_type", "adunit1_error");
                                GlDataManager.thinking.eventTracking("s_bx_monitor", jsonBuilder.getJson());
                            }
                        }
                    }
                    try {
                        // Takes "adunit1" back out of the shared list; onAdLoaded adds it for
                        // eligible groups when a load succeeds. A failure here is reported as an
                        // s_bx_monitor event, like the one above.
                        MaxAdBridge.extraUnitIds.remove("adunit1");
                    } catch (Exception e) {
                        JsonBuilder jsonBuilder = new JsonBuilder();
                        jsonBuilder.putString("s_abtest", abTestGroup);
                        jsonBuilder.putString("s_monitor_type", "adunit1_error");
                        GlDataManager.thinking.eventTracking("s_bx_monitor", jsonBuilder.getJson());
                    }
                }

                data.put("s_ad_plan", "s_ad_plan_max");
                data.put("s_net_work", networkName);
                data.put("s_ad_loadingtime", loadDuration);
                // The network type is refreshed from the current activity just before it is read
                // back into this event, so it reflects the state at show time.
                AppConfig.getInstance().updateNetworkState(DeviceInfo.getNetworkType(activity));
                data.put("s_network_state", AppConfig.getInstance().getNetworkState());
                // 添加 sessionId 到事件数据
                SessionInfo.attachSessionId(data);
                NorleRa.putShowTimes(data, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                NorleRa.putSceneId(data);
                GlDataManager.thinking.eventTracking("s_ad_show_action", data);
                GlDataManager.datatester.eventTracking("s_ad_show_action", data);
                // The show-ready event gets is-ready 1 for this label. trackShowStart then stamps
                // showStartTime, which trackShowEnd turns into the display length when the ad is
                // hidden.
                trackShowReady("ready");
                trackShowStart();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Dropping the queued retry here nulls pendingTask without resetting retryCount. The
            // next load() that sends a request therefore skips its own reset and reports the old
            // retry count.
            if (pendingTask != null) {
                mainHandler.removeCallbacks(pendingTask);
                pendingTask = null;
            }

            if (callback != null) {
                // The failure is reported synchronously, with the config the caller passed in
                // rather than one built from a MaxAd.
                callback.onAdShowFailed(ad, "max reward ad not ready!");
            }

            // 记录事件到数据统计平台
            JSONObject data = new JSONObject();
            try {
                data.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                data.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                data.put("s_moudle_version", "11.6.5.7_df3ce64");
                AppConfig.getInstance().updateNetworkState(DeviceInfo.getNetworkType(activity));
                data.put("s_network_state", AppConfig.getInstance().getNetworkState());
                // A show during a request reports the time since that request started. A show with
                // nothing in flight reports the time since the last request and the last SDK error
                // message.
                if (isLoading) {
                    data.put("s_ad_ready", "loading");
                    data.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    data.put("s_ad_ready", "default");
                    defaultCount++;
                    // s_ad_default is added only once the count passes 3. Example: counts 1 to 3
                    // leave it out, and the fourth such show writes 4.
                    if (defaultCount > 3) {
                        data.put("s_ad_default", defaultCount);
                    }
                    data.put("s_ad_loadingtime", System.currentTimeMillis() - lastRequestTime);
                    data.put("s_ad_msg", lastErrorMessage);
                }

                data.put("s_ad_plan", "s_ad_plan_max");
                data.put("s_net_work", networkName);
                // 添加 sessionId 到事件数据
                SessionInfo.attachSessionId(data);
                NorleRa.putShowTimes(data, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                NorleRa.putSceneId(data);
                GlDataManager.thinking.eventTracking("s_ad_show_action", data);
                GlDataManager.datatester.eventTracking("s_ad_show_action", data);
                // Any label other than exactly "ready" makes trackShowReady report is-ready 0. The
                // failed show still calls trackShowStart, so showStartTime is stamped here too.
                trackShowReady("load_default");
                trackShowStart();
            } catch (JSONException e) {
            }
        }


    }

    /**
     * Same flow as show(), but it first stores sceneId, so this show's reports and the later
     * display, click and reward-close events carry it. It also sets isShowRequested according to
     * whether the ad was ready.
     */
    public void showWithSceneId(String sceneId, Activity activity, AdConfig ad, AdStateListener callback,
                                AdEventListener revenueCallback) {
        this.currentAdInfo = ad;
        this.activity = activity;
        // 解析有效 adUnitId
        resolveAdUnitId(ad, "showWithSceneID");
        this.showCallback = callback;
        this.revenueCallback = revenueCallback;
        // The scene id stays in the field after this call, so a later plain show() and its
        // listener events report this scene.
        this.sceneId = sceneId;
        if (isAdReady()) {
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(this);
            this.rewardedAd.showAd();
            // The flag is raised only after showAd() has been called on a ready ad.
            isShowRequested = true;

            // 记录事件到数据统计平台
            JSONObject data = new JSONObject();
            try {
                data.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                data.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                data.put("s_moudle_version", "11.6.5.7_df3ce64");
                data.put("s_ad_ready", "ready");
                // 符合 AB 测试条件时上报价格区间
                if (MaxAdBridge.getInstance().isAbEligibleB(abTestGroup)) {
                    String comparePricesResult = MaxAdBridge.getInstance().getPriceRangeText();
                    if (StringUtils.isNotEmpty(comparePricesResult)) {
                        if (comparePricesResult.contains(">")) {
                            // comparePricesResult有可能不包含 ">"
                            // 处理包含 ">" 的情况
                            String[] priceRange = comparePricesResult.split(">");
                            if (priceRange.length > 1) {
                                data.put("s_ad_lowprice", priceRange[1]);
                                data.put("s_ad_highprice", priceRange[0]);
                            }
                            try {
                                if (MaxAdBridge.extraUnitIds.size() > 1
                                        && !StringUtils.isEqual(MaxAdBridge.extraUnitIds.get(0), "adunit1")) {
                                    data.put("s_ad_should_show", "adunit1");
                                    data.put("s_ad_high_show", "adunit2");
                                }
                            } catch (Exception e) {
                                JsonBuilder jsonBuilder = new JsonBuilder();
                                jsonBuilder.putString("s_abtest", abTestGroup);
                                jsonBuilder.putString("s_monitor_type", "adunit1_error");
                                GlDataManager.thinking.eventTracking("s_bx_monitor", jsonBuilder.getJson());
                            }
                        }
                    }
                    try {
                        MaxAdBridge.extraUnitIds.remove("adunit1");
                    } catch (Exception e) {
                        JsonBuilder jsonBuilder = new JsonBuilder();
                        jsonBuilder.putString("s_abtest", abTestGroup);
                        jsonBuilder.putString("s_monitor_type", "adunit1_error");
                        GlDataManager.thinking.eventTracking("s_bx_monitor", jsonBuilder.getJson());
                    }
                }
                // Unlike show(), the ready report here carries the scene id passed in.
                data.put("s_ad_sceneid", this.sceneId);
                data.put("s_ad_plan", "s_ad_plan_max");
                data.put("s_net_work", networkName);
                data.put("s_ad_loadingtime", loadDuration);
                AppConfig.getInstance().updateNetworkState(DeviceInfo.getNetworkType(activity));
                data.put("s_network_state", AppConfig.getInstance().getNetworkState());
                // 添加 sessionId 到事件数据
                SessionInfo.attachSessionId(data);
                NorleRa.putShowTimes(data, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                NorleRa.putSceneId(data);
                GlDataManager.thinking.eventTracking("s_ad_show_action", data);
                GlDataManager.datatester.eventTracking("s_ad_show_action", data);
                trackShowReady("ready");
                trackShowStart();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A not-ready show clears the flag that an earlier successful showWithSceneId or ready
            // load had raised.
            isShowRequested = false;

            if (pendingTask != null) {
                mainHandler.removeCallbacks(pendingTask);
                pendingTask = null;
            }

            if (callback != null) {
                callback.onAdShowFailed(ad, "max reward ad not ready!");
            }

            // 记录事件到数据统计平台
            JSONObject data = new JSONObject();
            try {
                data.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                data.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                // The scene id is read from the argument here and from the field above; both hold
                // the same value after the assignment at the top.
                data.put("s_ad_sceneid", sceneId);
                data.put("s_moudle_version", "11.6.5.7_df3ce64");
                AppConfig.getInstance().updateNetworkState(DeviceInfo.getNetworkType(activity));
                data.put("s_network_state", AppConfig.getInstance().getNetworkState());
                if (isLoading) {
                    data.put("s_ad_ready", "loading");
                    data.put("s_ad_loadingtime", System.currentTimeMillis() - loadStartTime);
                } else {
                    data.put("s_ad_ready", "default");
                    defaultCount++;
                    if (defaultCount > 3) {
                        data.put("s_ad_default", defaultCount);
                    }
                    data.put("s_ad_loadingtime", System.currentTimeMillis() - lastRequestTime);
                    data.put("s_ad_msg", lastErrorMessage);
                }

                data.put("s_ad_plan", "s_ad_plan_max");
                data.put("s_net_work", networkName);
                // 添加 sessionId 到事件数据
                SessionInfo.attachSessionId(data);
                NorleRa.putShowTimes(data, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
                NorleRa.putSceneId(data);
                GlDataManager.thinking.eventTracking("s_ad_show_action", data);
                GlDataManager.datatester.eventTracking("s_ad_show_action", data);
                // Like the other not-ready label, this reports is-ready 0, and trackShowStart
                // still stamps showStartTime.
                trackShowReady("load_deault");
                trackShowStart();
            } catch (JSONException e) {
            }
        }


    }

    public double getEcpm() {
        // The price is multiplied by 1000. Example: a last revenue of 0.002 gives 2.0. Before any
        // MaxAd has been built it returns 0.
        return adInfo == null ? 0 : adInfo.bidPrice * 1000;
    }

    public Boolean isAdReady() {
        // A missing ad object counts as not ready, so callers can ask before any load.
        if (rewardedAd != null) {
            return rewardedAd.isReady();
        } else {
            return false;
        }
    }

    /**
     * Decides whether a request may be sent, prepares the ad object and fires the request; the
     * outcome arrives later in onAdLoaded, onAdLoadFailed or the timeout. Every call first records
     * the config, activity, unit id and revenue callback, even when the request is turned away.
     */
    public void load(Activity activity, AdConfig ad, AdCallback loadCallback, AdEventListener revenueCallback) {
        // The A/B group is read again on every load. needsNewAd(), the pending-price check and the
        // later callbacks therefore all see the currently stored group.
        this.abTestGroup = SharedPrefsHelper.getInstance().getAbTest();
        this.currentAdInfo = ad;
        this.activity = activity;
        // 解析有效 adUnitId
        resolveAdUnitId(ad, "load");
        this.revenueCallback = revenueCallback;

        if (!isAdReady()) {
            // 广告未就绪
            if (isLoading) {
                // The in-flight request keeps reporting to the callback of the load that made it.
                // This call only reports 20031.
                if (loadCallback != null) {
                    loadCallback.onAdError(adUnitId, "jsdk=20031 max reward ad is loading, this call to load is invalid");
                }

                // Requests that are turned away are logged through trackLoadFail with their jsdk
                // code in s_ad_msg, in the same event the SDK failures use.
                JSONObject data = new JSONObject();
                try {
                    data.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                trackLoadFail(data, "jsdk=20031 max reward ad is loading, this call to load is invalid");
                return;
            }
            // 检查是否仍在连续无填充后的30分钟等待期内
            if (System.currentTimeMillis() - lastNoFillTime < 30 * 60 * 1000 || noFillCount >= 3) {
                // The window is 30 * 60 * 1000 = 1,800,000 ms after lastNoFillTime, which
                // onAdLoadFailed stamps on the third straight 204. While lastNoFillTime is 0, the
                // time test is false for any real clock value.
                if (loadCallback != null) {
                    loadCallback.onAdError(adUnitId, "jsdk=20021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
                }

                JSONObject data = new JSONObject();
                try {
                    data.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                trackLoadFail(data, "jsdk=20021 the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
                // The call that hits this branch resets the count. If no load came during the 30
                // minutes, the count is still 3, so one more call is turned away before the next
                // one goes through.
                noFillCount = 0;
                return;
            }

            // First request: the object is created for the resolved unit, and any corridor and
            // pending prices are applied to it before the request.
            if (rewardedAd == null) {
                rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
                // The checked flag is cleared on the config because a fresh object now serves it.
                // A later load with the flag set again forces another new object.
                currentAdInfo.mrecConfig.options.checked = false;
                PriceCorridor.getInstance().applyRewardCorridorIfEnabled(rewardedAd);
                // 如果之前有待设置的价格，现在应用
                if (MaxAdBridge.getInstance().isBx27Group(abTestGroup) && hasPendingPrices) {
                    // Prices passed to applyPriceParams before any object existed are applied now.
                    // They only apply in a Bx27 group, and the pending state is cleared so they
                    // are applied once.
                    applyPriceParams(pendingCeilingPrice, pendingFloorPrice);
                    // 清空待设置的价格
                    hasPendingPrices = false;
                    pendingCeilingPrice = 0.0;
                    pendingFloorPrice = 0.0;
                }
            } else {
                // 如果已经被checked 过或者满足新建广告对象的条件
                if (currentAdInfo.mrecConfig.options.checked || needsNewAd()) {
                    // A set checked flag, or needsNewAd(), forces a new object from
                    // MaxRewardedAd.getInstance for the resolved unit. Pending prices are not
                    // applied on this path.
                    rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
                    currentAdInfo.mrecConfig.options.checked = false;
                    PriceCorridor.getInstance().applyRewardCorridorIfEnabled(rewardedAd);
                }else {
                    // A reused object gets the reward corridor set again before each request, but
                    // only when the corridor is enabled.
                    if(PriceCorridor.getInstance().isRewardEnable()) {
                        PriceCorridor.getInstance().setRewardCorridor(rewardedAd);
                    }
                }
            }

            // The listeners are registered on every request, because the object may have just been
            // created or replaced.
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(this);
            // From here on, the outcome of this request, including a timeout, goes to this
            // callback.
            this.loadCallback = loadCallback;
            isLoading = true;
            // All three fields take the same instant. onAdLoaded turns loadDuration into an
            // elapsed time, while lastRequestTime outlives the request for the not-ready show
            // reports.
            loadStartTime = System.currentTimeMillis();
            lastRequestTime = System.currentTimeMillis();
            loadDuration = System.currentTimeMillis();
            // The request-start events go out before the timer is armed, and they carry the retry
            // count this request belongs to.
            reportRequestStart();
            //启动超时检测定时器
            startTimeoutTimer();
            // 重置无填充相关计数
            lastNoFillTime = 0;
            // This branch runs only when a fresh load() arrives while a retry is still queued. The
            // retry lambda nulls pendingTask before it calls load(), so a retry keeps its growing
            // retryCount.
            if (pendingTask != null) {
                mainHandler.removeCallbacks(pendingTask);
                pendingTask = null;
                retryCount = 0;
            }
            // 请求一条新广告
            rewardedAd.loadAd();

        } else {
            if (loadCallback != null) {
                // When an ad is already ready, the caller is told at once with its own config, and
                // the flag is raised. Without a callback, only the 20011 event is sent.
                isShowRequested = true;
                loadCallback.onAdReady(ad);
            }

            JSONObject data = new JSONObject();
            try {
                data.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The 20011 code is logged in the load-fail event even though the callback was told
            // the ad is ready.
            trackLoadFail(data, "jsdk=20011 max reward ad is ready, not to reload");
        }
    }

    /**
     * Sends s_ad_request_test with the retry count (0 for a first try, n for the nth retry) and
     * then the load-start event. A JSONException while building the first event skips both.
     */
    public void reportRequestStart() {
        // 记录激励广告请求次数
        JSONObject data = new JSONObject();
        try {
            data.put("s_moudle_version", "11.6.5.7_df3ce64");
            data.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put("s_ad_plan", "s_ad_plan_max");
            data.put("s_ad_retry_num", retryCount);
            // 添加 sessionId 到事件数据
            SessionInfo.attachSessionId(data);
            GlDataManager.thinking.eventTracking("s_ad_request_test", data);

            reportLoadStart();
        } catch (JSONException e) {
        }
    }

    public void startTimeoutTimer() {
        // Cancelling first keeps at most one timeout armed, even when requests follow each other
        // quickly.
        cancelTimeout();
        // TimeUnit converts 65 seconds to 65,000 ms, the delay before a request still outstanding
        // is reported as timed out.
        long timeout = TimeUnit.SECONDS.toMillis(65);
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(timeoutTask);
                timeoutTask = null;
                // The timeout goes to the callback of the request that armed it, as error code
                // 20041.
                if (loadCallback != null) {
                    loadCallback.onAdError(adUnitId, "jsdk=20041 max request timeout!!! time is 65s");
                }

                // Only local loading state is reset. Nothing here cancels the rewardedAd request,
                // and no retry is queued for a timeout.
                isLoading = false;
                loadStartTime = 0;

                // 记录事件到数据统计平台
                JSONObject data = new JSONObject();
                try {
                    data.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
                } catch (Exception e) {
                }
                trackLoadFail(data, "jsdk=20041 max request timeout!!! time is 65s");
            }
        };
        mainHandler.postDelayed(timeoutTask, timeout);
    }

    // Rewarded Ad Listener
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // Success ends the loading state and clears every failure counter, so the next no-fill run
        // starts again from zero.
        isLoading = false;
        loadStartTime = 0;

        // 重置重试计数器
        retryCount = 0;
        lastErrorMessage = "";
        // Any retry still queued is removed, because an ad is now ready and a later load() would
        // only report 20011.
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        // 重置无填充相关计数
        noFillCount = 0;
        networkErrorCount = 0;
        cancelTimeout();
        // buildAdInfo also refreshes adInfo and networkName, which getEcpm() and the show reports
        // read afterwards.
        AdConfig adConfig = buildAdInfo(maxAd);
        // load() stored the request start timestamp in loadDuration, so this turns it into
        // elapsed milliseconds. Example: started at 1000, loaded at 4500, gives 3500. show()
        // then reports it as s_ad_loadingtime.
        loadDuration = System.currentTimeMillis() - loadDuration;
        if (loadCallback != null) {
            // The "adunit1" entry added here is taken out again by the next show in an eligible
            // group.
            if (MaxAdBridge.getInstance().isAbEligibleB(abTestGroup)) {
                MaxAdBridge.extraUnitIds.add("adunit1");
            }
            // 通知加载成功
            loadCallback.onAdReady(adConfig);
        }

        // The revenue listener hears about every successful load as well, with the same config
        // built from the MaxAd.
        if (revenueCallback != null) {
            // 通知广告加载成功
            revenueCallback.onAdReady(adConfig);
        }

        // 记录事件到数据统计平台
        JSONObject data = new JSONObject();
        try {
            data.put("s_moudle_version", "11.6.5.7_df3ce64");
            data.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put(PeDataSDKEvent.S_AD_Key_AdSource, maxAd.getNetworkName());
            data.put(PeDataSDKEvent.S_AD_Key_AdUnit, maxAd.getAdUnitId());
            data.put(PeDataSDKEvent.S_AD_Key_CreateId, maxAd.getCreativeId());
            data.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, maxAd.getAdReviewCreativeId());
            data.put("s_ad_plan", "s_ad_plan_max");
            // 添加 sessionId 到事件数据
            SessionInfo.attachSessionId(data);
            GlDataManager.thinking.eventTracking("s_ad_load_success", data);

            // The load-end event with status 1 follows s_ad_load_success. A JSONException while
            // building the first event skips both.
            reportLoadSucceeded(maxAd);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        // Any failure ends the loading state before the counters are updated, so a load() from the
        // callbacks below is not turned away as already loading.
        isLoading = false;
        loadStartTime = 0;



        // 检查是否是 204 无填充错误
        if (maxError.getCode() == 204) {
            // Example: three 204s in a row give 1, 2, 3. Any other error code in between sets the
            // count back to 0.
            noFillCount++;
        } else {
            // 非 204 错误，重置无填充计数器
            noFillCount = 0;
        }

        // Messages that mention that host raise a separate streak counter, and any other message
        // resets it. The streak is reported as a string with the failure event.
        if(maxError.getMessage().contains("ms.applovin.com")) {
            networkErrorCount++;
        }else {
            networkErrorCount = 0;
        }

        cancelTimeout();
        // 记录事件到数据统计平台
        JSONObject data = new JSONObject();
        try {
            data.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            data.put("s_ad_load_fail_num_test", String.valueOf(networkErrorCount));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The message is kept for the not-ready show reports until the next successful load clears
        // it.
        lastErrorMessage = maxError.getMessage();
        trackLoadFail(data, lastErrorMessage);

        reportLoadFailed(maxError);

        if (loadCallback != null) {
            // The SDK failure goes to the callback of the request that was sent, with the SDK's
            // message as the error text.
            loadCallback.onAdError(adUnitId, maxError.getMessage());
        }
        // On the third straight no-fill no retry is queued, and lastNoFillTime starts the
        // 30-minute window that load() enforces.
        if (noFillCount >= 3) {
            retryCount = 0;
            lastNoFillTime = System.currentTimeMillis();
        } else {
            // The failed request is retried after a growing wait; load() and onAdLoaded drop the
            // queued retry.
            retryCount++;
            // The lambda reads the fields when it runs, so it reloads with the activity, config
            // and callbacks stored by the most recent load or show. It nulls pendingTask first so
            // that load() keeps retryCount.
            pendingTask = () -> {
                pendingTask = null;
                load(activity, currentAdInfo, loadCallback, revenueCallback);
            };
            // The delay comes from AdLoadRetryHelper for the new count, so the first failure uses
            // the delay for 1, the second the delay for 2, and so on.
            mainHandler.postDelayed(pendingTask, AdLoadRetryHelper.getRetryDelayMillis(retryCount));
        }

    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        // "EN" is used when no activity is stored or when reading the SDK configuration throws.
        String countryCode = "EN";
        AdConfig adConfig = buildAdInfo(maxAd);
        // The revenue callback and the corridor price store run before the -1 check, so they also
        // see impressions without a revenue value.
        if (revenueCallback != null) {
            revenueCallback.onAdRevenuePaid(adConfig);
        }

        if (PriceCorridor.getInstance().isRewardEnable()) {
            PriceCorridor.getInstance().saveRewardLastPrice(maxAd.getRevenue());
        }
        try {
            if (activity != null) {
                countryCode = AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode();
            }
            // This return leaves the whole method. A revenue of -1 therefore skips the revenue
            // events below and the cumulative revenue block too.
            if (maxAd.getRevenue() == -1) {
                return;
            }
            GlDataManager.thinking.adRevenue("appLovin_sdk_ad_revenue", maxAd.getRevenue(),
                    countryCode, maxAd.getNetworkName(),
                    maxAd.getAdUnitId(),
                    maxAd.getFormat().getLabel(),
                    maxAd.getNetworkPlacement(),
                    maxAd.getCreativeId(),
                    maxAd.getAdReviewCreativeId()
            );

            trackRevenue(maxAd);
            Map<String, String> appsflyerEventValue = new HashMap<>();
            appsflyerEventValue.put("country", countryCode);
            // The payload is revenue per thousand. Example: revenue 0.0025 is sent as "2.5".
            appsflyerEventValue.put("ecpm_payload", String.valueOf(maxAd.getRevenue() * 1000));
            appsflyerEventValue.put("ad_plan", "max");

            GlDataManager.appsflyer.adRevenue(appsflyerEventValue, maxAd.getNetworkName(), maxAd.getRevenue());

        } catch (Exception e) {
        }
        // 累计收益达到 0.01 时上报 firebase
        try {
            // The cumulative revenue events are sent only during the first 90 days after install,
            // as counted by AppConfig.
            if (AppConfig.getInstance().getInstallDays() < 90) {
                double adRevenue = maxAd.getRevenue();
                // BigDecimal is built from the exact double value and added to the cached string's
                // decimal value. The sum is then turned back into a double for the threshold test.
                BigDecimal revenueDecimal = new BigDecimal(adRevenue);
                // 获取当前广告收益缓存
                String cachedRevenueString = AppConfig.getInstance().getString("J_Revenue_Cache", "0.0");
                // 累加当前收益到总收益
                BigDecimal cachedRevenue = new BigDecimal(cachedRevenueString);
                // The running total survives restarts because it is stored as a string under
                // J_Revenue_Cache, which starts at "0.0".
                double totalRevenue = revenueDecimal.add(cachedRevenue).doubleValue();
                // When the running sum reaches 0.01, both events are sent with the sum as the
                // value, and the cache restarts at "0.0". Example: cached 0.006 plus 0.005 gives
                // 0.011, so the events carry 0.011.
                if (totalRevenue >= 0.01) {
                    // 构建上报事件所需的参数
                    Bundle params = new Bundle();
                    // The same parameter bundle is sent under two event names. Its value is the
                    // accumulated total, not this single impression.
                    params.putString("ad_platform", "appLovin");
                    params.putString("ad_source", maxAd.getNetworkName());
                    params.putString("ad_format", maxAd.getFormat().getDisplayName());
                    params.putString("ad_unit_name", maxAd.getAdUnitId());
                    params.putDouble("value", totalRevenue);
                    params.putString("currency", "USD");
                    // 上报事件
                    GlDataManager.firebase.eventTracking("ad_impression", params);
                    GlDataManager.firebase.eventTracking("Total_Ads_Revenue_001", params);
                    // The cache restarts at "0.0" after each report, so the amount above the
                    // threshold is not carried into the next total.
                    AppConfig.getInstance().putString("J_Revenue_Cache", "0.0");
                } else {
                    // 存储累加后的总收益
                    // Below the threshold the sum is kept for the next impression, e.g. 0.004 plus
                    // 0.003 stores "0.007".
                    AppConfig.getInstance().putString("J_Revenue_Cache", String.valueOf(totalRevenue));
                }
                // In the first 7 days after install, every impression is also sent on its own,
                // whatever the running total.
                if (AppConfig.getInstance().getInstallDays() < 7) {
                    // 构建上报事件所需的参数
                    Bundle params = new Bundle();
                    params.putString("ad_platform", "appLovin");
                    params.putString("ad_source", maxAd.getNetworkName());
                    params.putString("ad_format", maxAd.getFormat().getDisplayName());
                    params.putString("ad_unit_name", maxAd.getAdUnitId());
                    // This event carries only this impression's revenue, unlike the accumulated
                    // value above.
                    params.putDouble("value", adRevenue);
                    params.putString("currency", "USD");
                    // 上报事件
                    GlDataManager.firebase.eventTracking("ad_impression_all", params);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        // Ad displayed
        if (showCallback != null) {
            // The config is built only when a show callback exists, so without one, adInfo and
            // networkName keep the values from the last MaxAd.
            AdConfig adConfig = buildAdInfo(maxAd);
            showCallback.onAdShown(adConfig);
        }
        // 记录事件到数据统计平台
        JSONObject data = new JSONObject();
        try {
            data.put("s_moudle_version", "11.6.5.7_df3ce64");
            data.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put(PeDataSDKEvent.S_AD_Key_AdSource, maxAd.getNetworkName());
            data.put(PeDataSDKEvent.S_AD_Key_AdUnit, maxAd.getAdUnitId());
            data.put(PeDataSDKEvent.S_AD_Key_CreateId, maxAd.getCreativeId());
            data.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, maxAd.getAdReviewCreativeId());
            data.put("s_ad_plan", "s_ad_plan_max");
            // The scene id is the one from the last showWithSceneId; plain show() calls keep that
            // older value.
            data.put("s_ad_sceneid", sceneId);
            NorleRa.putSceneId(data);
            GlDataManager.thinking.eventTracking("s_ad_show_success", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Ad hidden
        AdConfig adConfig = buildAdInfo(maxAd);
        if (showCallback != null) {
            // The reward flag set by onUserRewarded during this display travels with the close
            // event.
            showCallback.onAdClosed(adConfig, rewarded);
        }
        //  广告展示后的用户奖励
        rewarded = false;
        // The end event measures from showStartTime, which the show methods stamp through
        // trackShowStart when they report.
        trackShowEnd();
    }


    @Override
    public void onAdClicked(MaxAd maxAd) {
        if (showCallback != null) {
            // The config is built only when a show callback exists, just as in onAdDisplayed.
            AdConfig adConfig = buildAdInfo(maxAd);
            // Ad clicked
            showCallback.onAdClicked(adConfig);
        }

        //TM埋点上报 广告点击事件
        JSONObject data = new JSONObject();
        try {
            data.put("s_moudle_version", "11.6.5.7_df3ce64");
            data.put("s_ad_plan", "s_ad_plan_max");
            data.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put(PeDataSDKEvent.S_AD_Key_AdSource, maxAd.getNetworkName());
            data.put(PeDataSDKEvent.S_AD_Key_AdUnit, maxAd.getAdUnitId());
            data.put(PeDataSDKEvent.S_AD_Key_CreateId, maxAd.getCreativeId());
            data.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, maxAd.getAdReviewCreativeId());
            data.put("s_ad_sceneid", sceneId);
            // 添加 sessionId 到事件数据
            SessionInfo.attachSessionId(data);
            NorleRa.putSceneId(data);
            GlDataManager.thinking.eventTracking("s_ad_click", data);
            // trackClick builds its own event from the MaxAd's network and placement, not from the
            // stored config.
            trackClick(maxAd);
        } catch (JSONException e) {

        }

        // AdMob 广告点击后改用 hint 中的 adUnitId
        if (maxAd.getNetworkName().contains("AdMob")) {
            // For clicks served by a network whose name contains "AdMob", the hint replaces
            // options.text in the stored config. The next load or show then resolves its unit id
            // from the first comma-separated part of the hint.
            if (currentAdInfo.mrecConfig.options.hint != null) {
                currentAdInfo.mrecConfig.options.text = currentAdInfo.mrecConfig.options.hint;
            }
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // Rewarded ad display failed
        if (showCallback != null) {
            AdConfig adConfig = buildAdInfo(maxAd);
            // Display failures reach the show callback with the SDK's message, unlike the
            // synchronous "not ready" failure sent by the show methods.
            showCallback.onAdShowFailed(adConfig, maxError.getMessage());
        }
        //TM埋点上报 广告显示失败事件
        JSONObject data = new JSONObject();
        try {
            data.put("s_moudle_version", "11.6.5.7_df3ce64");
            data.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put(PeDataSDKEvent.S_AD_Key_AdSource, maxAd.getNetworkName());
            data.put(PeDataSDKEvent.S_AD_Key_AdUnit, maxAd.getAdUnitId());
            data.put(PeDataSDKEvent.S_AD_Key_CreateId, maxAd.getCreativeId());
            data.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, maxAd.getAdReviewCreativeId());
            data.put("s_ad_msg", maxError.getMessage());
            data.put("s_ad_plan", "s_ad_plan_max");
            data.put("s_ad_sceneid", sceneId);
            //上报广告失败事件
            SessionInfo.attachSessionId(data);
            NorleRa.putSceneId(data);
            GlDataManager.thinking.eventTracking("s_ad_show_fail", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // Any non-null reward counts as rewarded. The value is passed on when the ad is hidden.
        if (reward != null) {
            rewarded = true;
        } else {
            rewarded = false;
        }
        // 记录事件到数据统计平台
        JSONObject data = new JSONObject();
        try {
            data.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put("s_moudle_version", "11.6.5.7_df3ce64");
            // The event records the flag just computed. A null reward is therefore reported as
            // false.
            data.put("s_ad_rewarded", rewarded);
            data.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_rewarded", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        // no-op
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        // no-op
    }

    public void cancelTimeout() {
        // Safe to call with nothing armed. onAdLoaded, onAdLoadFailed and startTimeoutTimer all
        // call it so that no stale timeout fires after a result.
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    private MaxRewardAd() {
        // A thread that is not the main thread and has no looper gets one prepared before the
        // handler is created.
        if (!DeviceUtils.isMainThread() && Looper.myLooper() == null) {
            Looper.prepare();
        }
        // The handler is bound to the main looper itself, so posted timeouts and retries run there
        // whatever thread built the instance.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 激励广告TM埋点开始事件
     */
    public void reportLoadStart() {
        // ------ 广告请求开始 ------
        JSONObject data = new JSONObject();
        // The network and placement fields come from the config passed to the last load or show,
        // not from a loaded MaxAd. Any exception, including from missing config data, is caught
        // and only printed.
        try {
            data.put("s_moudle_version", "11.6.5.7_df3ce64");
            data.put("s_ad_plan", "s_ad_plan_max");
            data.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put(PeDataSDKEvent.HS_AD_NETWORK, currentAdInfo.scene);
            data.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentAdInfo.extraData);
            data.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            data.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportLoadFailed(MaxError maxError) {
        // ------ 广告加载失败 ------
        JSONObject data = new JSONObject();
        try {
            List<String> interestKeywordList = AppConfig.getInstance().getInterestKeywords();
            data.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            // Status 0 marks a failed load in the shared load-end event; reportLoadSucceeded sends
            // 1 under the same event name.
            data.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
            data.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            // A missing keyword list is sent as "n"; otherwise the list's toString() form is sent.
            data.put(PeDataSDKEvent.HS_AD_KEYWORD, interestKeywordList == null ? "n" : interestKeywordList.toString());
            data.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, maxError.getRequestLatencyMillis());
            // Without waterfall data the waterfall latency is reported as -1, while the request
            // latency comes from the error itself.
            data.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, maxError.getWaterfall() == null ? -1 : maxError.getWaterfall().getLatencyMillis());

            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void reportLoadSucceeded(MaxAd maxAd) {
        // ------ 广告加载成功 ------
        JSONObject data = new JSONObject();
        try {
            List<String> interestKeywordList = AppConfig.getInstance().getInterestKeywords();
            data.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
            // Unlike the failure report, the unit id here comes from the loaded MaxAd rather than
            // the resolved field.
            data.put(PeDataSDKEvent.HS_AD_UNIT_ID, maxAd.getAdUnitId());
            data.put(PeDataSDKEvent.HS_AD_KEYWORD, interestKeywordList == null ? "n" : interestKeywordList.toString());
            data.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, maxAd.getRequestLatencyMillis());
            data.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, maxAd.getWaterfall() == null ? -1 : maxAd.getWaterfall().getLatencyMillis());
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------ 广告展示结束 ------
    private void trackShowEnd() {

        JSONObject data = new JSONObject();
        try {
            // Example: showStartTime 10,000 and a hide at 25,000 give a show time of 15,000 ms.
            data.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - showStartTime);
            data.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put(PeDataSDKEvent.HS_AD_NETWORK, currentAdInfo.scene);
            data.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentAdInfo.extraData);
            data.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            data.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            data.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, data);

            // Zeroed only after the event is sent, and only when building it did not throw.
            showStartTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the show-ready event from the shared fields; the label decides only the is-ready
     * flag.
     */
    private void trackShowReady(String isReady) {
        JSONObject data = new JSONObject();
        try {
            data.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            data.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentAdInfo.extraData);
            data.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            data.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            // Only the exact label "ready" gives 1; every other label gives 0.
            data.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(isReady) ? 1 : 0);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trackShowStart() {
        // The timestamp is taken before the event is built, so it is set even if building the
        // event throws.
        showStartTime = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        try {
            data.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put(PeDataSDKEvent.HS_AD_NETWORK, networkName);
            data.put(PeDataSDKEvent.HS_AD_PLACEMENT, currentAdInfo.extraData);
            data.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
            data.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the click event using the MaxAd's own network, placement and unit, together with the
     * stored scene id.
     */
    private void trackClick(MaxAd maxAd) {
        JSONObject data = new JSONObject();
        try {
            data.put(PeDataSDKEvent.HS_AD_NETWORK, maxAd.getNetworkName());
            data.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put(PeDataSDKEvent.HS_AD_PLACEMENT, maxAd.getNetworkPlacement());
            data.put(PeDataSDKEvent.HS_AD_UNIT_ID, maxAd.getAdUnitId());
            data.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the impression revenue in USD with the MaxAd's values. It runs only for revenues other
     * than -1, because onAdRevenuePaid returns earlier for those.
     */
    private void trackRevenue(MaxAd maxAd) {
        JSONObject data = new JSONObject();
        try {
            data.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put(PeDataSDKEvent.HS_AD_NETWORK, maxAd.getNetworkName());
            data.put(PeDataSDKEvent.HS_AD_PLACEMENT, maxAd.getNetworkPlacement());
            data.put(PeDataSDKEvent.HS_AD_UNIT_ID, maxAd.getAdUnitId());
            data.put(PeDataSDKEvent.HS_AD_SCENE_ID, sceneId);
            data.put(PeDataSDKEvent.HS_AD_VALUE, maxAd.getRevenue());
            data.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
            GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the common fields and the message to the caller's object and sends s_ad_load_fail_test.
     * The SDK failures and the jsdk refusal codes share this event.
     */
    private void trackLoadFail(JSONObject data, String msg) {
        try {
            data.put("s_moudle_version", "11.6.5.7_df3ce64");
            data.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            data.put("s_ad_msg", msg);
            data.put("s_ad_plan", "s_ad_plan_max");
            GlDataManager.thinking.eventTracking("s_ad_load_fail_test", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call makes a new config from the MaxAd and stores it as adInfo, updating networkName
     * too. getEcpm() and the show reports therefore follow the last MaxAd passed in.
     */
    public AdConfig buildAdInfo(MaxAd maxAd) {
        AdConfig adInfo = new AdConfig();
        this.adInfo = adInfo;
        adInfo.adType = AdConfig.AdType.rewardAd;
        adInfo.tag = maxAd.getAdUnitId();
        adInfo.scene = maxAd.getNetworkName();
        networkName = maxAd.getNetworkName();
        adInfo.extraData = maxAd.getNetworkPlacement();
        adInfo.placementId = maxAd.getCreativeId();
        adInfo.adUnitId = maxAd.getAdUnitId();
        adInfo.networkName = maxAd.getNetworkName();
        // For a revenue of -1, bidPrice and revenue keep the defaults of the new config, so
        // getEcpm() does not reflect that impression.
        if (maxAd.getRevenue() != -1) {
            this.adInfo.bidPrice = maxAd.getRevenue();
            this.adInfo.revenue = maxAd.getRevenue();
        }

        return this.adInfo;
    }

    /**
     * 设置 price 价格
     *
     * @param ceilingPrice 天花板价
     * @param floorPrice   地板价
     */
    public void applyPriceParams(double ceilingPrice, double floorPrice) {
        // Fills in the A/B group when no load has read it yet, so the Bx27 check below is not made
        // against the default "n".
        if (StringUtils.isEqual(abTestGroup, "n")) {
            abTestGroup = SharedPrefsHelper.getInstance().getAbTest();
        }
        // Outside a Bx27 group the prices are ignored and nothing is kept for later.
        if (MaxAdBridge.getInstance().isBx27Group(abTestGroup)) {
            if (rewardedAd != null) {
                // Only positive prices are set, so 0 or a negative value leaves that parameter as
                // it was on the ad object.
                if (ceilingPrice > 0) {
                    rewardedAd.setExtraParameter("mCv4b", String.valueOf(ceilingPrice));
                }
                if (floorPrice > 0) {
                    rewardedAd.setExtraParameter("jC7Fp", String.valueOf(floorPrice));
                }
            } else {
                // 记录待设置的价格
                hasPendingPrices = true;
                // Without an ad object the prices are kept until load() creates one. A later call
                // before then overwrites both values.
                pendingCeilingPrice = ceilingPrice;
                pendingFloorPrice = floorPrice;
            }
        }
    }

}
