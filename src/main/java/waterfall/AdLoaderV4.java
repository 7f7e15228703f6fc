/*
 * Reuses AdLoaderV3.walk with its own order and its own in-flight flag, so a walk here neither
 * blocks nor is blocked by a walk in AdLoaderV3.
 */
package waterfall;

import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.javascript.AppActivity;

/**
 * The second waterfall: the same walk as AdLoaderV3, starting at the normal source (Orn), then
 * bidding (Two), then floor (One).
 */
public class AdLoaderV4 {
    private static final AdLoaderV3.Source[] ORDER = {AdLoaderV3.Source.ORN, AdLoaderV3.Source.TWO, AdLoaderV3.Source.ONE};
    private static final AtomicBoolean loading = new AtomicBoolean(false);

    public static void loadInterstitial(AppActivity activity) {
        AdLoaderV3.walk(activity, ORDER, loading);
    }
}
