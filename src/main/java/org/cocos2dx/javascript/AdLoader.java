/*
 * Bridges the ad SDK facade to the game's JavaScript layer through three interstitial and three
 * rewarded entry points that differ only in the facade call they make: show, load or preload.
 * Interstitial results reach the script as calls on window.ADUtils. Rewarded readiness is timed
 * against AdManager's shared request start time, reported as a first-load or later load time, and
 * then signalled through JsCallJava.video_loadOK.
 */
package org.cocos2dx.javascript;

import ad.facade.AdFacade;
import adcallback.AdCallback;
import adlistener.AdEventListener;
import app.ads.config.AdConfig;

import java.util.HashMap;
import java.util.Map;

public class AdLoader {

    /**
     * Asks the facade to show an interstitial; success and failure each reach the script as one
     * evaluated callback string, and the error details are dropped.
     */
    public static void loadInterstitialOne(AppActivity activity){
        AdFacade.InterstitialAds.showInterstitialAd(activity, new AdEventListener(){
            @Override
            public void onAdError(String ad_unit_id, String errorMsg) {
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadFail()");
            }

            @Override
            public void onAdLoaded(AdConfig config) {
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadSuccess()");
            }
        });
    }

    /**
     * Shows a rewarded ad; the readiness handler below is repeated verbatim in the load and
     * preload variants, so any change to timing or reporting must be made in all three.
     */
    public static void loadRewardOne(AppActivity activity){
        AdFacade.RewardedAds.showRewardedAd(activity, new AdCallback(){
            @Override
            public void onAdReady(AdConfig config) {

                // -1 marks an unusable measurement. Elapsed time is taken only when the request
                // start is not earlier than AppActivity.enterBackTimeTag: start 5000, tag 4000 and
                // ready at 5800 give 800 ms, while start 3000 keeps -1.
                long adLoadTimeMillis = -1;
                if (AdManager.adRequestStartTime >= AppActivity.enterBackTimeTag) {
                    adLoadTimeMillis = System.currentTimeMillis() - AdManager.adRequestStartTime;
                }
                Map<String,Object> keyValueMap = new HashMap<>();
                // AdManager.firstAdLoad is static and shared by every rewarded path here, so only
                // the first ready ad across show, load and preload is labelled firstLoadAdTime;
                // the flag is cleared even when the time stays -1, and that first measurement is
                // then never sent.
                if (AdManager.firstAdLoad) {
                    AdManager.firstAdLoad = false;
                    keyValueMap.put("firstLoadAdTime", adLoadTimeMillis);
                } else {
                    keyValueMap.put("loadAdTime", adLoadTimeMillis);
                }

                // Only positive durations are sent, which also drops a 0 ms reading, yet
                // video_loadOK below fires in every case.
                if (adLoadTimeMillis > 0) {
                    // 发送数据加载时间
                    JsCallJava.sendLoadTimeMap(keyValueMap);
                }
                JsCallJava.video_loadOK(true);
            }

            @Override
            public void onAdError(String ad_unit_id, String errorMsg) {
            }
        });
    }

    /**
     * Same script callbacks as loadInterstitialOne, but uses the facade's load call instead of
     * show.
     */
    public static void loadInterstitialOrn(AppActivity activity){
        AdFacade.InterstitialAds.loadInterstitialAd(activity, new AdEventListener(){
            @Override
            public void onAdError(String ad_unit_id, String errorMsg) {
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadFail()");
            }

            @Override
            public void onAdLoaded(AdConfig config) {
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadSuccess()");
            }
        });
    }

    /**
     * Loads rather than shows a rewarded ad; timing and reporting match loadRewardOne.
     */
    public static void loadRewardOrn(AppActivity activity){
        AdFacade.RewardedAds.loadRewardedAd(activity, new AdCallback() {
            @Override
            public void onAdReady(AdConfig config) {

                long adLoadTimeMillis = -1;
                if (AdManager.adRequestStartTime >= AppActivity.enterBackTimeTag) {
                    adLoadTimeMillis = System.currentTimeMillis() - AdManager.adRequestStartTime;
                }

                Map<String,Object> keyValueMap = new HashMap<>();
                if (AdManager.firstAdLoad) {
                    AdManager.firstAdLoad = false;
                    keyValueMap.put("firstLoadAdTime", adLoadTimeMillis);
                } else {
                    keyValueMap.put("loadAdTime", adLoadTimeMillis);
                }

                if (adLoadTimeMillis > 0) {
                    // 发送数据加载时间
                    JsCallJava.sendLoadTimeMap(keyValueMap);
                }
                JsCallJava.video_loadOK(true);
            }

            @Override
            public void onAdError(String ad_unit_id, String errorMsg) {
            }
        });
    }

    /**
     * Preload variant of the interstitial path, with the same script callbacks.
     */
    public static void loadInterstitialTwo(AppActivity activity){
        AdFacade.InterstitialAds.preloadInterstitialAd(activity, new AdEventListener() {
            @Override
            public void onAdError(String ad_unit_id, String errorMsg) {
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadFail()");
            }

            @Override
            public void onAdLoaded(AdConfig config) {
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadSuccess()");
            }
        });
    }

    /**
     * Preload variant of the rewarded path, with the same timing and first-load rules.
     */
    public static void loadRewardTwo(AppActivity activity){
        AdFacade.RewardedAds.preloadRewardedAd(activity, new AdCallback() {
            @Override
            public void onAdReady(AdConfig config) {

                long adLoadTimeMillis = -1;
                if (AdManager.adRequestStartTime >= AppActivity.enterBackTimeTag) {
                    adLoadTimeMillis = System.currentTimeMillis() - AdManager.adRequestStartTime;
                }

                Map<String,Object> keyValueMap = new HashMap<>();
                if (AdManager.firstAdLoad) {
                    AdManager.firstAdLoad = false;
                    keyValueMap.put("firstLoadAdTime", adLoadTimeMillis);
                } else {
                    keyValueMap.put("loadAdTime", adLoadTimeMillis);
                }

                if (adLoadTimeMillis > 0) {
                    // 发送数据加载时间
                    JsCallJava.sendLoadTimeMap(keyValueMap);
                }
                JsCallJava.video_loadOK(true);
            }

            @Override
            public void onAdError(String ad_unit_id, String errorMsg) {
            }
        });
    }

}
