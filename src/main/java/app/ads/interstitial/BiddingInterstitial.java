/*
 * Chooses an interstitial path by user type. Each showInterstitial call rereads the type, reports
 * that type's ad unit list to NetworkAdUnits, and then either starts a bidding preload through
 * AdFacade or, once the class is ready, runs the AdLoader interstitial loads directly. The preload
 * callbacks report success or failure to JS through JsCallJava, may mark the class ready, and
 * trigger the AdLoader loads. After that, later calls skip the preload. userType and the readiness
 * flag are static and shared by every caller.
 */
package app.ads.interstitial;

import android.text.TextUtils;

import adlistener.AdEventListener;

import ad.facade.AdFacade;

import app.ads.DeviceChecker;
import app.ads.config.AdConfig;
import app.adloader.NetworkAdUnits;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.JsCallJava;
import org.cocos2dx.javascript.AdLoader;
import org.cocos2dx.javascript.AdManager;

public class BiddingInterstitial {
    /**
     * Starts false, so the first showInterstitial call preloads instead of calling AdLoader. Only the
     * load callbacks set it, and nothing here sets it back to false.
     */
    private static volatile boolean interstitialReady;

    /**
     * Set only by showInterstitial. The callbacks read it when they fire, so a show that changes
     * the type in the meantime changes how a pending callback branches.
     */
    private static String userType;


    /**
     * Both callbacks rely on userType having been set by a preceding showInterstitial call.
     */
    private static void loadBiddingInterstitial(final AppActivity appActivity) {
        AdManager.logDebug("loadBiddingInter ");

        AdFacade.InterstitialAds.preloadInterstitialAd(appActivity, new AdEventListener() {
            @Override
            public void onAdError(String adUnitId, String errorMsg) {
                AdManager.logDebug("InsertAd bidding加载失败" + adUnitId + "errorMsg" + errorMsg);

                JsCallJava.evalString("window.ADUtils.onInterstitialLoadFail()");
                // When isAdLoading(errorMsg) is true, a failure only notifies JS and leaves readiness
                // and the AdLoader loads untouched.
                if (DeviceChecker.isAdLoading(errorMsg)) {
                    return;
                }
                // A failure with type "1" still marks the class ready, so the next show goes
                // straight to AdLoader. Types "2", "3" and empty load from AdLoader but stay
                // unready, so they retry the preload on the next show. Any other non-empty type
                // does nothing here.
                if ("1".equals(BiddingInterstitial.getUserType())) {
                    BiddingInterstitial.setInterstitialReady(true);
                    AdLoader.loadInterstitialOrn(appActivity);
                    AdLoader.loadInterstitialOne(appActivity);
                } else if ("2".equals(BiddingInterstitial.getUserType()) || "3".equals(BiddingInterstitial.getUserType()) ||
                        TextUtils.isEmpty(BiddingInterstitial.getUserType())) {
                    AdLoader.loadInterstitialOrn(appActivity);
                    AdLoader.loadInterstitialOne(appActivity);
                }
            }

            @Override
            public void onAdLoaded(AdConfig adConfig) {
                AdManager.logDebug("InsertAd bidding" + " 加载成功 " + adConfig.tag);
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadSuccess()");
                // Both branches perform identical steps, so success marks the class ready for
                // every handled type. Other non-empty types leave readiness unchanged.
                if ("1".equals(BiddingInterstitial.getUserType())) {
                    BiddingInterstitial.setInterstitialReady(true);
                    AdLoader.loadInterstitialOrn(appActivity);
                    AdLoader.loadInterstitialOne(appActivity);
                } else if ("2".equals(BiddingInterstitial.getUserType()) ||
                        "3".equals(BiddingInterstitial.getUserType())
                        || TextUtils.isEmpty(BiddingInterstitial.getUserType())) {
                    BiddingInterstitial.setInterstitialReady(true);
                    AdLoader.loadInterstitialOrn(appActivity);
                    AdLoader.loadInterstitialOne(appActivity);
                }
            }
        });

    }

    public static void showInterstitial(AppActivity appActivity) {
        // Refreshed on every call, so the preload callbacks branch on the type from the most
        // recent show.
        userType = UserTypeHelper.getUserType();
        if ("1".equals(userType)) {
            // The three types report three-unit lists that differ only in the middle unit.
            initAdUnits("YOUR_AD_UNIT_ID_A,YOUR_AD_UNIT_ID_B,YOUR_AD_UNIT_ID_E");
            if (!interstitialReady) {
                loadBiddingInterstitial(appActivity);
            } else {
                AdLoader.loadInterstitialOrn(appActivity);
                AdLoader.loadInterstitialOne(appActivity);
                // Only type "1" also calls loadInterstitialTwo once an ad is ready.
                AdLoader.loadInterstitialTwo(appActivity);
            }

        } else if ("2".equals(userType)) {
            initAdUnits("YOUR_AD_UNIT_ID_A,YOUR_AD_UNIT_ID_C,YOUR_AD_UNIT_ID_E");
            if (!interstitialReady) {
                loadBiddingInterstitial(appActivity);
            } else {
                AdLoader.loadInterstitialOrn(appActivity);
                AdLoader.loadInterstitialOne(appActivity);
            }

        } else if ("3".equals(userType) || TextUtils.isEmpty(userType)) {
            initAdUnits("YOUR_AD_UNIT_ID_A,YOUR_AD_UNIT_ID_D,YOUR_AD_UNIT_ID_E");
            if (!interstitialReady) {
                loadBiddingInterstitial(appActivity);
            } else {
                AdLoader.loadInterstitialOrn(appActivity);
                AdLoader.loadInterstitialOne(appActivity);
            }
        }

    }

    private static void initAdUnits(String adUnits) {
        NetworkAdUnits.reportInterUnit(adUnits);
    }


    static String getUserType() {
        return userType;
    }


    static void setInterstitialReady(boolean interstitialReady) {
        BiddingInterstitial.interstitialReady = interstitialReady;
    }
}
