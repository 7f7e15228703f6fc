/*
 * Runs one interstitial through its whole round from JS: load, show, close and automatic reload,
 * then the two other show entry points. Counts are cumulative over scripts. Each later step
 * therefore waits for a higher count of the same callback rather than for a new string.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 3 from the JS bridge: load, the three show calls, their callbacks and the reload after a close. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hub.inter")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InterstitialJobTest {
    @Before
    public void startApp() throws Exception {
        HubRun.startAds();
    }

    @Test
    public void interstitialLoadsShowsClosesAndLoadsAgain() throws Exception {
        JsCallJava.loadInsert();
        HubRun.until("load", () -> HubRun.sent("window.ADUtils.onInterstitialLoadSuccess()"));
        JsCallJava.showInsert();
        HubRun.until("close", () -> HubRun.sent("window.ADUtils.onInterstitialAdClosed()"));
        assertTrue(HubRun.sent("window.ADUtils.onInterstitialAdShowSuccess()"));
        // The test makes no load call here, so the second success must come from the app reloading
        // after the close.
        HubRun.until("reload after close", () -> HubRun.count("window.ADUtils.onInterstitialLoadSuccess()") >= 2);

        // The backtick in the scene checks escaping: the close callback wraps the info in a JS
        // template string, so the inner backtick must arrive as \`.
        JsCallJava.showInsertAd("{\"scene\":\"level`1\"}");
        HubRun.until("close with info", () -> HubRun.sent("window.ADUtils.onInterstitialAdClosed(`{\"scene\":\"level\\`1\"}`)"));
        HubRun.until("reload", () -> HubRun.count("window.ADUtils.onInterstitialLoadSuccess()") >= 3);
        JsCallJava.showFrontInsert();
        // showFrontInsert adds a second plain close callback. The close with info above does not
        // count toward it, since count matches exact strings.
        HubRun.until("front close", () -> HubRun.count("window.ADUtils.onInterstitialAdClosed()") >= 2);
    }
}
