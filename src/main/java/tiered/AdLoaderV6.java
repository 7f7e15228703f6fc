/*
 * The loads are the same as AdLoaderV5's. Each priced show updates a per-format running minimum
 * held in static fields, then sets the ceiling from the current show and the floor from that
 * minimum in one MaxAdBridge call. The minimum only ever falls, so the floor stays at the cheapest
 * ad shown since the process started.
 */
package tiered;

import ad.max.bridge.MaxAdBridge;
import app.ads.config.AdConfig;

import org.cocos2dx.javascript.AdLoader;
import org.cocos2dx.javascript.AdManager;
import org.cocos2dx.javascript.AppActivity;

/**
 * The second tiered loader: the same ceiling as AdLoaderV5, plus a floor at the lowest eCPM shown
 * in this process for the format, as setBannerCorridor floors the bx2603/bx2605 banners at the
 * lowest banner revenue.
 */
public class AdLoaderV6 {
    /**
     * Lowest eCPM seen per format in this process; 0 means none seen yet, which works because a
     * zero or negative price returns before reaching the update.
     */
    private static volatile double minInterEcpm;
    private static volatile double minRewardEcpm;

    public static void loadInterstitial(AppActivity activity, String abTest) {
        AdLoader.loadInterstitialOrn(activity);
    }

    public static void loadReward(AppActivity activity, String abTest) {
        AdLoader.loadRewardOrn(activity);
    }

    public static void onInterShow(AppActivity activity, String abTest, AdConfig shown) {
        double ecpm = shown.bidPrice * 1000;
        if (ecpm <= 0) {
            return;
        }
        // The first priced show seeds the minimum, and later ones replace it only when cheaper.
        // For bx2702, shows at 3.0, 1.5 and 2.0 give floors of 3.0, 1.5, 1.5 and ceilings of 6.0,
        // 3.0, 4.0.
        if (minInterEcpm == 0 || ecpm < minInterEcpm) {
            minInterEcpm = ecpm;
        }
        AdManager.logDebug("tiered2 inter ecpm=" + ecpm + " floor=" + minInterEcpm);
        // The floor is never above this show's eCPM and the ceiling is at least twice it, so the
        // floor always stays below the ceiling.
        MaxAdBridge.getInstance().setInterstitialPriceCorridors(ecpm * AdLoaderV5.rate(abTest), minInterEcpm);
    }

    public static void onRewardShow(AppActivity activity, String abTest, AdConfig shown) {
        double ecpm = shown.bidPrice * 1000;
        if (ecpm <= 0) {
            return;
        }
        if (minRewardEcpm == 0 || ecpm < minRewardEcpm) {
            minRewardEcpm = ecpm;
        }
        AdManager.logDebug("tiered2 reward ecpm=" + ecpm + " floor=" + minRewardEcpm);
        MaxAdBridge.getInstance().setRewardPriceCorridors(ecpm * AdLoaderV5.rate(abTest), minRewardEcpm);
    }
}
