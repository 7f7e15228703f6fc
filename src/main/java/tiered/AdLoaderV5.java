/*
 * Loads delegate unchanged to AdLoader's normal-unit loaders, and abTest matters only on show.
 * There, onInterShow and onRewardShow turn the shown price into a new ceiling for that format on
 * MaxAdBridge. Each show overwrites the previous ceiling, so the tier always follows the latest
 * priced show.
 */
package tiered;

import ad.max.bridge.MaxAdBridge;
import app.ads.DeviceChecker;
import app.ads.config.AdConfig;

import org.cocos2dx.javascript.AdLoader;
import org.cocos2dx.javascript.AdManager;
import org.cocos2dx.javascript.AppActivity;

/**
 * Tiered loading for the bx27 groups: ads load from the normal units, and every shown ad sets the
 * price tier of the next load of its format: a ceiling of the shown eCPM (bidPrice * 1000) times
 * the group's rate, 2 for bx2702 and 3 for bx2703, as AdStrategyManager.setBannerCorridor does for
 * banners. The hub reloads after each close, so the next load runs in the new tier.
 */
public class AdLoaderV5 {

    public static void loadInterstitial(AppActivity activity, String abTest) {
        AdLoader.loadInterstitialOrn(activity);
    }

    public static void loadReward(AppActivity activity, String abTest) {
        AdLoader.loadRewardOrn(activity);
    }

    public static void onInterShow(AppActivity activity, String abTest, AdConfig shown) {
        // bidPrice times 1000 gives the eCPM: a 0.002 bid becomes 2.0, which gives a ceiling of
        // 4.0 for bx2702 and 6.0 for bx2703.
        double ecpm = shown.bidPrice * 1000;
        // A show without a price says nothing about the tier; the last one stays.
        if (ecpm <= 0) {
            return;
        }
        AdManager.logDebug("tiered inter ecpm=" + ecpm + " abTest=" + abTest);
        // The second value is always 0.0 here, so only the ceiling tracks the shown price.
        MaxAdBridge.getInstance().setInterstitialPriceCorridors(ecpm * rate(abTest), 0.0);
    }

    public static void onRewardShow(AppActivity activity, String abTest, AdConfig shown) {
        double ecpm = shown.bidPrice * 1000;
        if (ecpm <= 0) {
            return;
        }
        AdManager.logDebug("tiered reward ecpm=" + ecpm + " abTest=" + abTest);
        MaxAdBridge.getInstance().setRewardPriceCorridors(ecpm * rate(abTest), 0.0);
    }

    /**
     * Only groups that DeviceChecker.is2703 accepts get 3; every other abTest gets 2. AdLoaderV6
     * reuses this rate.
     */
    static double rate(String abTest) {
        return DeviceChecker.is2703(abTest) ? 3 : 2;
    }
}
