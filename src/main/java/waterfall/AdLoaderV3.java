/*
 * loadInterstitial starts walk with the fixed order and this class's own flag. walk claims the
 * flag, and step issues one source's request with a listener that either ends the walk or calls
 * step for the next index. Control therefore moves forward only through the listener callbacks.
 * The flag stays set from the first request until a source loads, the last source fails, or a
 * source reports it is already loading.
 */
package waterfall;

import ad.facade.AdFacade;
import adlistener.AdEventListener;
import app.ads.DeviceChecker;
import app.ads.config.AdConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.javascript.AdManager;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.JsCallJava;

/**
 * Waterfall interstitial loading: the configured sources are tried one after the other, bidding
 * (Two) first, then normal (Orn), then floor (One), and the walk stops at the first that loads.
 * JS hears one result per walk: success when a source loaded, failure when all failed. A walk in
 * flight makes further calls return, since the hub asks again on every close.
 */
public class AdLoaderV3 {
    /**
     * Names the three sources; ORDER and AdLoaderV4's order are arrays of these, and step chooses
     * the facade call from them.
     */
    enum Source { TWO, ORN, ONE }

    /**
     * The order used by this class; index 0 is tried first.
     */
    private static final Source[] ORDER = {Source.TWO, Source.ORN, Source.ONE};
    /**
     * Kept apart from AdLoaderV4's flag, so a walk of one loader never blocks the other.
     */
    private static final AtomicBoolean loading = new AtomicBoolean(false);

    public static void loadInterstitial(AppActivity activity) {
        walk(activity, ORDER, loading);
    }

    /**
     * Takes the order and flag as arguments so AdLoaderV4 can run the same walk with its own order
     * and flag.
     */
    static void walk(AppActivity activity, Source[] order, AtomicBoolean loading) {
        // compareAndSet lets only one caller claim the flag, so overlapping calls cannot start two
        // walks at once.
        if (!loading.compareAndSet(false, true)) {
            AdManager.logDebug("waterfall load in flight");
            return;
        }
        // Always starts at index 0, so order must not be empty or order[0] in step fails.
        step(activity, order, 0, loading);
    }

    private static void step(final AppActivity activity, final Source[] order, final int index, final AtomicBoolean loading) {
        AdManager.logDebug("waterfall load " + order[index]);
        AdEventListener listener = new AdEventListener() {
            @Override
            public void onAdLoaded(AdConfig adConfig) {
                AdManager.logDebug("waterfall loaded " + order[index] + " " + adConfig.tag);
                // The flag is cleared before JS is told, so a load JS starts in reaction to the
                // result is not turned away as in flight.
                loading.set(false);
                JsCallJava.evalString("window.ADUtils.onInterstitialLoadSuccess()");
            }

            @Override
            public void onAdError(String adUnitId, String errorMsg) {
                AdManager.logDebug("waterfall failed " + order[index] + " " + adUnitId + " " + errorMsg);
                // The source is still loading from an earlier request: its result is awaited
                // there, so the walk ends without a result of its own.
                if (DeviceChecker.isAdLoading(errorMsg)) {
                    // The flag is still cleared here, otherwise every later call would be refused
                    // for good.
                    loading.set(false);
                    return;
                }
                // With three sources, a failure at index 0 or 1 moves to the next one, and only a
                // failure at index 2 reports a single failure to JS.
                if (index + 1 < order.length) {
                    step(activity, order, index + 1, loading);
                } else {
                    loading.set(false);
                    JsCallJava.evalString("window.ADUtils.onInterstitialLoadFail()");
                }
            }
        };
        // Every source reports back through the same listener, so success and failure handling do
        // not depend on which source ran.
        switch (order[index]) {
            case TWO:
                AdFacade.InterstitialAds.preloadInterstitialAd(activity, listener);
                break;
            case ORN:
                AdFacade.InterstitialAds.loadInterstitialAd(activity, listener);
                break;
            default:
                AdFacade.InterstitialAds.showInterstitialAd(activity, listener);
                break;
        }
    }
}
