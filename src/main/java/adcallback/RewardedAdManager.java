/*
 * Manages one rewarded ad from the AppLovin MAX SDK as a single shared instance. load() picks the
 * ad unit id from the passed config, then creates or reuses the MaxRewardedAd and starts a
 * request. show() plays a ready ad or reports at once why it cannot. This object is registered as
 * both ad listener and revenue listener, so the SDK callbacks update its shared state (loading
 * flag, retry and no-fill counters, last ad info, reward flag) and forward to the caller's
 * AdCallback, AdStateListener and AdEventListener. A 65-second timeout and a delayed retry run on
 * a main-looper Handler: the timeout is cleared when the SDK reports a result, and a queued retry
 * is dropped by a new load() or a successful load. The expected order is load(), then show() once
 * isAdReady() is true, and nearly every step also sends tracking events through GlDataManager.
 */
package adcallback;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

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
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.PeDataSDKEvent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import norlera.NorleRa;
import ad.max.bridge.AdLoadRetryHelper;
import ad.max.bridge.MaxAdBridge;
import ad.price.PriceCorridor;
import app.ads.config.AdConfig;
import app.ads.listener.AdEventListener;

/**
 * Registered as listener and revenue listener on the ad before each load and each show, so every
 * SDK callback for the current instance lands in the methods below.
 */
public class RewardedAdManager implements MaxRewardedAdListener, MaxAdRevenueListener {
   private static final String TAG = "b";
   /**
    * Null until the first load() that passes all of its checks; after that it is either replaced
    * or reused, following the branches in load().
    */
   private MaxRewardedAd rewardedAd = null;
   private AdCallback loadCallback;
   /**
    * Set only by show(), so the display, click and hide callbacks report to whichever listener the
    * latest show passed.
    */
   private AdStateListener showCallback;
   private AdEventListener revenueCallback;
   private String adUnitId;
   public Activity activity = null;

   AdConfig lastAdInfo;
   private AdConfig adInfo;

   /**
    * Set by onUserRewarded and handed to onAdClosed in onAdHidden, then reset to false so the next
    * show starts unrewarded.
    */
   private Boolean rewarded = false;
   /**
    * Failed loads since the last success or manual load. It keeps growing across automatic
    * retries, because the retry clears pendingTask before calling load(), so load() does not reset
    * it; it is reported as s_ad_retry_num and passed to the retry delay.
    */
   private int retryCount = 0;

   /**
    * Consecutive failures whose message names the SDK host checked in onAdLoadFailed; any other
    * failure or a success sets it back to 0.
    */
   private int networkErrorCount = 0;
   private Handler mainHandler;
   /**
    * Consecutive no-fill failures; a third one stops automatic retries and arms the half-hour
    * pause in load().
    */
   private int noFillCount = 0;
   /**
    * 0 means no pause is armed; load() sets it back to 0 each time it accepts a request.
    */
   private long noFillTime = 0L;// 保存最后一次NoFill的时间
   /**
    * Posted by startTimeout; cleared by cancelTimeout or when it fires.
    */
   private Runnable timeoutTask = null; // 延迟任务
   /**
    * Queued automatic retry from onAdLoadFailed, null when none is queued; load(), onAdLoaded and
    * a not-ready show() remove it.
    */
   private Runnable pendingTask = null;
   /**
    * True from the moment load() starts a request until the SDK reports a result or the timeout
    * fires; while it is true, further load() calls are refused.
    */
   Boolean loading = false;

   /**
    * Start of the request in flight, 0 when none is running; gives the loading time for a show
    * attempted during loading.
    */
   long loadStartTime = 0L;
   /**
    * Start of the most recent request, kept after it ends, so a not-ready show with no load in
    * flight reports the time since then.
    */
   long lastLoadTime = 0;
   long showStartTime = 0L;
   /**
    * Holds the request start time until onAdLoaded turns it into elapsed milliseconds. For
    * example, a start of 10,000 and a load at 13,500 give 3,500; show() reports whatever value it
    * holds at that moment.
    */
   long loadDuration = 0L;
   /**
    * Message of the last failed load, cleared on success and sent with not-ready shows.
    */
   String lastErrorMsg = "";
   /**
    * Re-read from SharedPrefsHelper on each load(). The MaxAdBridge group checks on it decide
    * unit-change recreation, delayed prices and price-range reporting.
    */
   public String abTestGroup = "n";
   public String sceneId = "unknow";
   /**
    * Counts show() calls that found no ready ad and no load in flight; nothing in this class
    * resets it.
    */
   int defaultCount = 0;
   /**
    * Network name of the last ad passed to buildAdInfo, empty until the first callback.
    */
   String networkName = "";

   // 额外bid价格设置时机问题
   private double ceilingPrice;
   /**
    * Prices from setExtraPrices, held until load() creates the ad instance and set back to 0.0
    * once applied.
    */
   private double floorPrice;
   private boolean hasPendingPrices; // 标记是否有待应用的价格

