package ad.facade;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import java.util.List;

import app.ads.config.AdConfig;
import app.ads.listener.AdEventListener;
import adlistener.AdLifecycleListener;
import adcallback.AdCallback;
import adcallback.AdStateListener;
import ad.max.bridge.MaxAdBridge;
import com.zaldetec.juggle.ad.almax.type.banner.BannerAdConfig;
import com.zaldetec.juggle.ad.almax.type.banner.BannerAdListener;

/**
 * These are static entry points that forward each call unchanged to the MaxAdBridge singleton (the
 * older banner names set the shared banner config). The class keeps no state, so null arguments or
 * ads that are not ready are handled entirely by MaxAdBridge.
 */
public class AdFacade {
    /**
     * These top-level methods take the activity first. setDisableAutoRetryFormats sets the formats whose
     * automatic retry the SDK turns off ("all" for every format); setDisableSequentialCache sets the unit ids
     * whose sequential caching is turned off. Both wait for init when the SDK settings do not exist
     * yet.
     */
    public static void setDisableAutoRetryFormats(Activity activity, String formats) {
        MaxAdBridge.getInstance().setDisableAutoRetryFormats(activity, formats);
    }
     public static void setDisableSequentialCache(Activity activity, String adUnitIds) {
        MaxAdBridge.getInstance().setDisableSequentialCache(activity,adUnitIds);
     }

    /**
     * The SDK's country code ("" before init).
     */
    public static String getCountryCode(Context context) {
        return MaxAdBridge.getInstance().getCountryCode(context);
    }

    public static String getCountryCode(Activity activity) {
        return MaxAdBridge.getInstance().getCountryCode(activity);
    }

    /**
     * "inter" or "reward".
     */
    public static boolean isAdReady(String adPlacement) {
        return MaxAdBridge.getInstance().isAdAvailable(adPlacement);
    }

    /**
     * Initialises the SDK with the config's unit ids. The listener hears the init result, every
     * ad that becomes ready and every revenue paid.
     */
    public static void loadAd(Activity activity, AdConfig config, AdEventListener listener) {
        MaxAdBridge.getInstance().loadAd(activity, config, listener);
    }

    public static void init(Activity activity, AdConfig config, AdEventListener listener) {
        loadAd(activity, config, listener);
    }

    /**
     * The unit-id list is passed through as given; it is not checked here. setInterstitialAdUnitIds replaces the
     * interstitial list, setRewardAdUnitIds the rewarded list; the next load recreates the ad object.
     */
    public static void setInterstitialAdUnitIds(String adUnitIds) {
        MaxAdBridge.getInstance().setInterstitialAdUnitId(adUnitIds);
    }

    public static void setRewardAdUnitIds(String adUnitIds) {
        MaxAdBridge.getInstance().setRewardAdUnitId(adUnitIds);
    }

    public static void resetInterstitialAdUnit(String adUnitIds) {
        setInterstitialAdUnitIds(adUnitIds);
    }

    public static void resetRewardAdUnit(String adUnitIds) {
        setRewardAdUnitIds(adUnitIds);
    }

    /**
     * Sets the targeting keywords.
     */
    public static void setTargetingKeywords(Context context, List<String> keywords) {
        MaxAdBridge.getInstance().setKeywords(context, keywords);
    }

    public static void setKeywords(Activity activity, List<String> keywords) {
        setTargetingKeywords(activity, keywords);
    }

    public static void initBannerAdUnit(Activity activity, String adUnitId) {
        MaxAdBridge.getInstance().initBannerAdUnit(activity, adUnitId);
    }


    /**
     * Interstitial calls come in two groups. The load calls take an AdEventListener: normal
     * (loadInterstitialAd), floor (showInterstitialAd, loadFloorInterstitialAd) and bidding
     * (preloadInterstitialAd, loadBiddingInterstitialAd). The show calls take an
     * AdLifecycleListener; the placement variants put the placement before the activity.
     */
    public static class InterstitialAds {
        public static void loadInterstitialAd(Activity activity, adlistener.AdEventListener listener) {
            MaxAdBridge.getInstance().loadNormalInterstitial(activity, listener);
        }

        public static void showInterstitialAd(Activity activity, adlistener.AdEventListener listener) {
            MaxAdBridge.getInstance().loadFloorInterstitial(activity, listener);
        }

