/*
 * Makes the same network and country choices as the is2302 loader, and reports the same unit
 * strings, for the group that DeviceChecker.is2303 accepts. Here the bidding and hybrid paths
 * start two AdLoader loads back to back and wait for no callbacks, so this class sends no JS
 * notification and no load-time report. hybridEnabled and the two tag flags follow the same rules:
 * each entry call clears hybridEnabled, and the tags set their flag once for good.
 */
package app.adloader;

import android.text.TextUtils;

import ad.facade.AdFacade;
import app.ads.DeviceChecker;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.javascript.AdLoader;
import org.cocos2dx.javascript.AdManager;
import org.cocos2dx.javascript.AppActivity;

public class AdLoaderV2 {
    private static final String PA_INTER = "97ebbe09ffe1858b";

    /**
     * Set only by onInterTag and never cleared in this class. Once set, loadInterPreferred always
     * starts the Orn and One pair.
     */
    private static final AtomicBoolean interLoaded = new AtomicBoolean(false);
    private static final AtomicBoolean rewardLoaded = new AtomicBoolean(false);
    /**
     * Shared by both entry calls and cleared at the start of each one, so tags only count after a
     * 4G other-country call.
     */
    private static final AtomicBoolean hybridEnabled = new AtomicBoolean(false);

    private static final String PA_TAG = "fdb67cf4e57c392d";    //One Reward

    private static String currentNetworkType() {
        return NetworkAdUnits.getNetworkType();
    }

    /**
     * 插屏加载入口：按网络类型与国家选择并行 bidding、混排或 Two 插屏。
     */
    public static void loadInterByNetwork(final AppActivity activity) {
        hybridEnabled.set(false);
        String networkType = currentNetworkType();
        AdManager.logDebug("BX2303#loadInterByNetwork networkType =" + networkType);
        if ("3G".equals(networkType)) {
            reportInterConfig("b98ab7ff403228de,,38ccbf5965c5bb6d");
            // On 3G, Two and Orn interstitials are started together instead of in a callback
            // chain.
            loadParallelBiddingInter(activity);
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
                    reportInterConfig("b98ab7ff403228de,,97ebbe09ffe1858b");
                    loadParallelBiddingInter(activity);
                    break;
                default:
                    hybridEnabled.compareAndSet(false, true);
                    reportInterConfig("b98ab7ff403228de,2dc1b82ba8ed09d1,97ebbe09ffe1858b");
                    // On the first call interLoaded is false, so this starts Two and Orn. After
                    // onInterTag has fired it starts Orn and One.
                    loadInterPreferred(activity);
            }
        } else if ("WIFI".equals(networkType) || "5G".equals(networkType)) {
            reportInterConfig("b98ab7ff403228de,4ac416d02ae80a90,");
            loadHybridInter(activity);
        } else {
            reportInterConfig(",,38ccbf5965c5bb6d");
            AdLoader.loadInterstitialTwo(activity);
        }
    }

    private static void reportInterConfig(String muxIds) {
        NetworkAdUnits.reportInterUnit(muxIds);
    }

    public static void onInterTag(String adUnitId) {
        // The tag is ignored unless abTest passes is2303. This keeps it apart from the is2302
        // loader, which receives the same unit ids.
        if (DeviceChecker.is2303(AdManager.abTest)) {
            if (hybridEnabled.get() && PA_INTER.equals(adUnitId)) {
                // The flag is set before the One load starts, so later preferred loads choose the
                // hybrid pair. The load uses AdManager.currentActivity because no activity is
                // passed in.
                interLoaded.compareAndSet(false, true);
                AdLoader.loadInterstitialOne(AdManager.currentActivity);
            }
        }
    }

    private static void loadInterPreferred(AppActivity activity) {
        if (interLoaded.get()) {
            // Both loads are started back to back, in the same order as loadHybridInter.
            AdLoader.loadInterstitialOrn(activity);
            AdLoader.loadInterstitialOne(activity);
        } else {
            loadParallelBiddingInter(activity);
        }
    }

    private static void loadHybridInter(final AppActivity activity) {
        AdManager.logDebug("loadHybridInter ");
        // Unlike the is2302 loader, no AdFacade request is made here; Orn and One are started
        // directly, and Orn goes first.
        AdLoader.loadInterstitialOrn(activity);
        AdLoader.loadInterstitialOne(activity);
    }

    private static void loadParallelBiddingInter(AppActivity activity) {
        AdManager.logDebug("loadParallelBiddingInter ");
        // Two starts before Orn, and neither waits for the other to finish.
        AdLoader.loadInterstitialTwo(activity);
        AdLoader.loadInterstitialOrn(activity);
    }

    /**
     * 激励加载入口：按网络类型与国家选择 bidding、混排或 Two 激励。
     */
    public static void loadRewardByNetwork(final AppActivity activity) {
        hybridEnabled.set(false);
        String networkType = currentNetworkType();
        AdManager.logDebug("BX2303#loadRewardByNetwork networkType =" + networkType);
        if ("3G".equals(networkType)) {
            reportRewardConfig("c0ad524222bbcf86,,1a7481850f9edfbf");
            // Here bidding reward means Two plus Orn, with no load-time measurement and no
            // video_loadOK call from this class.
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
                    hybridEnabled.compareAndSet(false, true);
                    reportRewardConfig("c0ad524222bbcf86,53a345cfe75697b2,fdb67cf4e57c392d");
                    // The choice between the hybrid pair and bidding rests only on rewardLoaded,
                    // which starts false.
                    loadRewardPreferred(activity);
            }
        } else if ("WIFI".equals(networkType) || "5G".equals(networkType)) {
            reportRewardConfig("c0ad524222bbcf86,c7782b3648d3d598,");
            loadHybridReward(activity);
        } else {
            reportRewardConfig(",,1a7481850f9edfbf");
            // Unmatched network types load the Two reward alone.
            AdLoader.loadRewardTwo(activity);
        }
    }

    private static void reportRewardConfig(String muxIds) {
        NetworkAdUnits.reportRewardUnit(muxIds);
    }

    public static void onRewardTag(String adUnitId) {
        if (DeviceChecker.is2303(AdManager.abTest)) {
            if (hybridEnabled.get() && PA_TAG.equals(adUnitId)) {
                // Once this flag is set, every later 4G other-country reward load starts Orn and
                // One.
                rewardLoaded.compareAndSet(false, true);
                AdLoader.loadRewardOne(AdManager.currentActivity);
            }
        }
    }

    private static void loadRewardPreferred(AppActivity activity) {
        if (rewardLoaded.get()) {
            AdLoader.loadRewardOrn(activity);
            AdLoader.loadRewardOne(activity);
        } else {
            // An untagged load falls back to Two plus Orn.
            loadBiddingReward(activity);
        }

    }

    private static void loadHybridReward(final AppActivity activity) {
        AdManager.logDebug("loadHybridReward ");
        AdLoader.loadRewardOrn(activity);
        AdLoader.loadRewardOne(activity);
    }

    private static void loadBiddingReward(final AppActivity activity) {
        AdManager.logDebug("loadBiddingReward ");

        // The same pair shape as the interstitial bidding path: Two first, then Orn, both started
        // at once.
        AdLoader.loadRewardTwo(activity);
        AdLoader.loadRewardOrn(activity);
    }
}