   /**
    * Called at the start of both show() and load(), so each call re-reads the unit id from the
    * config's option text with splitAndPick. onAdClicked may replace that text. The picked id is
    * also written back into config.tag.
    */
   private void applyAdUnitId(AdConfig config, String method) {
      Log.d(TAG, "origin adunitID = " + config.mrecConfig.options.text);
      adUnitId = MaxAdBridge.splitAndPick(config.mrecConfig.options.text, ",", 1);
      config.tag = adUnitId;
      Log.d(TAG, "now " + method + " ad for  = " + adUnitId);
   }

   /**
    * Runs once through SingletonHolder. The Handler is bound to the main looper whichever thread
    * builds the instance, so timeout and retry tasks always run on the main thread.
    */
   private RewardedAdManager() {
      // 防止 new Handler()是出现 Can't create handler inside thread that has not
      // called Looper.prepare() 错误
      if (!DeviceUtils.isMainThread() && Looper.myLooper() == null) {
         Looper.prepare();
      }

      mainHandler = new Handler(Looper.getMainLooper());
   }

   /**
    * The JVM initialises this holder class once, on the first getInstance() call, and that builds
    * the single instance.
    */
   private static class SingletonHolder {
      private static RewardedAdManager instance = new RewardedAdManager();
   }

   public static RewardedAdManager getInstance() {
      return SingletonHolder.instance;
   }

   /**
    * Outside the Bx23 group this returns false, so a new unit id alone never forces a new instance
    * there. Inside it, a missing instance or an empty id counts as changed; otherwise the
    * instance's unit id is compared with the one applyAdUnitId just picked.
    */
   private boolean isAdUnitChanged() {
      if (!MaxAdBridge.getInstance().isBx23Group(abTestGroup))
         return false;

      if (rewardedAd == null || TextUtils.isEmpty(rewardedAd.getAdUnitId())) {
         return true;
      }

      return !rewardedAd.getAdUnitId().equals(adUnitId);
   }