        public static void loadFloorInterstitialAd(Activity activity, adlistener.AdEventListener listener) {
            MaxAdBridge.getInstance().loadFloorInterstitial(activity, listener);
        }

        public static void preloadInterstitialAd(Activity activity, adlistener.AdEventListener listener) {
            MaxAdBridge.getInstance().loadInterstitial(activity, listener);
        }

        public static void loadBiddingInterstitialAd(Activity activity, adlistener.AdEventListener listener) {
            MaxAdBridge.getInstance().loadInterstitial(activity, listener);
        }

        public static void showInterstitialAd(Activity activity, AdLifecycleListener listener) {
            MaxAdBridge.getInstance().showInterstitial(activity, listener);
        }

        /**
         * Shows the ready interstitial with the highest eCPM.
         */
        public static void showInterstitialByPlacement(String adPlacement, Activity activity, AdLifecycleListener listener) {
            MaxAdBridge.getInstance().showInterstitialByPlacement(adPlacement, activity, listener);
        }

        /**
         * Shows the first ready interstitial in a fixed order.
         */
        public static void showInterstitialInOrder(String adPlacement, Activity activity, AdLifecycleListener listener) {
            MaxAdBridge.getInstance().showInterstitialInOrder(adPlacement, activity, listener);
        }

        public static void showInterstitialWithPlacement(String adPlacement, Activity activity, AdLifecycleListener listener) {
            MaxAdBridge.getInstance().showInterstitialByPlacement(adPlacement, activity, listener);
        }

        public static void loadInterstitialWithPlacement(String adPlacement, Activity activity, AdLifecycleListener listener) {
            MaxAdBridge.getInstance().showInterstitialInOrder(adPlacement, activity, listener);
        }

    }

    /**
     * Rewarded calls follow the same split: load calls take an AdCallback, normal
     * (loadRewardedAd), floor (showRewardedAd, loadFloorRewardedAd) and bidding (preloadRewardedAd,
     * loadBiddingRewardedAd); show calls take an AdStateListener, with the placement first.
     */
    public static class RewardedAds {
        public static void loadRewardedAd(Activity activity, AdCallback listener) {
            MaxAdBridge.getInstance().loadRewardedVideo(activity, listener);
        }

        public static void showRewardedAd(Activity activity, AdCallback listener) {
            MaxAdBridge.getInstance().loadFloorRewarded(activity, listener);
        }

        public static void loadFloorRewardedAd(Activity activity, AdCallback listener) {
            MaxAdBridge.getInstance().loadFloorRewarded(activity, listener);
        }

        public static void preloadRewardedAd(Activity activity, AdCallback listener) {
            MaxAdBridge.getInstance().loadBiddingRewarded(activity, listener);
        }

        public static void loadBiddingRewardedAd(Activity activity, AdCallback listener) {
            MaxAdBridge.getInstance().loadBiddingRewarded(activity, listener);
        }

        public static void showRewardedAd(Activity activity, AdStateListener listener) {
            MaxAdBridge.getInstance().showRewardedVideoAd(activity, listener);
        }

        /**
         * Shows the ready rewarded ad with the highest eCPM.
         */
        public static void showRewardedByPlacement(String adPlacement, Activity activity, AdStateListener listener) {
            MaxAdBridge.getInstance().showRewardedVideoWithId(adPlacement, activity, listener);
        }

        /**
         * Shows the first ready rewarded ad in a fixed order.
         */
        public static void showRewardedInOrder(String adPlacement, Activity activity, AdStateListener listener) {
            MaxAdBridge.getInstance().showRewardedInOrder(adPlacement, activity, listener);
        }

        public static void showRewardedWithPlacement(String adPlacement, Activity activity, AdStateListener listener) {
            MaxAdBridge.getInstance().showRewardedVideoWithId(adPlacement, activity, listener);
        }

        public static void loadRewardedWithPlacement(String adPlacement, Activity activity, AdStateListener listener) {
            MaxAdBridge.getInstance().showRewardedInOrder(adPlacement, activity, listener);
        }
    }

