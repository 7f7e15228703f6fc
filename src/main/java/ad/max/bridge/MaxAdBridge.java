/*
 * Connects an app-facing ad interface (AdDelegate) to the AppLovin SDK and to singleton managers
 * for banners, interstitials and rewarded ads. loadAd must run first: it stores the AdConfig and
 * the event listener, builds the SDK settings and starts SDK initialization. Until then, the
 * methods that pass the stored config to a manager return early. Show calls choose among up to
 * three loaded interstitial or rewarded sources, based on the A/B group read from
 * SharedPrefsHelper and each source's eCPM. The compared eCPMs stay in public fields that
 * getPriceRangeText reads. Extra SDK parameters set before loadAd are held in string fields and
 * applied when the settings are built.
 */
package ad.max.bridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.zaldetec.juggle.ad.almax.type.banner.BannerAdConfig;
import com.zaldetec.juggle.ad.almax.type.banner.BannerManager;
import com.zaldetec.juggle.ad.almax.type.banner.BiddingBannerManager;
import com.zaldetec.juggle.common.utils.DeviceInfo;
import com.zaldetec.juggle.common.utils.FeatureFlags;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import ad.cache.AdCacheManager;
import app.ads.config.AdConfig;
import app.ads.listener.AdDelegate;
import app.ads.listener.AdEventListener;
import adlistener.AdLifecycleListener;
import adlistener.MaxInterstitialAdManager;
import adlistener.MaxInterstitialController;
import adlistener.MaxInterstitialManager;
import adcallback.AdCallback;
import adcallback.AdStateListener;
import adcallback.MaxRewardAd;
import adcallback.RewardedAdManager;
import adcallback.RewardedAdManager2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxAdBridge implements AdDelegate {
    private static final String TAG = "b";
    public static List<String> initUnitIds = new ArrayList<>();
    public static List<String> extraUnitIds = new ArrayList<>();
    /**
     * When true, banner and bidding-banner loads run on the calling thread; when false they are
     * posted to the activity's UI thread.
     */
    public static boolean directLoad = false;
    private AdConfig adConfig;
    private AdEventListener callback;
    /**
     * Null until loadAd builds it. setDisableAutoRetryFormats and setDisableSequentialCache test
     * this to choose between applying a value now and holding it as pending.
     */
    AppLovinSdkSettings sdkSettings = null;
    /**
     * Pending value for the "disable_b2b_ad_unit_ids" extra parameter. It is applied in loadAd
     * when non-empty, and cleared once it has been written straight into existing settings.
     */
    String disabledBidUnitIds = "";
    /**
     * Pending value for the "disable_auto_retry_ad_formats" extra parameter. "all" is expanded to
     * the banner, interstitial and rewarded format labels before use.
     */
    String disabledRetryFormats = "";
    /**
     * The last eCPMs compared by a show-by-placement call; a source that was not compared is set
     * to 0.0. Interstitial and rewarded selection write the same three fields, so the most recent
     * show call decides what getPriceRangeText reports.
     */
    public double eCpmOne = 0;
    public double eCpmOrn = 0;
    public double eCpmTwo = 0;

    /**
     * Returns the single instance created by InstanceHolder; the JVM initializes that holder class
     * once, on first use.
     */
    public static MaxAdBridge getInstance() {
        return MaxAdBridge.InstanceHolder.instance;
    }

    /**
     * Returns the piece at index after splitting, or the whole string when the separator is absent
     * or the index is past the end. For example, ("a_b_c", "_", 1) gives "b" and ("a_b_c", "_", 5)
     * gives "a_b_c". str must not be null, and index must not be negative.
     */
    public static String splitAndPick(String str, String regex, int index) {
        // The separator is matched as plain text here but as a regular expression in split. With
        // "." every character matches, split yields an empty array, and the whole string is
        // returned.
        if (str.contains(regex)) {
            String[] arr = str.split(regex);
            if (arr.length > index) {
                return arr[index];
            } else {
                return str;
            }
        }
        return str;
    }

    /**
     * Gathers the banner, interstitial and mrec unit ids from the config and hands them to the SDK
     * as initialization ad units.
     */
    private void applyInitUnitIds(AdConfig config, AppLovinSdkSettings settings) {
        List<String> unitIds = new ArrayList<>();
        collectUnitIds(unitIds, config);
        if (unitIds.size() > 0) {
            String abGroup = SharedPrefsHelper.getInstance().getAbTest();
            // Two A/B groups get one extra fixed entry. It is added only when the config already
            // produced at least one id.
            if ("bx2603".equals(abGroup) || "bx2605".equals(abGroup)){
                unitIds.add("YOUR_AD_UNIT_ID");
            }
            // With an empty list the setter is never called, so the settings keep whatever
            // initialization units they had.
            settings.setInitializationAdUnitIds(unitIds);
        }
    }

    /**
     * Appends ids parsed from one config text; null or empty text adds nothing, and any exception
     * is swallowed.
     */
    private void addUnitIds(List<String> list, String text) {
        try {
            // A comma list adds every trimmed piece with no length check. "id1, id2" adds "id1"
            // and "id2", and "a,,b" also adds an empty string. Trailing commas add nothing,
            // because split drops trailing empty pieces.
            if (!TextUtils.isEmpty(text) && text.contains(",")) {
                String[] arr =text.split(",");
                for (String value : arr) {
                    list.add(value.trim());
                }
            } else if (!TextUtils.isEmpty(text) && !text.contains(",")
                    && text.length() == 16) {
                // A single id without a comma is kept only if it is exactly 16 characters long; a
                // 15-character value is dropped without notice.
                list.add(text);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The banner id is added only when set, so with no ids at all the list passed back to
     * applyInitUnitIds is empty.
     */
    private void collectUnitIds(List<String> list, AdConfig config) {
        // The banner id is added whole, so unlike the interstitial and mrec texts it is never
        // split on commas.
        if (!TextUtils.isEmpty(config.bannerConfig.adUnitId)) {
            list.add(config.bannerConfig.adUnitId);
        }
        addUnitIds(list, config.interstitialConfig.options.text);
        addUnitIds(list, config.mrecConfig.options.text);
    }

    /**
     * Sends an "s_moudle_ad_init" event through GlDataManager.thinking, with s_moudle_result set
     * to "true" or "false" from isSuccess, plus the from value and the network type of act.
     */
    public void reportInitResult(Boolean isSuccess,Activity act) {
        if (isSuccess) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("s_moudle_version", "11.6.5.7_df3ce64");
                properties.put("s_moudle_result", "true");
                properties.put("s_moudle_platform", "max");
                properties.put("s_from", SharedPrefsHelper.getInstance().getFrom());
                properties.put("s_network_state", DeviceInfo.getNetworkType(act));
                // Unit ids are added only on success and only when loadAd has stored a config.
                // Each key is skipped when its value is null.
                if (adConfig!= null){
                    if (adConfig.bannerConfig.adUnitId != null){
                        properties.put("s_moudle_adunit_banner", adConfig.bannerConfig.adUnitId);
                    }
                    if (adConfig.interstitialConfig.options.text != null){
                        properties.put("s_moudle_adunit_insert", adConfig.interstitialConfig.options.text);
                    }
                    if (adConfig.mrecConfig.options.text != null){
                        // The mrec options text is reported under the reward key, matching how the
                        // rewarded loaders read mrecConfig.
                        properties.put("s_moudle_adunit_reward", adConfig.mrecConfig.options.text);
                    }
                }
            } catch (JSONException ignored) {
            }
            GlDataManager.thinking.eventTracking("s_moudle_ad_init", properties);
        }else {
            JSONObject properties = new JSONObject();
            try {
                properties.put("s_moudle_version", "11.6.5.7_df3ce64");
                properties.put("s_moudle_result", "false");
                properties.put("s_moudle_platform", "max");
                properties.put("s_from", SharedPrefsHelper.getInstance().getFrom());
                properties.put("s_network_state", DeviceInfo.getNetworkType(act));
                // In this branch the event call sits inside the try, so a JSONException skips the
                // event entirely. The success branch still sends whatever properties were set
                // before the exception.
                GlDataManager.thinking.eventTracking("s_moudle_ad_init", properties);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Group membership helpers compare the given A/B group string through StringUtils.isEqual
     * against fixed group names.
     */
    public boolean isBx23Group(String abgroup) {
        if ((StringUtils.isEqual(abgroup, "bx2302") || StringUtils.isEqual(abgroup, "bx2303"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for the single group "bx2003".
     */
    public boolean isBiggestEcpmGroup(String abgroup) {
        return StringUtils.isEqual(abgroup, "bx2003");
    }

    public boolean isBx25Group(String abgroup) {
        if ((StringUtils.isEqual(abgroup, "bx2502") || StringUtils.isEqual(abgroup, "bx2503"))) {

            return true;
        } else {
            return false;
        }

    }

    public boolean isBx27Group(String abgroup) {
        if ((StringUtils.isEqual(abgroup, "bx2702") || StringUtils.isEqual(abgroup, "bx2703"))) {

            return true;
        } else {
            return false;
        }

    }

    /**
     * Membership test for the groups that use the three-source interstitial selection in
     * showInterstitialByPlacement.
     */
    public boolean isAbEligibleA(String abgroup) {
        return StringUtils.isEqual(abgroup, "bx1102")
                || StringUtils.isEqual(abgroup, "bx1127")
                || StringUtils.isEqual(abgroup, "bx0102")
                || StringUtils.isEqual(abgroup, "bx1403")
                || StringUtils.isEqual(abgroup, "bx1602")
                || StringUtils.isEqual(abgroup, "bx1603")
                || StringUtils.isEqual(abgroup, "bx1702")
                || StringUtils.isEqual(abgroup, "bx1703")
                || StringUtils.isEqual(abgroup, "bx1802")
                || StringUtils.isEqual(abgroup, "bx1803")
                || StringUtils.isEqual(abgroup, "bx1902")
                || StringUtils.isEqual(abgroup, "bx1903")
                || StringUtils.isEqual(abgroup, "bx2003")
                || StringUtils.isEqual(abgroup, "bx2202")
                || StringUtils.isEqual(abgroup, "bx1902_2203")
                || StringUtils.isEqual(abgroup, "bx2204")
                || StringUtils.isEqual(abgroup, "bx2302")
                || StringUtils.isEqual(abgroup, "bx2303")
                || StringUtils.isEqual(abgroup, "bx2401")
                || StringUtils.isEqual(abgroup, "bx2402")
                || StringUtils.isEqual(abgroup, "bx2403")
                || StringUtils.isEqual(abgroup, "bx2502")
                || StringUtils.isEqual(abgroup, "bx2503")
                || StringUtils.isEqual(abgroup, "bx2602")
                || StringUtils.isEqual(abgroup, "bx2603")
                || StringUtils.isEqual(abgroup, "bx2604")
                || StringUtils.isEqual(abgroup, "bx2605")
                || StringUtils.isEqual(abgroup, "bx2702")
                || StringUtils.isEqual(abgroup, "bx2703");
    }

    /**
     * Holds the same group list as isAbEligibleA. It gates the three-source rewarded selection in
     * showRewardedVideoWithId.
     */
    public boolean isAbEligibleB(String abgroup) {
        return StringUtils.isEqual(abgroup, "bx1102")
                || StringUtils.isEqual(abgroup, "bx1127")
                || StringUtils.isEqual(abgroup, "bx0102")
                || StringUtils.isEqual(abgroup, "bx1403")
                || StringUtils.isEqual(abgroup, "bx1602")
                || StringUtils.isEqual(abgroup, "bx1603")
                || StringUtils.isEqual(abgroup, "bx1702")
                || StringUtils.isEqual(abgroup, "bx1703")
                || StringUtils.isEqual(abgroup, "bx1802")
                || StringUtils.isEqual(abgroup, "bx1803")
                || StringUtils.isEqual(abgroup, "bx1902")
                || StringUtils.isEqual(abgroup, "bx1903")
                || StringUtils.isEqual(abgroup, "bx2003")
                || StringUtils.isEqual(abgroup, "bx2202")
                || StringUtils.isEqual(abgroup, "bx1902_2203")
                || StringUtils.isEqual(abgroup, "bx2204")
                || StringUtils.isEqual(abgroup, "bx2302")
                || StringUtils.isEqual(abgroup, "bx2303")
                || StringUtils.isEqual(abgroup, "bx2401")
                || StringUtils.isEqual(abgroup, "bx2402")
                || StringUtils.isEqual(abgroup, "bx2403")
                || StringUtils.isEqual(abgroup, "bx2502")
                || StringUtils.isEqual(abgroup, "bx2503")
                || StringUtils.isEqual(abgroup, "bx2602")
                || StringUtils.isEqual(abgroup, "bx2603")
                || StringUtils.isEqual(abgroup, "bx2604")
                || StringUtils.isEqual(abgroup, "bx2605")
                || StringUtils.isEqual(abgroup, "bx2702")
                || StringUtils.isEqual(abgroup, "bx2703");
    }

    /**
     * Writes the interstitial options text and marks it checked and changed, so the next load
     * recreates the ad. The banner config is not touched.
     */
    public void setInterstitialAdUnitId(String adUnitId) {
        // Before loadAd there is no config, so the new id is dropped rather than held for later.
        if (adConfig != null) {
            adConfig.interstitialConfig.options.text = adUnitId;
            adConfig.interstitialConfig.options.checked = true;
            adConfig.interstitialConfig.options.needRecreate = true;
            adConfig.interstitialConfig.options.unitChanged = true;
        }
    }

    /**
     * Only the text and checked flag change; needRecreate and unitChanged stay as they were,
     * unlike in setInterstitialAdUnitId.
     */
    public void setRewardAdUnitId(String adUnitId) {
        if (adConfig != null) {
            adConfig.mrecConfig.options.text = adUnitId;
            adConfig.mrecConfig.options.checked = true;
        }
    }


    public void setBannerRefreshInterval(int millis) {
        BannerManager.getInstance().setRefreshInterval(millis);
    }

    public void setBiddingBannerRefreshInterval(int millis) {
        BiddingBannerManager.getInstance().setRefreshInterval(millis);
    }

    /**
     * The corridor applies only when adUnitId equals BannerManager's current unit id; any other
     * id, or an empty one, is ignored. The bidding banner is never affected.
     */
    public void setCorridorPrice(String adUnitId, double highPrice, double lowPrice) {
        if (!TextUtils.isEmpty(adUnitId) && adUnitId.equals(BannerManager.getInstance().getUnitId())) {
            BannerManager.getInstance().setPriceCorridors(highPrice, lowPrice);
        }
    }

    public void setLowRateEnabled(boolean enable) {
        MaxInterstitialController.getInstance().setLowRateEnabled(enable);
    }

    /**
     * Forwards the interstitial corridor to MaxInterstitialController only; the other two
     * interstitial sources keep their own settings.
     */
    public void setInterstitialPriceCorridors(double highPrice, double lowPrice) {
        MaxInterstitialController.getInstance().applyExtraParams(highPrice, lowPrice);
    }

    public void setBiddingBannerRetryInterval(int millis) {
        BiddingBannerManager.getInstance().setRetryInterval(millis);
    }

    /**
     * Forwards the rewarded corridor to RewardedAdManager only; RewardedAdManager2 and MaxRewardAd
     * are not touched.
     */
    public void setRewardPriceCorridors(double highPrice, double lowPrice) {
        RewardedAdManager.getInstance().setExtraPrices(highPrice, lowPrice);
    }

    public void initBanner(Activity activity) {
        BannerManager.getInstance().init(activity);
    }

    public void initBiddingBanner(Activity activity) {
        BiddingBannerManager.getInstance().init(activity);
    }

    public void prepareBanner(Activity activity) {
        BannerManager.getInstance().prepare(activity);
    }

    public void prepareBiddingBanner(Activity activity) {
        BiddingBannerManager.getInstance().prepare(activity);
    }

    /**
     * Loads the standard banner with the stored config and the listener stored by loadAd. Nothing
     * happens before loadAd or when no banner unit id is set.
     */
    @Override
    public void showBanner(Activity activity, BannerAdConfig bannerAdConfig) {
        if (adConfig == null) return;
        if (adConfig.bannerConfig.adUnitId == null) return;

        if (directLoad) {
            BannerManager.getInstance().load(activity, adConfig, bannerAdConfig, callback);

        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BannerManager.getInstance().load(activity, adConfig, bannerAdConfig, callback);
                }
            });
        }
    }

    @Override
    public void loadInterstitial(Activity act, adlistener.AdEventListener listener) {
        // Loads through MaxInterstitialManager, the source whose eCPM fills eCpmTwo in
        // showInterstitialByPlacement.
        if (adConfig == null) return;
        if (adConfig.interstitialConfig.options.text == null) return;
        MaxInterstitialManager.getInstance().loadAd(act, adConfig, listener, callback);
    }

    /**
     * Must be called before any other load or show call. config and listener become the adConfig
     * and callback fields that every later call passes on, and a second call replaces both and
     * builds new settings.
     */
    @Override
    public void loadAd(Activity activity, AdConfig config, AdEventListener listener) {
        adConfig = config;
        callback = listener;
        // The SDK debug features (verbose logging, creative debugger, exception handler) all
        // follow FeatureFlags.debugEnabled.
        sdkSettings = new AppLovinSdkSettings(activity);
        sdkSettings.setVerboseLogging(FeatureFlags.debugEnabled);
        sdkSettings.setCreativeDebuggerEnabled(FeatureFlags.debugEnabled);
        sdkSettings.setExceptionHandlerEnabled(FeatureFlags.debugEnabled);

        // Applies the pending values stored by setDisableSequentialCache and
        // setDisableAutoRetryFormats when they were called before any settings existed.
        if (!StringUtils.isEmpty(disabledBidUnitIds)) {
            sdkSettings.setExtraParameter("disable_b2b_ad_unit_ids", this.disabledBidUnitIds);
        }

        if (!StringUtils.isEmpty(disabledRetryFormats)) {
            // "all" is expanded and written back into the field, so a later loadAd reuses the
            // expanded label list.
            if (StringUtils.isEqual("all", disabledRetryFormats)) {
                disabledRetryFormats = MaxAdFormat.BANNER.getLabel() + "," + MaxAdFormat.INTERSTITIAL.getLabel() + "," + MaxAdFormat.REWARDED.getLabel();
            }
            sdkSettings.setExtraParameter("disable_auto_retry_ad_formats", disabledRetryFormats);
        }

        // Must run before the SDK is created from sdkSettings below, so the initialization units
        // are in the settings it receives.
        applyInitUnitIds(config, sdkSettings);
        // 初始化SDK
        // Initialize the SDK with your configuration


        AppLovinSdk.getInstance(sdkSettings, activity).setMediationProvider("max");
        // Initialization reports back through the listener in this callback. The user identifier
        // below is set right after this call returns, not inside the callback.
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized
                if (configuration.getConsentDialogState() != AppLovinSdkConfiguration.ConsentDialogState.UNKNOWN) {
                    // The listener is told true in both branches. Only the tracked result differs:
                    // "true" when the consent dialog state is known, and "false" when it is
                    // UNKNOWN.
                    listener.onInitComplete(true, configuration.getCountryCode());
                    // 上报初始化结果
                    reportInitResult(true,activity);

                } else {
                    listener.onInitComplete(true, configuration.getCountryCode());
                    reportInitResult(false,activity);
                }
                // Once the SDK is up, the size of its file cache ("al") is reported.
                AdCacheManager adCacheManager = new AdCacheManager(activity);
                adCacheManager.getAdCacheInfo();
                adCacheManager.reportAdCache();
                // The mediation debugger opens only when both the general and debug feature flags
                // are on.
                if (FeatureFlags.enabled && FeatureFlags.debugEnabled) {
                    AppLovinSdk.getInstance(activity).showMediationDebugger();
                }
            }
        });
        // The SDK user identifier is set only when the data manager has a distinct id.
        String distinct_id = GlDataManager.thinking.distinctId();
        if (distinct_id!=null){
            AppLovinSdk.getInstance(activity).setUserIdentifier(distinct_id);
        }
    }

    /**
     * Loads through RewardedAdManager, the source whose eCPM fills eCpmOne in rewarded selection.
     * The caller's AdCallback and the stored listener are both passed on.
     */
    @Override
    public void loadFloorRewarded(Activity activity, AdCallback callback) {
        if (adConfig == null) return;
        if (adConfig.mrecConfig.options.text == null) return;
        RewardedAdManager.getInstance().load(activity, adConfig, callback, this.callback);
    }

    /**
     * Only "reward" and "inter" are recognized, and each checks one source, MaxRewardAd or
     * MaxInterstitialAdManager. A ready ad in any other manager is not reported, and any other
     * type returns false.
     */
    @Override
    public boolean isAdAvailable(String type) {
        if ("reward".equals(type)) {
            return MaxRewardAd.getInstance().isAdReady();
        } else if ("inter".equals(type)) {
            return MaxInterstitialAdManager.getInstance().isAdReady();
        } else {
            return false;
        }
    }

    /**
     * Loads through MaxRewardAd, the source whose eCPM fills eCpmOrn in rewarded selection.
     */
    @Override
    public void loadRewardedVideo(Activity activity, AdCallback callback) {
        if (adConfig == null) return;
        if (adConfig.mrecConfig.options.text == null) return;
        MaxRewardAd.getInstance().load(activity, adConfig, callback, this.callback);
    }

    /**
     * Shows only through MaxInterstitialAdManager, posted to the UI thread, with no comparison
     * against the other interstitial sources.
     */
    @Override
    public void showInterstitial(Activity activity, AdLifecycleListener listener) {
        if (adConfig == null) return;
        if (adConfig.interstitialConfig.options.text == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaxInterstitialAdManager.getInstance().show(activity, adConfig, listener, callback);
            }
        });


    }

    /**
     * Not gated on the config, so it can run before loadAd; the destroy is posted to the UI
     * thread.
     */
    @Override
    public void destroyBanner(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BannerManager.getInstance().destroy(activity);
            }
        });

    }

    /**
     * Loads through MaxInterstitialAdManager. It is gated on the interstitial unit
     * text like every interstitial call.
     */
    @Override
    public void loadNormalInterstitial(Activity activity, adlistener.AdEventListener listener) {
        if (adConfig == null) return;
        if (adConfig.interstitialConfig.options.text == null) return;
        MaxInterstitialAdManager.getInstance().load(activity, adConfig, listener, callback);
    }

    /**
     * Loads through MaxInterstitialController, the source whose eCPM fills eCpmOne in interstitial
     * selection.
     */
    @Override
    public void loadFloorInterstitial(Activity activity, adlistener.AdEventListener listener) {
        if (adConfig == null) return;
        if (adConfig.interstitialConfig.options.text == null) return;
        MaxInterstitialController.getInstance().load(activity, adConfig, listener, callback);
    }


    /**
     * Picks which interstitial source shows for the placement, on the UI thread. The sources are
     * MaxInterstitialManager (eCpmTwo), MaxInterstitialController (eCpmOne) and
     * MaxInterstitialAdManager (eCpmOrn).
     */
    @Override
    public void showInterstitialByPlacement(String placementId, Activity act, AdLifecycleListener listener) {
        if (adConfig == null) return;
        if (adConfig.interstitialConfig.options.text == null) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The A/B group is read when the runnable runs, not when the method is called.
                String abGroup = SharedPrefsHelper.getInstance().getAbTest();
                if (isAbEligibleA(abGroup)) {
                    // With all three ready, the highest eCPM wins and ties favor Two, then One.
                    // For example, Two=1.2, One=1.5 and Orn=1.5 fail the first test, and One
                    // passes the second, so the controller shows.
                    if (MaxInterstitialManager.getInstance().isAdReady() && MaxInterstitialController.getInstance().isAdReady() && MaxInterstitialAdManager.getInstance().isAdReady()) {
                        eCpmTwo = MaxInterstitialManager.getInstance().getEcpmValue();
                        eCpmOne = MaxInterstitialController.getInstance().getEcpm();
                        eCpmOrn = MaxInterstitialAdManager.getInstance().getEcpm();
                        if (eCpmTwo >= Math.max(eCpmOrn, eCpmOne)) {
                            MaxInterstitialManager.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);

                        } else if (eCpmOne >= Math.max(eCpmTwo, eCpmOrn)) {
                            MaxInterstitialController.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        } else if (eCpmOrn >= Math.max(eCpmTwo, eCpmOne)) {
                            MaxInterstitialAdManager.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        } else {
                            // Reached only if a comparison involves NaN, since Math.max then
                            // returns NaN and every test above is false.
                            MaxInterstitialAdManager.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        }
                    } else if (MaxInterstitialManager.getInstance().isAdReady() && MaxInterstitialController.getInstance().isAdReady()) {
                        // Two against One: a tie goes to MaxInterstitialManager because the test
                        // is >=.
                        eCpmTwo = MaxInterstitialManager.getInstance().getEcpmValue();
                        eCpmOne = MaxInterstitialController.getInstance().getEcpm();
                        eCpmOrn = 0.0;
                        if (eCpmTwo >= eCpmOne) {
                            MaxInterstitialManager.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        } else {
                            MaxInterstitialController.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        }
                    } else if (MaxInterstitialController.getInstance().isAdReady() && MaxInterstitialAdManager.getInstance().isAdReady()) {
                        // One against Orn with a strict >, so a tie goes to
                        // MaxInterstitialAdManager.
                        eCpmOne = MaxInterstitialController.getInstance().getEcpm();
                        eCpmOrn = MaxInterstitialAdManager.getInstance().getEcpm();
                        eCpmTwo = 0.0;
                        if (eCpmOne > eCpmOrn) {
                            MaxInterstitialController.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        } else {
                            MaxInterstitialAdManager.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        }
                    } else if (MaxInterstitialManager.getInstance().isAdReady() && MaxInterstitialAdManager.getInstance().isAdReady()) {
                        // Two against Orn with a strict >, so a tie also goes to
                        // MaxInterstitialAdManager.
                        eCpmTwo = MaxInterstitialManager.getInstance().getEcpmValue();
                        eCpmOrn = MaxInterstitialAdManager.getInstance().getEcpm();
                        eCpmOne = 0.0;
                        if (eCpmTwo > eCpmOrn) {
                            MaxInterstitialManager.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        } else {
                            MaxInterstitialAdManager.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        }
                    } else if (MaxInterstitialManager.getInstance().isAdReady()) {
                        eCpmTwo = MaxInterstitialManager.getInstance().getEcpmValue();
                        eCpmOrn = 0.0;
                        eCpmOne = 0.0;
                        MaxInterstitialManager.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                    } else if (MaxInterstitialController.getInstance().isAdReady()) {
                        eCpmOne = MaxInterstitialController.getInstance().getEcpm();
                        eCpmOrn = 0.0;
                        eCpmTwo = 0.0;
                        MaxInterstitialController.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                    } else if (MaxInterstitialAdManager.getInstance().isAdReady()) {
                        eCpmOrn = MaxInterstitialAdManager.getInstance().getEcpm();
                        eCpmOne = 0.0;
                        eCpmTwo = 0.0;
                        MaxInterstitialAdManager.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                    } else {
                        // With nothing ready, all three eCPMs are zeroed and
                        // MaxInterstitialAdManager is still asked to show.
                        eCpmTwo = 0.0;
                        eCpmOrn = 0.0;
                        eCpmOne = 0.0;

                        MaxInterstitialAdManager.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                    }
                } else {
                    // Groups outside the list compare only the controller and
                    // MaxInterstitialAdManager, with ties going to the latter. eCpmTwo is left as
                    // the previous call set it.
                    if (MaxInterstitialController.getInstance().isAdReady() && MaxInterstitialAdManager.getInstance().isAdReady()) {
                        eCpmOne = MaxInterstitialController.getInstance().getEcpm();
                        eCpmOrn = MaxInterstitialAdManager.getInstance().getEcpm();
                        if (eCpmOne > eCpmOrn) {
                            MaxInterstitialController.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        } else {
                            MaxInterstitialAdManager.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        }
                    } else {
                        // If not both are ready, MaxInterstitialAdManager shows when ready, and
                        // otherwise the controller is called whether ready or not.
                        eCpmOrn = 0.0;
                        eCpmOne = 0.0;
                        if (MaxInterstitialAdManager.getInstance().isAdReady()) {
                            MaxInterstitialAdManager.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        } else {
                            MaxInterstitialController.getInstance().showWithSceneId(placementId, act, adConfig, listener, callback);
                        }
                    }
                }

            }
        });
    }


    /**
     * Shows only through MaxRewardAd, posted to the UI thread. It is gated on the mrec unit text
     * like every rewarded call.
     */
    @Override
    public void showRewardedVideoAd(Activity activity, AdStateListener listener) {
        if (adConfig == null) return;
        if (adConfig.mrecConfig.options.text == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaxRewardAd.getInstance().show(activity, adConfig, listener, callback);
            }
        });

    }

    /**
     * Rewarded counterpart of showInterstitialByPlacement, using RewardedAdManager2 (eCpmTwo),
     * RewardedAdManager (eCpmOne) and MaxRewardAd (eCpmOrn). RewardedAdManager is shown through
     * show() rather than showWithSceneId.
     */
    @Override
    public void showRewardedVideoWithId(String placementId, Activity activity, AdStateListener listener) {
        if (adConfig == null) return;
        if (adConfig.mrecConfig.options.text == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String abGroup = SharedPrefsHelper.getInstance().getAbTest();
                if (isAbEligibleB(abGroup)) {
                    // With all three ready, the highest eCPM wins and ties favor Two, then One.
                    // For example, Two=0.8, One=0.8 and Orn=0.5 give RewardedAdManager2.
                    if (RewardedAdManager2.getInstance().isAdReady() && RewardedAdManager.getInstance().isAdReady() && MaxRewardAd.getInstance().isAdReady()) {
                        eCpmTwo = RewardedAdManager2.getInstance().getEcpm();
                        eCpmOne = RewardedAdManager.getInstance().getEcpm();
                        eCpmOrn = MaxRewardAd.getInstance().getEcpm();
                        if (eCpmTwo >= Math.max(eCpmOrn, eCpmOne)) {
                            RewardedAdManager2.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                        } else if (eCpmOne >= Math.max(eCpmTwo, eCpmOrn)) {
                            RewardedAdManager.getInstance().show(placementId, activity, adConfig, listener, callback);
                        } else if (eCpmOrn >= Math.max(eCpmTwo, eCpmOne)) {
                            MaxRewardAd.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                        } else {
                            // As with interstitials, reached only if a comparison involves NaN.
                            MaxRewardAd.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                        }
                    } else if (RewardedAdManager2.getInstance().isAdReady() && RewardedAdManager.getInstance().isAdReady()) {
                        eCpmTwo = RewardedAdManager2.getInstance().getEcpm();
                        eCpmOne = RewardedAdManager.getInstance().getEcpm();
                        eCpmOrn = 0.0;

                        // Unlike the interstitial pair, One must be strictly greater here, so a
                        // tie goes to RewardedAdManager2.
                        if (eCpmOne > eCpmTwo) {
                            RewardedAdManager.getInstance().show(placementId, activity, adConfig, listener, callback);
                        } else {
                            RewardedAdManager2.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                        }
                    } else if (RewardedAdManager.getInstance().isAdReady() && MaxRewardAd.getInstance().isAdReady()) {
                        // One against Orn with a strict >, so a tie goes to MaxRewardAd.
                        eCpmOne = RewardedAdManager.getInstance().getEcpm();
                        eCpmOrn = MaxRewardAd.getInstance().getEcpm();
                        eCpmTwo = 0.0;
                        if (eCpmOne > eCpmOrn) {
                            RewardedAdManager.getInstance().show(placementId, activity, adConfig, listener, callback);
                        } else {
                            MaxRewardAd.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                        }
                    } else if (RewardedAdManager2.getInstance().isAdReady() && MaxRewardAd.getInstance().isAdReady()) {
                        // Two against Orn with a strict >, so a tie goes to MaxRewardAd.
                        eCpmTwo = RewardedAdManager2.getInstance().getEcpm();
                        eCpmOrn = MaxRewardAd.getInstance().getEcpm();
                        eCpmOne = 0.0;
                        if (eCpmTwo > eCpmOrn) {
                            RewardedAdManager2.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                        } else {
                            MaxRewardAd.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                        }
                    } else if (RewardedAdManager2.getInstance().isAdReady()) {
                        eCpmTwo = RewardedAdManager2.getInstance().getEcpm();
                        eCpmOrn = 0.0;
                        eCpmOne = 0.0;
                        RewardedAdManager2.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                    } else if (RewardedAdManager.getInstance().isAdReady()) {
                        eCpmOne = RewardedAdManager.getInstance().getEcpm();
                        eCpmOrn = 0.0;
                        eCpmTwo = 0.0;
                        RewardedAdManager.getInstance().show(placementId, activity, adConfig, listener, callback);
                    } else if (MaxRewardAd.getInstance().isAdReady()) {
                        eCpmOrn = MaxRewardAd.getInstance().getEcpm();
                        eCpmOne = 0.0;
                        eCpmTwo = 0.0;
                        MaxRewardAd.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                    } else {
                        // With nothing ready, the eCPMs are zeroed and MaxRewardAd is still asked
                        // to show.
                        eCpmOrn = 0.0;
                        eCpmOne = 0.0;
                        eCpmTwo = 0.0;
                        MaxRewardAd.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                    }

                } else {
                    // Groups outside the list compare only RewardedAdManager and MaxRewardAd, with
                    // ties going to MaxRewardAd; eCpmTwo keeps its previous value.
                    if (RewardedAdManager.getInstance().isAdReady() && MaxRewardAd.getInstance().isAdReady()) {
                        eCpmOne = RewardedAdManager.getInstance().getEcpm();
                        eCpmOrn = MaxRewardAd.getInstance().getEcpm();
                        if (eCpmOne > eCpmOrn) {
                            RewardedAdManager.getInstance().show(placementId, activity, adConfig, listener, callback);
                        } else {
                            MaxRewardAd.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                        }
                    } else {
                        // MaxRewardAd shows if ready; otherwise RewardedAdManager is called even
                        // when it is not ready.
                        eCpmOne = 0.0;
                        eCpmOrn = 0.0;
                        if (MaxRewardAd.getInstance().isAdReady()) {
                            MaxRewardAd.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                        } else {
                            RewardedAdManager.getInstance().show(placementId, activity, adConfig, listener, callback);
                        }
                    }
                }

            }
        });

    }

    /**
     * Picks the first ready source in the fixed order
     * RewardedAdManager2, MaxRewardAd, RewardedAdManager, with no eCPM comparison, and falls
     * back to MaxRewardAd when none is ready.
     */
    @Override
    public void showRewardedInOrder(String placementId, Activity activity, AdStateListener listener) {
        if (adConfig == null) return;
        if (adConfig.mrecConfig.options.text == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (RewardedAdManager2.getInstance().isAdReady()) {
                    RewardedAdManager2.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                } else if (MaxRewardAd.getInstance().isAdReady()) {
                    MaxRewardAd.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                } else if (RewardedAdManager.getInstance().isAdReady()) {
                    RewardedAdManager.getInstance().show(placementId, activity, adConfig, listener, callback);
                } else {
                    MaxRewardAd.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                }
            }
        });


    }

    /**
     * Loads through RewardedAdManager2, gated on the mrec unit text.
     */
    @Override
    public void loadBiddingRewarded(Activity activity, AdCallback callback) {
        if (adConfig == null) return;
        if (adConfig.mrecConfig.options.text == null) return;
        RewardedAdManager2.getInstance().load(activity, adConfig, callback, this.callback);
    }

    /**
     * Priority is MaxInterstitialManager, MaxInterstitialAdManager, then
     * MaxInterstitialController, with MaxInterstitialAdManager as the fallback when none is ready.
     */
    @Override
    public void showInterstitialInOrder(String placementId, Activity activity, AdLifecycleListener listener) {
        if (adConfig == null) return;
        if (adConfig.interstitialConfig.options.text == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MaxInterstitialManager.getInstance().isAdReady()) {
                    MaxInterstitialManager.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                } else if (MaxInterstitialAdManager.getInstance().isAdReady()) {
                    MaxInterstitialAdManager.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                } else if (MaxInterstitialController.getInstance().isAdReady()) {
                    MaxInterstitialController.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                } else {
                    MaxInterstitialAdManager.getInstance().showWithSceneId(placementId, activity, adConfig, listener, callback);
                }
            }
        });

    }

    /**
     * Not gated on the config; the bidding banner is destroyed on the UI thread.
     */
    public void destroyBiddingBanner(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BiddingBannerManager.getInstance().destroy(activity);
            }
        });
    }

    /**
     * Same gating and threading as showBanner, but through BiddingBannerManager. It checks the
     * same banner unit id in the config.
     */
    public void loadBiddingBanner(Activity activity, BannerAdConfig bannerAdConfig) {
        if (adConfig == null) return;
        if (adConfig.bannerConfig.adUnitId == null) return;
        if (directLoad) {
            BiddingBannerManager.getInstance().load(activity, adConfig, bannerAdConfig, callback);

        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BiddingBannerManager.getInstance().load(activity, adConfig, bannerAdConfig, callback);
                }
            });
        }
    }

    /**
     * Before loadAd the value is only stored and applied when the settings are built. Afterwards
     * it is written into the existing settings and the pending field is cleared, so a later
     * loadAd, which builds new settings, does not carry it over.
     */
    public void setDisableAutoRetryFormats(Activity activity, String formats) {
        if (sdkSettings != null) {

            // Here "all" is expanded in the local only, to the banner, interstitial and rewarded
            // labels joined by commas.
            if (StringUtils.isEqual( "all", formats)) {
                formats = MaxAdFormat.BANNER.getLabel() + "," + MaxAdFormat.INTERSTITIAL.getLabel() + "," + MaxAdFormat.REWARDED.getLabel();
            }
            sdkSettings.setExtraParameter("disable_auto_retry_ad_formats", formats);
            disabledRetryFormats = "";

        } else {
            disabledRetryFormats = formats;
        }


    }

    /**
     * Same apply-now-or-hold rule as setDisableAutoRetryFormats, for the comma-free pass-through
     * of the disabled bidding unit ids.
     */
    public void setDisableSequentialCache(Activity activity, String adUnits) {

        if (sdkSettings != null) {
            sdkSettings.setExtraParameter("disable_b2b_ad_unit_ids", adUnits);
            disabledBidUnitIds = "";

        } else {
            disabledBidUnitIds = adUnits;
        }

    }

    /**
     * The country code of the SDK configuration.
     */
    public String getCountryCode(Context context) {
        return AppLovinSdk.getInstance(context).getConfiguration().getCountryCode();
    }

    /**
     * Keeps the targeting keywords where every manager's load report reads them
     * (getKeywords/getInterestKeywords).
     */
    public void setKeywords(Context context, List<String> keywords) {
        SharedPrefsHelper.getInstance().setKeywords(keywords);
    }

    /**
     * Sets the banner unit id (the shared BannerConfig) before init.
     */
    public void initBannerAdUnit(Activity activity, String adUnitId) {
        AdConfig.BannerConfig.getInstance().adUnitId = adUnitId;
    }

    /**
     * Show and hide are posted to the UI thread, while the visibility getters and setters below
     * run on the calling thread.
     */
    public void showBannerView(Activity activity) {
        activity.runOnUiThread(() -> BannerManager.getInstance().show(activity));
    }

    public void hideBannerView(Activity activity) {
        activity.runOnUiThread(() -> BannerManager.getInstance().hide(activity));
    }

    public int getBannerVisibility() {
        return BannerManager.getInstance().getVisibility();
    }

    public void setBannerVisibility(int visibility) {
        BannerManager.getInstance().setVisibility(visibility);
    }

    public void setBannerAutoRefresh(boolean enable) {
        BannerManager.getInstance().setAutoRefresh(enable);
    }

    public void showBiddingBannerView(Activity activity) {
        activity.runOnUiThread(() -> BiddingBannerManager.getInstance().show(activity));
    }

    public void hideBiddingBannerView(Activity activity) {
        activity.runOnUiThread(() -> BiddingBannerManager.getInstance().hide(activity));
    }

    public int getBiddingBannerVisibility() {
        return BiddingBannerManager.getInstance().getVisibility();
    }

    public void setBiddingBannerVisibility(int visibility) {
        BiddingBannerManager.getInstance().setVisibility(visibility);
    }

    /**
     * Returns BannerManager's count; getBiddingBannerCount returns the same for the bidding
     * banner.
     */
    public int getBannerCount() {

        return BannerManager.getInstance().getCount();
    }

    public int getBiddingBannerCount() {

        return BiddingBannerManager.getInstance().getCount();
    }

    /**
     * Formats the spread between the last compared eCPMs as "max>min" using Java's double text.
     * Values of zero or below count as absent, and fewer than two present values, or all present
     * values equal, give "".
     */
    public String getPriceRangeText() {

        // The three-way case uses the overall max and min. For example, One=0.5, Two=1.2 and
        // Orn=0.8 give "1.2>0.5", and 1.0, 1.0 and 2.0 give "2.0>1.0".
        if (eCpmTwo > 0 && eCpmOne > 0 && eCpmOrn > 0) {
            if (eCpmOrn == eCpmOne
                    && eCpmTwo == eCpmOne
                    && eCpmTwo == eCpmOrn) {
                return "";
            } else {
                return Math.max(eCpmOne, Math.max(eCpmTwo, eCpmOrn)) + ">"
                        + Math.min(eCpmOne, Math.min(eCpmTwo, eCpmOrn));
            }
        } else if (eCpmTwo > 0 && eCpmOne > 0) {
            // The pair cases are tried in the order Two/One, One/Orn, Two/Orn, so the first pair
            // with both values positive decides the result.
            if (eCpmTwo == eCpmOne) {
                return "";
            } else {
                return Math.max(eCpmOne, eCpmTwo) + ">"
                        + Math.min(eCpmOne, eCpmTwo);
            }
        } else if (eCpmOne > 0 && eCpmOrn > 0) {

            if (eCpmOrn == eCpmOne) {
                return "";
            } else {
                return Math.max(eCpmOne, eCpmOrn) + ">"
                        + Math.min(eCpmOne, eCpmOrn);
            }
        } else if (eCpmTwo > 0 && eCpmOrn > 0) {
            if (eCpmOrn == eCpmTwo) {
                return "";
            } else {
                return Math.max(eCpmTwo, eCpmOrn) + ">"
                        + Math.min(eCpmTwo, eCpmOrn);
            }
        } else {
            // Reached when at most one eCPM is positive, such as after a show with a single ready
            // source.
            return "";
        }
    }


    //single class
    private MaxAdBridge() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static MaxAdBridge instance = new MaxAdBridge();
    }
}
