package ad.facade;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import app.ads.config.AdConfig;
import app.ads.listener.AdEventListener;
import adlistener.AdLifecycleListener;
import adlistener.InterstitialAdCallback;
import adcallback.AdCallback;
import adcallback.AdStateListener;
import ads.AdManager;
import com.zaldetec.juggle.ad.almax.type.banner.BannerAdConfig;

/**
 * These are static entry points that forward each call unchanged to the AdManager singleton. The
 * class keeps no state, so null arguments or ads that are not ready are handled entirely by
 * AdManager.
 */
public class AdFacade {
    /**
     * These top-level methods take the activity first and identify the ad by a placement string.
     */
    public static void loadInterstitial(Activity activity, String adPlacement) {
        AdManager.getInstance().loadInterstitial(activity, adPlacement);
    }
     public static void showInterstitial(Activity activity, String adPlacement) {
        AdManager.getInstance().showInterstitial(activity,adPlacement);
     }

    public static String getAdUnitId(Context context) {
        return AdManager.getInstance().getAdUnitId(context);
    }

    public static boolean isAdReady(String adPlacement) {
        return AdManager.getInstance().isAdReady(adPlacement);
    }

    public static void loadAd(Activity activity, AdConfig config, AdEventListener listener) {
        AdManager.getInstance().loadAd(activity, config, listener);
    }

    /**
     * The platform string is passed through as given; it is not checked here.
     */
    public static void pauseAd(String platform) {
        AdManager.getInstance().pauseAd(platform);
    }

    public static void resumeAd(String platform) {
        AdManager.getInstance().resumeAd(platform);
    }

    public static void initAdUnits(Context context, List<String> adUnitIds) {
        AdManager.getInstance().initAdUnits(context, adUnitIds);
    }


    /**
     * Interstitial calls come in two groups. The plain load, show and preload calls take an
     * InterstitialAdCallback. The placement variants take an AdLifecycleListener and put the
     * placement before the activity.
     */
    public static class InterstitialAds {
        public static void loadInterstitialAd(Activity activity, InterstitialAdCallback listener) {
            AdManager.getInstance().loadInterstitialAd(activity, listener);
        }

        public static void showInterstitialAd(Activity activity, InterstitialAdCallback listener) {
            AdManager.getInstance().showInterstitialAd(activity, listener);
        }

        public static void preloadInterstitialAd(Activity activity, InterstitialAdCallback listener) {
            AdManager.getInstance().preloadInterstitialAd(activity, listener);
        }

        public static void setInterstitialListener(Activity activity, AdLifecycleListener listener) {
            AdManager.getInstance().setInterstitialListener(activity, listener);
        }

        public static void showInterstitialWithPlacement(String adPlacement, Activity activity, AdLifecycleListener listener) {
            AdManager.getInstance().showInterstitialWithPlacement(adPlacement, activity, listener);
        }

        public static void loadInterstitialWithPlacement(String adPlacement, Activity activity, AdLifecycleListener listener) {
            AdManager.getInstance().loadInterstitialWithPlacement(adPlacement, activity, listener);
        }

    }

    /**
     * Rewarded calls follow the same split: plain calls take an AdCallback, and the placement
     * variants take an AdStateListener with the placement first.
     */
    public static class RewardedAds {
        public static void loadRewardedAd(Activity activity, AdCallback listener) {
            AdManager.getInstance().loadRewardedAd(activity, listener);
        }

        public static void showRewardedAd(Activity activity, AdCallback listener) {
            AdManager.getInstance().showRewardedAd(activity, listener);
        }

        public static void preloadRewardedAd(Activity activity, AdCallback listener) {
            AdManager.getInstance().preloadRewardedAd(activity, listener);
        }

        public static void setRewardedListener(Activity activity, AdStateListener listener) {
            AdManager.getInstance().setRewardedListener(activity, listener);
        }

        public static void showRewardedWithPlacement(String adPlacement, Activity activity, AdStateListener listener) {
            AdManager.getInstance().showRewardedWithPlacement(adPlacement, activity, listener);
        }

        public static void loadRewardedWithPlacement(String adPlacement, Activity activity, AdStateListener listener) {
            AdManager.getInstance().loadRewardedWithPlacement(adPlacement, activity, listener);
        }
    }

    /**
     * Gravity and the dp offset are forwarded as raw ints without checks, so any range rules live
     * in AdManager.
     */
    public static class BannerAds {
        public static int getBannerHeight() {
            return AdManager.getInstance().getBannerHeight();
        }

        public static void showBannerAd(Activity activity) {
            AdManager.getInstance().showBannerAd(activity);
        }

        public static void setBannerGravity(int gravity) {
            AdManager.getInstance().setBannerGravity(gravity);
        }

        public static void setBannerOffset(int offsetInDp) {
            AdManager.getInstance().setBannerOffset(offsetInDp);
        }

        public static void loadBannerAd(Activity activity, BannerAdConfig config) {
            AdManager.getInstance().loadBannerAd(activity, config);
        }

        public static void hideBannerAd(Activity activity) {
            AdManager.getInstance().hideBannerAd(activity);
        }

        public static void destroyBannerAd(Activity activity) {
            AdManager.getInstance().destroyBannerAd(activity);
        }
    }

    /**
     * Native ads load with the same BannerAdConfig type used for banners.
     */
    public static class NativeAds {
        public static int getNativeHeight() {
            return AdManager.getInstance().getNativeHeight();
        }

        public static void showNativeAd(Activity activity) {
            AdManager.getInstance().showNativeAd(activity);
        }

        public static void setNativeAutoRefresh(boolean enable) {
            AdManager.getInstance().setNativeAutoRefresh(enable);
        }

        public static void setNativeOffset(int offsetInDp) {
            AdManager.getInstance().setNativeOffset(offsetInDp);
        }

        public static void loadNativeAd(Activity activity, BannerAdConfig config) {
            AdManager.getInstance().loadNativeAd(activity, config);
        }

        public static void hideNativeAd(Activity activity) {
            AdManager.getInstance().hideNativeAd(activity);
        }

        public static void destroyNativeAd(Activity activity) {
            AdManager.getInstance().destroyNativeAd(activity);
        }
    }
}
