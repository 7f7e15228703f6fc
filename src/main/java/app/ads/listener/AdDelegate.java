package app.ads.listener;

import android.app.Activity;

import adcallback.AdCallback;
import adcallback.AdStateListener;
import adlistener.AdLifecycleListener;
import app.ads.config.AdConfig;
import com.zaldetec.juggle.ad.almax.type.banner.BannerAdConfig;

/**
 * 广告代理
 */
public interface AdDelegate {
    /**
     * Listener types differ by call. Plain interstitial and app-open calls use adlistener.AdEventListener.
     * Id-based interstitials and showInterstitial use AdLifecycleListener. Rewarded and native
     * calls use AdCallback or AdStateListener.
     */
    void loadAd(Activity activity, AdConfig config, AdEventListener listener);
    void showBanner(Activity activity, BannerAdConfig bannerConfig);
    void destroyBanner(Activity activity);
    void loadInterstitial(Activity activity, adlistener.AdEventListener listener);
    void loadInterstitialWithId(String placementId,Activity activity, AdLifecycleListener listener);
    void loadInterstitialWithPlacement(String  placementId,Activity activity, AdLifecycleListener listener);
   void loadAppOpen(Activity activity, adlistener.AdEventListener listener);
    void showInterstitial(Activity activity, AdLifecycleListener listener);
    void loadRewardedVideo(Activity activity, AdCallback listener);
    void loadRewardedVideoWithId(String placementId,Activity activity, AdStateListener listener);
    boolean isAdAvailable(String placementId);
    void showAppOpen(Activity activity, adlistener.AdEventListener listener);
    void  showRewardedVideoAd(Activity activity,AdStateListener listener);
    void showRewardedVideoWithId(String placementId,Activity activity,AdStateListener listener);
    void loadNativeAd(Activity activity,AdCallback listener);
    void showNativeAd(Activity activity,AdCallback listener);
}
