/*
 * Declares the operations an ad backend must provide for banners, interstitials and rewarded
 * videos. Loads take a listener for the load outcome and shows take a lifecycle or state listener.
 * Separate methods show by placement id, show "in order", and load the floor, bidding or normal
 * units. isAdAvailable lets a caller check a placement before asking to show it.
 */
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
     * Listener types differ by call. Interstitial loads use adlistener.AdEventListener.
     * Interstitial shows use AdLifecycleListener. Rewarded loads use AdCallback, rewarded shows
     * AdStateListener.
     */
    void loadAd(Activity activity, AdConfig config, AdEventListener listener);
    void showBanner(Activity activity, BannerAdConfig bannerConfig);
    void destroyBanner(Activity activity);
    /**
     * Inside this package the bare name AdEventListener means app.ads.listener.AdEventListener, as
     * loadAd uses it, so the full adlistener name is needed here to take the other type.
     */
    void loadInterstitial(Activity activity, adlistener.AdEventListener listener);
    void showInterstitialByPlacement(String placementId,Activity activity, AdLifecycleListener listener);
    void showInterstitialInOrder(String  placementId,Activity activity, AdLifecycleListener listener);
   void loadFloorInterstitial(Activity activity, adlistener.AdEventListener listener);
    void showInterstitial(Activity activity, AdLifecycleListener listener);
    void loadRewardedVideo(Activity activity, AdCallback listener);
    void showRewardedInOrder(String placementId,Activity activity, AdStateListener listener);
    /**
     * Answers by placement id alone, with no Activity or listener, so it can be called before any
     * show method.
     */
    boolean isAdAvailable(String placementId);
    void loadNormalInterstitial(Activity activity, adlistener.AdEventListener listener);
    void  showRewardedVideoAd(Activity activity,AdStateListener listener);
    void showRewardedVideoWithId(String placementId,Activity activity,AdStateListener listener);
    void loadBiddingRewarded(Activity activity,AdCallback listener);
    void loadFloorRewarded(Activity activity,AdCallback listener);
}
