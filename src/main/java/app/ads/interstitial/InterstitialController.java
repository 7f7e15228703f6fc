/*
 * Runs the interstitial show flow by user type. While the readiness flag is true, types "1" and
 * "2" ask AdFacade to show a bidding interstitial and also call loadInterstitialOrn. Otherwise,
 * and always for type "3" or an empty type, they call loadInterstitialOrn and loadInterstitialTwo
 * instead. A show failure that is not ignored clears the flag for types "1" and "2". A success, or
 * a show of unit E that passes the 2403 check, sets the flag again. The flag and userType are
 * static and shared across calls.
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

public class InterstitialController {

    /**
     * Starts true, so the first show for types "1" and "2" tries the bidding path. Only a failed
     * show callback clears it.
     */
    private static volatile boolean interstitialReady = true;

    private static String userType;


    /**
     * Re-arms the bidding path. Readiness goes back to true only when all hold: the 2403 check
     * passes, the shown unit is E, and the last user type was "1" or "2".
     */
    public static void onInterShowSuccess(String showInterUnitId) {
        StringBuilder sb = new StringBuilder();
        sb.append("#dealInterShowSuccess showInterUnitId=").append(showInterUnitId);
        boolean is2403 = DeviceChecker.is2403(AdManager.abTest);
        if (is2403 &&
                !TextUtils.isEmpty(showInterUnitId) &&
                ("1".equals(InterstitialController.getUserType()) ||
                        "2".equals(InterstitialController.getUserType())) &&
                "YOUR_AD_UNIT_ID_E".equals(showInterUnitId)) {
            interstitialReady = true;

        }
    }

    private static void loadBiddingInterstitial(final AppActivity appActivity) {
        AdManager.logDebug("loadBiddingInter ");
        AdFacade.InterstitialAds.showInterstitialAd(appActivity, new AdEventListener() {
            @Override
            public void onAdError(String adUnitId, String errorMsg) {
                AdManager.logDebug("InsertAd bidding加载失败" + adUnitId + "errorMsg" + errorMsg);
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadFail()");
                // When isAdLoading(errorMsg) is true, a failure only notifies JS and readiness stays as
                // it was.
                if (DeviceChecker.isAdLoading(errorMsg)) {
                    return;
                }


                if (("1".equals(InterstitialController.getUserType()) || "2".equals(InterstitialController.getUserType()))) {
                    // With readiness cleared, the next showInterstitial skips showInterstitialAd
                    // and calls loadInterstitialOrn, then loadInterstitialTwo.
                    InterstitialController.setInterstitialReady(false);
                    AdLoader.loadInterstitialTwo(appActivity);
                }
            }

            @Override
            public void onAdLoaded(AdConfig adConfig) {
                AdManager.logDebug("InsertAd bidding" + " 加载成功 " + adConfig.tag);
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadSuccess()");
                // This is one of two places that set readiness to true, so it undoes an earlier
                // failure; any other type leaves the flag as it is.
                if ("1".equals(InterstitialController.getUserType()) ||
                        "2".equals(InterstitialController.getUserType())) {
                    InterstitialController.setInterstitialReady(true);
                }
            }
        });

    }

    public static void showInterstitial(AppActivity appActivity) {
        userType =  UserTypeHelper.getUserType();

        if ("1".equals(userType)) {
            initAdUnits("YOUR_AD_UNIT_ID_A,YOUR_AD_UNIT_ID_B,YOUR_AD_UNIT_ID_E");
            // loadInterstitialOrn runs right after the show request, before any callback arrives.
            if (interstitialReady) {
                loadBiddingInterstitial(appActivity);
                AdLoader.loadInterstitialOrn(appActivity);
            } else {
                AdLoader.loadInterstitialOrn(appActivity);
                AdLoader.loadInterstitialTwo(appActivity);
            }
        } else if ("2".equals(userType)) {
            initAdUnits("YOUR_AD_UNIT_ID_A,YOUR_AD_UNIT_ID_C,YOUR_AD_UNIT_ID_E");
            if (interstitialReady) {
                loadBiddingInterstitial(appActivity);
                AdLoader.loadInterstitialOrn(appActivity);
            } else {
                AdLoader.loadInterstitialOrn(appActivity);
                AdLoader.loadInterstitialTwo(appActivity);
            }

        } else if ("3".equals(userType) || TextUtils.isEmpty(userType)) {
            // Concatenating these three keys with an empty middle key reports
            // "YOUR_AD_UNIT_ID_A,,YOUR_AD_UNIT_ID_E", which has an empty middle entry.
            String btnBoxKey = "YOUR_AD_UNIT_ID_A";
            String key = "";

            String interstitialKey = "YOUR_AD_UNIT_ID_E";

            initAdUnits(btnBoxKey + "," + key + "," + interstitialKey);
            // Type "3" and an empty type never use the bidding path and never read the readiness
            // flag.
            AdLoader.loadInterstitialOrn(appActivity);
            AdLoader.loadInterstitialTwo(appActivity);
        }

    }

    private static void initAdUnits(String adUnits) {
        NetworkAdUnits.reportInterUnit(adUnits);
    }


    static String getUserType() {
        return userType;
    }


    static void setInterstitialReady(boolean interstitialReady) {
        InterstitialController.interstitialReady = interstitialReady;
    }

}