   /**
    * Stores the caller's listeners and scene, then either shows a ready ad or fails at once. Both
    * paths send s_ad_show_action plus the show-ready and show-start events, and neither path
    * starts a load.
    */
   public void show(String sceneId, Activity activity, AdConfig adInfo, AdStateListener progressListener,
         AdEventListener rewardListener) {
      this.adInfo = adInfo;
      this.activity = activity;
      this.showCallback = progressListener;
      this.revenueCallback = rewardListener;
      this.sceneId = sceneId;

      // The unit id comes from this show's config, so it can differ from the one the ad was loaded
      // with; the events report this one.
      applyAdUnitId(adInfo, "showWithSceneID");

      if (this.isAdReady()) {
         // Re-registering here makes the display, hide and reward callbacks of this show reach
         // this object.
         this.rewardedAd.setListener(this);
         this.rewardedAd.setRevenueListener(this);
         this.rewardedAd.showAd();
         JSONObject jsonObject = new JSONObject();
         try {
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
            jsonObject.put("s_ad_ready", "ready");

            // The price range text is split on '>' with the high price first. For example, 0.5>0.2
            // gives s_ad_highprice 0.5 and s_ad_lowprice 0.2; text without '>' adds neither field.
            if(MaxAdBridge.getInstance().isAbEligibleB(abTestGroup)){
               String comparePricesResult = MaxAdBridge.getInstance().getPriceRangeText();
               if (StringUtils.isNotEmpty(comparePricesResult)&& comparePricesResult.contains(">")) {
                  Log.d(TAG, "comparePricesResult = " + comparePricesResult);
                  String[] ad_prices = comparePricesResult.split(">");
                  if (ad_prices.length > 1) {
                     jsonObject.put("s_ad_lowprice", ad_prices[1]);
                     jsonObject.put("s_ad_highprice", ad_prices[0]);
                  }
               }
            }

            jsonObject.put("s_ad_sceneid", this.sceneId);
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_net_work", this.networkName);
            jsonObject.put("s_ad_loadingtime", this.loadDuration);
            // The network type is first saved into SharedPrefsHelper and then read back for the
            // event.
            SharedPrefsHelper.getInstance().setNetworkState(DeviceInfo.getNetworkType(this.activity));
            jsonObject.put("s_network_state", SharedPrefsHelper.getInstance().getNetworkState());
            SessionInfo.attachSessionId(jsonObject);
            NorleRa.putShowTimes(jsonObject, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            NorleRa.putSceneId(jsonObject);
            GlDataManager.thinking.eventTracking("s_ad_show_action", jsonObject);
            GlDataManager.datatester.eventTracking("s_ad_show_action", jsonObject);
            trackShowReady("ready");
            trackShowStart();
         } catch (JSONException e) {
            e.printStackTrace();
         }
      } else {
         // 不能显示广告的时候就取消重试, 避免show失败后仍触发重试, 浪费次数
         if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
            pendingTask = null;
         }

         if (null != progressListener) {
            progressListener.onAdShowFailed(adInfo, "max reward ad not ready!");
         }

         JSONObject jsonObject = new JSONObject();
         try {
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            jsonObject.put("s_ad_sceneid", sceneId);
            jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
            SharedPrefsHelper.getInstance().setNetworkState(DeviceInfo.getNetworkType(this.activity));
            jsonObject.put("s_network_state", SharedPrefsHelper.getInstance().getNetworkState());
            // A request in flight reports the elapsed time since loadStartTime. Otherwise the
            // attempt counts as a default and reports the time since lastLoadTime plus the last
            // error message.
            if (this.loading) {
               jsonObject.put("s_ad_ready", "loading");
               jsonObject.put("s_ad_loadingtime", System.currentTimeMillis() - this.loadStartTime);
            } else {
               jsonObject.put("s_ad_ready", "default");
               this.defaultCount++;
               // s_ad_default appears only from the fourth such show onward: calls 1 to 3 omit it,
               // and call 4 sends 4.
               if (this.defaultCount > 3) {
                  jsonObject.put("s_ad_default", this.defaultCount);
               }
               jsonObject.put("s_ad_loadingtime", System.currentTimeMillis() - this.lastLoadTime);
               jsonObject.put("s_ad_msg", this.lastErrorMsg);
            }
            jsonObject.put("s_ad_plan", "s_ad_plan_max");
            jsonObject.put("s_net_work", this.networkName);
            SessionInfo.attachSessionId(jsonObject);
            NorleRa.putShowTimes(jsonObject, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
            NorleRa.putSceneId(jsonObject);
            GlDataManager.thinking.eventTracking("s_ad_show_action", jsonObject);
            GlDataManager.datatester.eventTracking("s_ad_show_action", jsonObject);
            trackShowReady("load_deault");
            trackShowStart();
         } catch (JSONException e) {
         }
      }
   }

   /**
    * Revenue of the latest ad event times 1000, so a revenue of 0.0015 gives 1.5; returns 0 before
    * any callback has built lastAdInfo.
    */
   public double getEcpm() {
      return this.lastAdInfo == null ? 0 : this.lastAdInfo.bidPrice * 1000;
   }

   /**
    * False until load() has created an instance; after that it is the SDK's own readiness.
    */
   public Boolean isAdReady() {
      return this.rewardedAd != null ? this.rewardedAd.isReady() : false;
   }

   /**
    * The order of checks matters. The unit id and the exclusion setting come first; then an
    * already-ready ad, a request in flight and the no-fill pause each end the call early with a
    * callback and a load-fail event. Only past those checks is the instance created or reused and
    * a request started.
    */
   public void load(final Activity activity, AdConfig info, AdCallback loadCallback, AdEventListener rewardListener) {
      abTestGroup = SharedPrefsHelper.getInstance().getAbTest();
      adInfo = info;
      this.activity = activity;
      this.revenueCallback = rewardListener;
      applyAdUnitId(info, "load");

      // 在load前设置 onepa的disable_b2b_ad_unit_ids id 解决竞价load问题
      AppLovinSdkSettings appLovinSdkSettings = AppLovinSdk.getInstance(activity).getSettings();
      // Appends the unit id to the comma-joined disable_b2b_ad_unit_ids SDK setting unless it is
      // already there; the presence test is a substring match on the whole list.
      String disabledUnitIds = appLovinSdkSettings.getExtraParameters().get("disable_b2b_ad_unit_ids");
      if (StringUtils.isNotEmpty(adUnitId)) {
         if (StringUtils.isEmpty(disabledUnitIds)) {
            appLovinSdkSettings.setExtraParameter("disable_b2b_ad_unit_ids", adUnitId);
         } else if (!disabledUnitIds.contains(adUnitId)) {
            appLovinSdkSettings.setExtraParameter("disable_b2b_ad_unit_ids", disabledUnitIds + "," + adUnitId);
         }
      }

      // A ready ad is reported through onAdReady without a new request, yet it is still logged as
      // load fail 20011.
      if (this.isAdReady()) {
         if (loadCallback != null) {
            loadCallback.onAdReady(info);
         }

         JSONObject obj = new JSONObject();
         try {
            obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
         } catch (JSONException e) {
            e.printStackTrace();
         }

         trackLoadFail(obj, "jsdk=20011 " + "max reward ad is ready, not to reload");
         return;
      }

      // Only one request runs at a time; a second call gets onAdError 20031 and the first request
      // carries on.
      if (this.loading) {
         if (loadCallback != null) {
            loadCallback.onAdError(adUnitId, "jsdk=20031 " + "max reward ad is loading, this call to load is invalid");
         }
         JSONObject obj = new JSONObject();
         try {
            obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
         } catch (JSONException e) {
            e.printStackTrace();
         }

         trackLoadFail(obj, "jsdk=20031 " + "max reward ad is loading, this call to load is invalid");
         return;
      }

      // 如果超过N次，就暂停30分钟
      if (!(System.currentTimeMillis() - this.noFillTime >= 1800000L && this.noFillCount < 3)) {
         if (loadCallback != null) {
            loadCallback.onAdError(adUnitId, "jsdk=20021 " + "the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");
         }

         JSONObject obj = new JSONObject();
         try {
            obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
         } catch (JSONException e) {
            e.printStackTrace();
         }
         trackLoadFail(obj, "jsdk=20021 " + "the user receives Max without filling for three consecutive times, the next valid request needs to wait 30 minutes!");

         // Only the count is zeroed and the stamp stays, so further calls inside the half hour are
         // still refused by the time test.
         this.noFillCount = 0;
         return;
      }

      // First creation. The price corridor and any pending Bx27 prices are applied right after
      // getInstance, because both need the new instance.
      if (this.rewardedAd == null) {
         this.rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);

         // 尝试应用保存的动态价位
         PriceCorridor.getInstance().applyRewardCorridorIfEnabled(rewardedAd);

         if (MaxAdBridge.getInstance().isBx27Group(this.abTestGroup)) {
            // 延迟策略下，ceilingPrice 进行延迟设置
            if (hasPendingPrices) {
               // Pending prices from an earlier setExtraPrices are applied once and then cleared;
               // outside the Bx27 group they stay pending.
               setExtraPrices(ceilingPrice, floorPrice);
               hasPendingPrices = false;
               ceilingPrice = 0.0;
               floorPrice = 0.0;
            }
         }

         // 新建广告实例后，需要重置其设置状态标志
         adInfo.mrecConfig.options.checked = false;
      } else if (adInfo.mrecConfig.options.checked || isAdUnitChanged()) {
         // 有记录表示 recreation 时机是在 adunit变更时, 广告位信息变更时
         // ❓ 检查是否有AdUnit ID发生变更
         this.rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);

         // 新建广告后，需要重置其设置过滤标志
         adInfo.mrecConfig.options.checked = false;

         // 新建广告后，尝试应用保存的动态价位
         PriceCorridor.getInstance().applyRewardCorridorIfEnabled(rewardedAd);

      } else {
         // ✅ 广告复用，AdUnit ID没有变更，需要重新设置价位
         if (PriceCorridor.getInstance().isRewardEnable()) {
            PriceCorridor.getInstance().setRewardCorridor(rewardedAd);
         }
      }

