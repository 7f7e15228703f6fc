/*
 * Turns on the waterfall group for the current ab test and makes the bidding unit return no fill.
 * It checks that the load falls through to the normal unit and that JS gets a single callback.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.applovin.mediation.ads.StandInAds;

import adstrategy.AbTestChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The waterfall loading test: a source that fails hands over to the next, and JS hears one result. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hub.waterfall")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InterstitialStrategyTest {
    @Test
    public void theWaterfallFallsThroughToTheNextSourceAndReportsOnce() throws Exception {
        HubRun.startAds();
        // Set after startAds, so AdManager.abTest already holds the served group.
        AbTestChecker.setGroups("isWaterfallTest", AdManager.abTest);
        StandInAds.noFillUnits.add("inter_bidding");
        JsCallJava.loadInsert();
        HubRun.until("the normal unit", () -> HubRun.logged("AppLovinSdk", "INTER onAdLoaded inter_normal"));
        HubRun.until("the result", () -> HubRun.sent("window.ADUtils.onInterstitialLoadSuccess()"));
        // Exactly one script: the failed source reports nothing to JS.
        assertEquals(1, HubRun.scripts.size());
        // The groups are static, so they are cleared before the test ends.
        AbTestChecker.clearGroups();
    }
}