    /**
     * The normal banner (BannerManager). load hands the listener to the banner in its
     * BannerAdConfig; visibility values are View.VISIBLE/GONE.
     */
    public static class NormalBanner {
        public static void load(Activity activity, BannerAdListener listener) {
            MaxAdBridge.getInstance().showBanner(activity, new BannerAdConfig(listener));
        }

        public static void show(Activity activity) {
            MaxAdBridge.getInstance().showBannerView(activity);
        }

        public static void hide(Activity activity) {
            MaxAdBridge.getInstance().hideBannerView(activity);
        }

        public static void destroy(Activity activity) {
            MaxAdBridge.getInstance().destroyBanner(activity);
        }

        public static int getVisibility() {
            return MaxAdBridge.getInstance().getBannerVisibility();
        }

        public static void setVisibility(int visibility) {
            MaxAdBridge.getInstance().setBannerVisibility(visibility);
        }

        public static void setAutoRefresh(boolean enable) {
            MaxAdBridge.getInstance().setBannerAutoRefresh(enable);
        }
    }

    /**
     * The bidding banner (BiddingBannerManager), with the same members as NormalBanner and its own
     * refresh interval.
     */
    public static class BiddingBanner {
        public static void load(Activity activity, BannerAdListener listener) {
            MaxAdBridge.getInstance().loadBiddingBanner(activity, new BannerAdConfig(listener));
        }

        public static void show(Activity activity) {
            MaxAdBridge.getInstance().showBiddingBannerView(activity);
        }

        public static void hide(Activity activity) {
            MaxAdBridge.getInstance().hideBiddingBannerView(activity);
        }

        public static void destroy(Activity activity) {
            MaxAdBridge.getInstance().destroyBiddingBanner(activity);
        }

        public static int getVisibility() {
            return MaxAdBridge.getInstance().getBiddingBannerVisibility();
        }

        public static void setVisibility(int visibility) {
            MaxAdBridge.getInstance().setBiddingBannerVisibility(visibility);
        }

        public static void setRefreshInterval(int interval) {
            MaxAdBridge.getInstance().setBiddingBannerRefreshInterval(interval);
        }
    }

    /**
     * The normal banner by its older names. Gravity and the dp offset are kept in the shared
     * BannerConfig (position and offset) without checks.
     */
    public static class BannerAds {
        public static int getBannerHeight() {
            return AdConfig.BannerConfig.getInstance().height;
        }

        public static void showBannerAd(Activity activity) {
            NormalBanner.show(activity);
        }

        public static void setBannerGravity(int gravity) {
            AdConfig.BannerConfig.getInstance().position = gravity == Gravity.TOP ? AdConfig.BannerConfig.Position.Top : AdConfig.BannerConfig.Position.Bottom;
        }

        public static void setBannerOffset(int offsetInDp) {
            AdConfig.BannerConfig.getInstance().offset = offsetInDp;
        }

        public static void loadBannerAd(Activity activity, BannerAdConfig config) {
            MaxAdBridge.getInstance().showBanner(activity, config);
        }

        public static void hideBannerAd(Activity activity) {
            NormalBanner.hide(activity);
        }

        public static void destroyBannerAd(Activity activity) {
            NormalBanner.destroy(activity);
        }
    }

    /**
     * Native ads load with the same BannerAdConfig type used for banners; the project has no
     * native format of its own, so they are the bidding banner.
     */
    public static class NativeAds {
        public static int getNativeHeight() {
            return AdConfig.BannerConfig.getInstance().height;
        }

        public static void showNativeAd(Activity activity) {
            BiddingBanner.show(activity);
        }

        public static void setNativeAutoRefresh(boolean enable) {
            MaxAdBridge.getInstance().setBiddingBannerRefreshInterval(enable ? AdConfig.BannerConfig.getInstance().refreshInterval : 0);
        }

        public static void setNativeOffset(int offsetInDp) {
            AdConfig.BannerConfig.getInstance().offset = offsetInDp;
        }

        public static void loadNativeAd(Activity activity, BannerAdConfig config) {
            MaxAdBridge.getInstance().loadBiddingBanner(activity, config);
        }

        public static void hideNativeAd(Activity activity) {
            BiddingBanner.hide(activity);
        }

        public static void destroyNativeAd(Activity activity) {
            BiddingBanner.destroy(activity);
        }
    }
}