      // Listeners are attached before loadAd so that the result reaches onAdLoaded or
      // onAdLoadFailed.
      this.rewardedAd.setListener(this);
      this.rewardedAd.setRevenueListener(this);
      this.loadCallback = loadCallback;
      // The request state and the timer are set before loadAd, so the result callbacks that clear
      // them never run ahead of them.
      this.loading = true;
      this.loadStartTime = System.currentTimeMillis();
      this.lastLoadTime = System.currentTimeMillis();
      this.loadDuration = System.currentTimeMillis();
      trackLoadRequest();
      this.startTimeout();
      // Accepting a request disarms the no-fill pause.
      this.noFillTime = 0L;

      // A manual load replaces any queued retry and restarts the retry count. A retry's own call
      // arrives here with pendingTask already null, so the count carries on.
      if (pendingTask != null) {
         mainHandler.removeCallbacks(pendingTask);
         pendingTask = null;
         retryCount = 0;
      }

      this.rewardedAd.loadAd();
   }

   /**
    * Called once per request from load(); sends the request event with the current retry number,
    * then the load-start event.
    */
   public void trackLoadRequest() {
      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put("s_ad_plan", "s_ad_plan_max");
         jsonObject.put("s_ad_retry_num", retryCount);
         SessionInfo.attachSessionId(jsonObject);
         GlDataManager.thinking.eventTracking("s_ad_request_test", jsonObject);
         trackLoadStart();
      } catch (JSONException e) {
      }
   }

   // 启动超时检测
   public void startTimeout() {
      cancelTimeout();

      long timeout = TimeUnit.SECONDS.toMillis(65L);

      // On expiry the request is treated as failed: the caller gets onAdError 20041 and loading
      // clears. No retry is queued, and nothing here cancels the SDK request.
      timeoutTask = new Runnable() {
         @Override
         public void run() {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;

            if (loadCallback != null) {
               loadCallback.onAdError(adUnitId, "jsdk=20041 " + "max request timeout!!! time is 65s");
            }
            loading = false;
            loadStartTime = 0L;

            JSONObject obj = new JSONObject();
            try {
               obj.put(PeDataSDKEvent.S_AD_Key_AdUnit, adUnitId);
            } catch (Exception e) {
            }
            trackLoadFail(obj, "jsdk=20041 " + "max request timeout!!! time is 65s");
         }
      };

      mainHandler.postDelayed(timeoutTask, timeout);
   }

   @Override
   public void onAdClicked(MaxAd ad) {
      // buildAdInfo runs only when a show listener exists, so a click refreshes lastAdInfo and
      // networkName only in that case.
      if (null != this.showCallback) {
         AdConfig adInfo = this.buildAdInfo(ad);
         this.showCallback.onAdClicked(adInfo);
      }

      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
         jsonObject.put("s_ad_plan", "s_ad_plan_max");
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
         jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
         jsonObject.put("s_ad_sceneid", this.sceneId);
         SessionInfo.attachSessionId(jsonObject);
         NorleRa.putSceneId(jsonObject);
         GlDataManager.thinking.eventTracking("s_ad_click", jsonObject);
         trackClick(ad);
      } catch (JSONException e) {
      }

      // Here adInfo is the field, the config from the latest load() or show(), because the local
      // of the same name lives only in the first if block. Copying hint into text makes the next
      // applyAdUnitId pick its unit id from the hint.
      if (ad.getNetworkName().contains("AdMob")) {
         AdConfig.MrecConfig.Options option = adInfo.mrecConfig.options;

         if (option.hint != null) {
            option.text = option.hint;
         }
      }
   }

   @Override
   public void onAdDisplayFailed(MaxAd ad, MaxError error) {
      // Hands the SDK's error message to the show listener and to tracking; no reload or retry
      // starts from here.
      if (this.showCallback != null) {
         AdConfig info = this.buildAdInfo(ad);
         this.showCallback.onAdShowFailed(info, error.getMessage());
      }

      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
         jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
         jsonObject.put("s_ad_msg", error.getMessage());
         jsonObject.put("s_ad_plan", "s_ad_plan_max");
         jsonObject.put("s_ad_sceneid", this.sceneId);
         SessionInfo.attachSessionId(jsonObject);
         NorleRa.putSceneId(jsonObject);
         GlDataManager.thinking.eventTracking("s_ad_show_fail", jsonObject);
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onAdDisplayed(MaxAd ad) {
      // Forwards the shown event only when a show listener is set.
      if (this.showCallback != null) {
         AdConfig info = this.buildAdInfo(ad);
         this.showCallback.onAdShown(info);
      }

      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
         jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
         jsonObject.put("s_ad_plan", "s_ad_plan_max");
         jsonObject.put("s_ad_sceneid", this.sceneId);
         NorleRa.putSceneId(jsonObject);
         GlDataManager.thinking.eventTracking("s_ad_show_success", jsonObject);
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onAdHidden(MaxAd ad) {
      // buildAdInfo runs before the listener check, so a hide always refreshes lastAdInfo and
      // networkName.
      AdConfig info = this.buildAdInfo(ad);
      if (this.showCallback != null) {
         this.showCallback.onAdClosed(info, this.rewarded);
      }

      // Reset after reporting so that a reward from this show cannot carry over to the next one.
      this.rewarded = false;
      this.trackShowEnd();
   }

   @Override
   public void onAdLoadFailed(String failedAdUnitId, MaxError error) {
      // The request is over, so load() may accept a new one.
      this.loading = false;
      this.loadStartTime = 0L;

      // 处理 No fill 重试逻辑
      if (error.getCode() == 204) {
         this.noFillCount++;
      } else {
         this.noFillCount = 0;
      }

      // Failures whose message contains the SDK host checked here count as consecutive network
      // errors and are reported as s_ad_load_fail_num_test.
      if (error.getMessage().contains("ms.applovin.com")) {
         // 网络阻塞了
         this.networkErrorCount++;
      } else {
         this.networkErrorCount = 0;
      }

      // Stops the 65-second timer so it cannot report a second failure for the same request.
      cancelTimeout();

      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, failedAdUnitId);
         jsonObject.put("s_ad_load_fail_num_test", String.valueOf(this.networkErrorCount));
      } catch (JSONException e) {
         e.printStackTrace();
      }

      this.trackLoadFail(jsonObject, error.getMessage());
      this.lastErrorMsg = error.getMessage();
      this.trackLoadEndFailed(error);

      // The caller hears of the failure before any retry is queued.
      if (null != this.loadCallback) {
         this.loadCallback.onAdError(failedAdUnitId, error.getMessage());
      }

      // The third consecutive no-fill ends automatic retries and stamps noFillTime, which load()
      // then uses for its 30-minute pause.
      if (noFillCount >= 3) {
         retryCount = 0;
         noFillTime = System.currentTimeMillis();
         return;
      }
      // Any other failure is retried after a growing wait; load() and onAdLoaded drop the queued
      // retry.
      retryCount++;
      // The retry clears pendingTask first and uses the activity, config and listeners held in the
      // fields when it runs, so it passes through all of load()'s checks again. The first failure
      // posts it with retryCount 1, the next with 2.
      pendingTask = () -> {
         pendingTask = null;
         load(activity, adInfo, loadCallback, revenueCallback);
      };
      mainHandler.postDelayed(pendingTask, AdLoadRetryHelper.getRetryDelayMillis(retryCount));
   }

   @Override
   public void onAdLoaded(MaxAd ad) {
      // Clears the request state, the counters and any queued retry, so the next failure starts a
      // fresh retry sequence at count 1.
      this.loading = false;
      this.loadStartTime = 0L;
      this.retryCount = 0;
      this.lastErrorMsg = "";

      if (null != this.pendingTask) {
         this.mainHandler.removeCallbacks(this.pendingTask);
         this.pendingTask = null;
      }

      this.noFillCount = 0;
      this.networkErrorCount = 0;

      this.cancelTimeout();

      AdConfig info = this.buildAdInfo(ad);
      this.loadDuration = System.currentTimeMillis() - this.loadDuration;
      if (loadCallback != null) {
         // Only when a load callback is set: for the eligible B group, each success adds adunit2
         // to MaxAdBridge.extraUnitIds.
         if(MaxAdBridge.getInstance().isAbEligibleB(abTestGroup)) {
            MaxAdBridge.extraUnitIds.add("adunit2");
         }
         Log.d(TAG, abTestGroup + " adunit2" + " reward load成功，当前list ：" + MaxAdBridge.extraUnitIds);
         this.loadCallback.onAdReady(info);
      }

      // The revenue listener is told of the load as well as the load callback.
      if (revenueCallback != null) {
         this.revenueCallback.onAdReady(info);
      }

      JSONObject jsonObject = new JSONObject();
      try {
         jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdSource, ad.getNetworkName());
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdUnit, ad.getAdUnitId());
         jsonObject.put(PeDataSDKEvent.S_AD_Key_CreateId, ad.getCreativeId());
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdReiw_CreateId, ad.getAdReviewCreativeId());
         jsonObject.put("s_ad_plan", "s_ad_plan_max");
         SessionInfo.attachSessionId(jsonObject);
         GlDataManager.thinking.eventTracking("s_ad_load_success", jsonObject);
         trackLoadEndSuccess(ad);
      } catch (JSONException e) {
      }
   }

   @Override
   public void onAdRevenuePaid(MaxAd ad) {
      // buildAdInfo comes first, so the bidPrice and revenue in the config handed to the listener
      // reflect this impression.
      AdConfig adInfo = this.buildAdInfo(ad);
      if (null != this.revenueCallback) {
         this.revenueCallback.onAdRevenuePaid(adInfo);
      }

      // 记录最后一次有效价格
      if (PriceCorridor.getInstance().isRewardEnable()) {
         // The corridor price is saved before the -1 check below, so it records every revenue
         // value the SDK reports.
         PriceCorridor.getInstance().saveRewardLastPrice(ad.getRevenue());
      }

      try {
         String country_code = "EN";
         // Falls back to EN when no activity has been set.
         if (this.activity != null) {
            country_code = AppLovinSdk.getInstance(this.activity).getConfiguration().getCountryCode();
         }

         // 收益为 -1 时不上报
         if (ad.getRevenue() == -1) {
            // return leaves the whole method, so a -1 revenue also skips the cached revenue events
            // below.
            return;
         }

         GlDataManager.thinking.adRevenue("appLovin_sdk_ad_revenue", ad.getRevenue(), country_code, ad.getNetworkName(), ad.getAdUnitId(), ad.getFormat().getLabel(), ad.getNetworkPlacement(), ad.getCreativeId(), ad.getAdReviewCreativeId());
         trackImpressionRevenue(ad);
         Map<String, String> trackMap = new HashMap<>();
         trackMap.put("country", country_code);
         // ecpm_payload is revenue per thousand, so 0.002 becomes 2.0.
         trackMap.put("ecpm_payload", String.valueOf(ad.getRevenue() * 1000));
         trackMap.put("ad_plan", "max");
         GlDataManager.appsflyer.adRevenue(trackMap, ad.getNetworkName(), ad.getRevenue());
      } catch (Exception e) {

      }

      try {
         // During the first 90 install days, impression revenue is summed in the stored cache
         // until the sum reaches 0.01. Then both events are sent carrying the sum, and the cache
         // restarts at "0.0". Example: a cache of 0.004 plus 0.007 gives 0.011, so the events go
         // out with value 0.011.
         if (SharedPrefsHelper.getInstance().getInstallDays() < 90) {
            double impressionRevenue = ad.getRevenue();
            BigDecimal impressionRevenueValue = new BigDecimal(impressionRevenue);
            // The cache is a string in SharedPrefsHelper, defaulting to 0.0 and parsed with
            // BigDecimal; an unparsable value throws, and the catch ends this step.
            String cache = SharedPrefsHelper.getInstance().getString("J_Revenue_Cache", "0.0");
            BigDecimal previousImpressionRevenueValue = new BigDecimal(cache);
            BigDecimal sumRevenue = impressionRevenueValue.add(previousImpressionRevenueValue);
            double currentRevenue = sumRevenue.doubleValue();
            Log.d(TAG, "firebase TAICHI：当前revenue：" + impressionRevenue + "，存储revenue：" + currentRevenue);
            if (currentRevenue >= 0.01) {
               Bundle bundle = new Bundle();
               bundle.putString("ad_platform", "appLovin");
               bundle.putString("ad_source", ad.getNetworkName());
               bundle.putString("ad_format", ad.getFormat().getDisplayName());
               bundle.putString("ad_unit_name", ad.getAdUnitId());
               bundle.putDouble("value", currentRevenue);
               bundle.putString("currency", "USD");
               Log.d(TAG, "firebase TAICHI：" + bundle);
               GlDataManager.firebase.eventTracking("ad_impression", bundle);
               GlDataManager.firebase.eventTracking("Total_Ads_Revenue_001", bundle);
               SharedPrefsHelper.getInstance().putString("J_Revenue_Cache", "0.0");
            } else {
               SharedPrefsHelper.getInstance().putString("J_Revenue_Cache", String.valueOf(currentRevenue));
            }
            // 补齐前7天的收益
            if (SharedPrefsHelper.getInstance().getInstallDays() < 7) {
               // Under 7 install days, each impression is also sent on its own as
               // ad_impression_all, whatever the cache threshold did.
               Bundle bundle = new Bundle();
               bundle.putString("ad_platform", "appLovin");
               bundle.putString("ad_source", ad.getNetworkName());
               bundle.putString("ad_format", ad.getFormat().getDisplayName());
               bundle.putString("ad_unit_name", ad.getAdUnitId());
               bundle.putDouble("value", impressionRevenue);
               bundle.putString("currency", "USD");
               GlDataManager.firebase.eventTracking("ad_impression_all", bundle);
            }
         }
      } catch (Exception e) {
      }
   }

   @Override
   public void onUserRewarded(MaxAd ad, MaxReward reward) {

      // Any non-null reward marks the current show as rewarded; onAdHidden reads the flag.
      if (reward != null) {
         this.rewarded = true;
      } else {

         this.rewarded = false;
      }

      JSONObject jsonObject = new JSONObject();
      try {
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
         jsonObject.put("s_ad_rewarded", this.rewarded);
         jsonObject.put("s_ad_plan", "s_ad_plan_max");
         GlDataManager.thinking.eventTracking("s_ad_rewarded", jsonObject);
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onRewardedVideoStarted(MaxAd ad) {

   }

   @Override
   public void onRewardedVideoCompleted(MaxAd ad) {

   }

   /**
    * Can be called any number of times and does nothing when no timer is pending.
    */
   public void cancelTimeout() {
      if(timeoutTask != null) {
         mainHandler.removeCallbacks(timeoutTask);
         timeoutTask = null;
      }
   }

   /**
    * Reads adInfo and sceneId from the fields, so load() must set adInfo first; sceneId is
    * whatever the last show() set, or unknow.
    */
   public void trackLoadStart() {
      JSONObject jsonObject = new JSONObject();
      try {
         jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
         jsonObject.put("s_ad_plan", "s_ad_plan_max");
         jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, this.adInfo.scene);
         jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, this.adInfo.extraData);
         jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, this.adUnitId);
         jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, this.sceneId);
         GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_START, jsonObject);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Adds the shared fields to the caller's object, which already holds the unit id, and sends it.
    */
   private void trackLoadFail(JSONObject jsonObject, String msg) {
      try {
         jsonObject.put("s_moudle_version", "11.6.5.7_df3ce64");
         jsonObject.put(PeDataSDKEvent.S_AD_Key_AdType, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put("s_ad_msg", msg);
         jsonObject.put("s_ad_plan", "s_ad_plan_max");
         GlDataManager.thinking.eventTracking("s_ad_load_fail_test", jsonObject);
         Log.d(TAG, "loadfail Msg: = " + msg);
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   /**
    * Status 0 marks failure; waterfall latency is -1 when the error has no waterfall.
    */
   private void trackLoadEndFailed(MaxError error) {
      JSONObject jsonObject = new JSONObject();
      try {
         List<String> list = SharedPrefsHelper.getInstance().getKeywords();
         jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 0);
         jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, adUnitId);
         jsonObject.put(PeDataSDKEvent.HS_AD_KEYWORD, list==null?"n":list.toString());
         jsonObject.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, error.getRequestLatencyMillis());
         jsonObject.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, error.getWaterfall()==null?-1:error.getWaterfall().getLatencyMillis());
         GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, jsonObject);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Same event as trackLoadEndFailed, but with status 1 and the latencies taken from the ad.
    */
   private void trackLoadEndSuccess(MaxAd ad) {
      JSONObject jsonObject = new JSONObject();
      try {
         List<String> list = SharedPrefsHelper.getInstance().getKeywords();
         jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put(PeDataSDKEvent.HS_AD_LOAD_STATUS, 1);
         jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
         jsonObject.put(PeDataSDKEvent.HS_AD_KEYWORD, list==null?"n":list.toString());
         jsonObject.put(PeDataSDKEvent.HS_AD_REQUEST_LATENCY, ad.getRequestLatencyMillis());
         jsonObject.put(PeDataSDKEvent.HS_AD_WATERFALL_LATENCY, ad.getWaterfall()==null?-1:ad.getWaterfall().getLatencyMillis());
         GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_LOAD_END, jsonObject);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Stamps showStartTime, which trackShowEnd uses for the show duration.
    */
   private void trackShowStart() {
      showStartTime = System.currentTimeMillis();
      JSONObject jsonObject = new JSONObject();
      try {
         jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, this.networkName);
         jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, this.adInfo.extraData);
         jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, this.adUnitId);
         jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, this.sceneId);
         GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_START, jsonObject);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Only the string ready maps to 1; show() passes load_deault on its not-ready path, giving 0.
    */
   private void trackShowReady(String is_ready) {
      JSONObject jsonObject = new JSONObject();
      try {
         jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, this.networkName);
         jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, this.adInfo.extraData);
         jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, this.adUnitId);
         jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, this.sceneId);
         jsonObject.put(PeDataSDKEvent.HS_AD_IS_READY, "ready".equals(is_ready) ? 1 : 0);

         Log.d(TAG, "clear3 pa reward admax isReady== is_ready===" + is_ready + " isReady()===" + isAdReady());

         GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_READY, jsonObject);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Show time is the gap since trackShowStart: a start at 5,000 and a close at 35,000 give
    * 30,000. showStartTime then goes back to 0.
    */
   private void trackShowEnd() {
      JSONObject jsonObject = new JSONObject();
      try {
         jsonObject.put(PeDataSDKEvent.HS_AD_SHOW_TIME, System.currentTimeMillis() - showStartTime);
         jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, this.adInfo.scene);
         jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, this.adInfo.extraData);
         jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, this.adUnitId);
         jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, this.sceneId);
         jsonObject.put(PeDataSDKEvent.HS_AD_END_TYPE, "close");
         GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_SHOW_END, jsonObject);
         showStartTime = 0;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Called from onAdRevenuePaid only after the -1 check, with the currency fixed to USD.
    */
   private void trackImpressionRevenue(MaxAd ad) {
      JSONObject jsonObject = new JSONObject();
      try {
         jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
         jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
         jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
         jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, this.sceneId);
         jsonObject.put(PeDataSDKEvent.HS_AD_VALUE, ad.getRevenue());
         jsonObject.put(PeDataSDKEvent.HS_AD_CURRENCY_CODE, "USD");
         GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_IMPRESSION_REVENUE, jsonObject);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Sends the click event with the network placement and the current scene.
    */
   private void trackClick(MaxAd ad) {
      JSONObject jsonObject = new JSONObject();
      try {
         jsonObject.put(PeDataSDKEvent.HS_AD_NETWORK, ad.getNetworkName());
         jsonObject.put(PeDataSDKEvent.HS_AD_TYPE, PeDataSDKEvent.S_AD_Value_AdType_Rewarded);
         jsonObject.put(PeDataSDKEvent.HS_AD_PLACEMENT, ad.getNetworkPlacement());
         jsonObject.put(PeDataSDKEvent.HS_AD_UNIT_ID, ad.getAdUnitId());
         jsonObject.put(PeDataSDKEvent.HS_AD_SCENE_ID, this.sceneId);
         GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, jsonObject);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Every callback replaces lastAdInfo and networkName. As a result, getEcpm and the network
    * reported on later shows follow the most recent ad event. A revenue of -1 leaves bidPrice at
    * the new config's default.
    */
   public AdConfig buildAdInfo(MaxAd ad) {
      // A new config on each call, so configs handed out earlier keep their values.
      this.lastAdInfo = new AdConfig();
      this.lastAdInfo.adType = AdConfig.AdType.rewardAd;
      this.lastAdInfo.tag = ad.getAdUnitId();
      this.lastAdInfo.scene = ad.getNetworkName();
      this.networkName = ad.getNetworkName();
      this.lastAdInfo.extraData = ad.getNetworkPlacement();
      this.lastAdInfo.placementId = ad.getCreativeId();
      this.lastAdInfo.adUnitId = ad.getAdUnitId();
      this.lastAdInfo.networkName = ad.getNetworkName();
      Log.d(TAG, "收入：" + String.valueOf(ad.getRevenue()));
      if (ad.getRevenue() != -1) {
         this.lastAdInfo.bidPrice = ad.getRevenue();
         this.lastAdInfo.revenue = ad.getRevenue();
      }
      return this.lastAdInfo;
   }

   // 设置天花板价与地板价，广告实例尚未创建时先暂存
   public void setExtraPrices(double ceilParam, double floorParam) {
      // "n" is the abTestGroup default. Reading the stored group here lets the group check work
      // before the first load.
      if (StringUtils.isEqual(abTestGroup, "n")) {
         abTestGroup = SharedPrefsHelper.getInstance().getAbTest();
      }

      // Prices are used only in the Bx27 group. If an instance exists they go straight to it, with
      // values of 0 or below skipped; otherwise they are stored until load() creates the instance,
      // and a later call overwrites an earlier one.
      if (MaxAdBridge.getInstance().isBx27Group(abTestGroup)) {
         if (rewardedAd != null) {
            if (ceilParam > 0) {
               Log.d(TAG, "设置onepa reward 天花板:" + ceilParam);
               rewardedAd.setExtraParameter("mCv4b", String.valueOf(ceilParam));
            }

            if (floorParam > 0) {
               Log.d(TAG, "设置onepa reward 地板价:" + floorParam);
               rewardedAd.setExtraParameter("jC7Fp", String.valueOf(floorParam));
            }
         } else {
            hasPendingPrices = true;
            ceilingPrice = ceilParam;
            floorPrice = floorParam;
         }
      }
   }

}
