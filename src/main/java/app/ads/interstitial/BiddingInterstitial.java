package app.ads.interstitial;

import android.text.TextUtils;

import adlistener.AdEventListener;

import ad.facade.AdFacade;

import app.ads.DeviceChecker;
import app.ads.config.AdConfig;
import app.adloader.NetworkInfo2;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.JsCallJava;
import org.cocos2dx.javascript.a_2;
import org.cocos2dx.javascript.n_2;

/**
 * The flow branches on user type "1", "2", "3" or empty. Any other type does nothing.
 */
public class BiddingInterstitial {
    /**
     * Starts false, so the first showInterstitial call preloads instead of calling a_2. Only the
     * load callbacks set it, and nothing here sets it back to false.
     */
    private static volatile boolean interstitialReady;

    private static String userType;


    private static void loadBiddingInterstitial(final AppActivity appActivity) {
        n_2.X("loadBiddingInter ");

        AdFacade.InterstitialAds.preloadInterstitialAd(appActivity, new AdEventListener() {
            @Override
            public void onAdError(String adType, String id) {
                n_2.X("InsertAd bidding加载失败" + adType + "errorMsg" + id);

                JsCallJava.evalString("window.ADUtils.onInterstitialLoadFail()");
                // When isAdLoading(id) is true, a failure only notifies JS and leaves readiness
                // and a_2 untouched.
                if (DeviceChecker.isAdLoading(id)) {
                    return;
                }
                // Type "1" is marked ready even after a failed load, so its next showInterstitial
                // takes the ready branch. Types "2", "3" and empty are not.
                if ("1".equals(BiddingInterstitial.getUserType())) {
                    BiddingInterstitial.setInterstitialReady(true);
                    a_2.c(appActivity);
                    a_2.a(appActivity);
                } else if ("2".equals(BiddingInterstitial.getUserType()) || "3".equals(BiddingInterstitial.getUserType()) ||
                        TextUtils.isEmpty(BiddingInterstitial.getUserType())) {
                    a_2.c(appActivity);
                    a_2.a(appActivity);
                }
            }

            @Override
            public void onAdLoaded(AdConfig thirdId) {
                n_2.X("InsertAd bidding" + " 加载成功 " + thirdId.tag);
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadSuccess()");
                // On success all four known types are marked ready. Any other type is only logged
                // and reported to JS.
                if ("1".equals(BiddingInterstitial.getUserType())) {
                    BiddingInterstitial.setInterstitialReady(true);
                    a_2.c(appActivity);
                    a_2.a(appActivity);
                } else if ("2".equals(BiddingInterstitial.getUserType()) ||
                        "3".equals(BiddingInterstitial.getUserType())
                        || TextUtils.isEmpty(BiddingInterstitial.getUserType())) {
                    BiddingInterstitial.setInterstitialReady(true);
                    a_2.c(appActivity);
                    a_2.a(appActivity);
                }
            }
        });

    }

    /**
     * Reads the user type again on every call and stores it for the callbacks, which read it
     * later.
     */
    public static void showInterstitial(AppActivity appActivity) {
        userType = UserTypeHelper.getUserType();
        if ("1".equals(userType)) {
            initAdUnits("YOUR_AD_UNIT_ID_A,YOUR_AD_UNIT_ID_B,YOUR_AD_UNIT_ID_E");
            if (!interstitialReady) {
                loadBiddingInterstitial(appActivity);
            } else {
                a_2.c(appActivity);
                a_2.a(appActivity);
                // Only type "1" also calls a_2.e once an ad is ready.
                a_2.e(appActivity);
            }

        } else if ("2".equals(userType)) {
            initAdUnits("YOUR_AD_UNIT_ID_A,YOUR_AD_UNIT_ID_C,YOUR_AD_UNIT_ID_E");
            if (!interstitialReady) {
                loadBiddingInterstitial(appActivity);
            } else {
                a_2.c(appActivity);
                a_2.a(appActivity);
            }

        } else if ("3".equals(userType) || TextUtils.isEmpty(userType)) {
            // A null or empty type shares the unit list of type "3".
            initAdUnits("YOUR_AD_UNIT_ID_A,YOUR_AD_UNIT_ID_D,YOUR_AD_UNIT_ID_E");
            if (!interstitialReady) {
                loadBiddingInterstitial(appActivity);
            } else {
                a_2.c(appActivity);
                a_2.a(appActivity);
            }
        }

    }

    private static void initAdUnits(String adUnits) {
        NetworkInfo2.reportInterUnit(adUnits);
    }


    static String getUserType() {
        return userType;
    }


    static void setInterstitialReady(boolean interstitialReady) {
        BiddingInterstitial.interstitialReady = interstitialReady;
    }
}
