/*
 * Checks that the abtest value in the plan config steers interstitial loading. Each test rewrites
 * the config text to one group and starts the app with ads. It then asks for an interstitial
 * through JsCallJava, waits for two load-success callbacks and compares the order of the SDK log
 * lines. startWith must run before wifi and before the load call, because HubRun.startAds sets up
 * the device and starts the app. Each test carries its own instrumentedPackages value, so
 * AdManager's statics do not carry over from one group to the next.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.applovin.mediation.ads.StandInAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.GameServer;
import standin.server.PlanRoutes;

/**
 * The AB groups of the plan config reach their loaders: bx2302 AdLoaderV1, bx2303 AdLoaderV2 (on Wi-Fi
 * both load the hybrid units, V1 one after the other, V2 together), bx2403 InterstitialController.
 * Each group runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AbGroupLoadersTest {
    private static void startWith(String abGroup) throws Exception {
        // This is a plain text replace. If plan_config.json holds no exact "abtest": "bx1802" pair
        // with this spacing, the config stays unchanged and the app runs the default group. The
        // override has to be in place before startAds, which starts the app and its plan request.
        PlanRoutes.configOverride = GameServer.dataFile("plan_config.json").replace("\"abtest\": \"bx1802\"", "\"abtest\": \"" + abGroup + "\"");
        HubRun.startAds();
    }

    private static void wifi() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Reports a connected Wi-Fi network to the shadow ConnectivityManager. Because it runs
        // after startAds, only network checks made from here on, such as during loadInsert, see
        // Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The position of the first SDK log line containing the text (-1 when there is none). */
    private static int sdkLog(String text) {
        // Counts only AppLovinSdk lines, in log order. Comparing two positions tells which event
        // was logged first. A missing line gives -1, which is why the tests first assert that one
        // position is >= 0.
        int i = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLovinSdk")) {
            if (item.msg.contains(text)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Test
    @Config(instrumentedPackages = "hub.ab2302")
    public void bx2302LoadsTheHybridUnitsOneAfterTheOtherAndShows() throws Exception {
        startWith("bx2302");
        wifi();
        JsCallJava.loadInsert();
        // Waits for two success callbacks, one per loaded unit; count matches the exact script
        // string.
        HubRun.until("both loads", () -> HubRun.count("window.ADUtils.onInterstitialLoadSuccess()") == 2);
        assertTrue(sdkLog("INTER onAdLoaded b98ab7ff403228de") >= 0);
        // One after the other: the second unit id's loadAd must be logged after the first unit
        // id's onAdLoaded.
        assertTrue(sdkLog("INTER loadAd 4ac416d02ae80a90") > sdkLog("INTER onAdLoaded b98ab7ff403228de"));
        JsCallJava.showInsert();
        HubRun.until("shown", () -> HubRun.sent("window.ADUtils.onInterstitialAdShowSuccess()"));
    }

    @Test
    @Config(instrumentedPackages = "hub.ab2303")
    public void bx2303LoadsTheHybridUnitsTogether() throws Exception {
        startWith("bx2303");
        wifi();
        // A slow answer: the One load comes before the hybrid load's answer only when both start together.
        StandInAds.loadDelayMs = 2000;
        JsCallJava.loadInsert();
        HubRun.until("both loads", () -> HubRun.count("window.ADUtils.onInterstitialLoadSuccess()") == 2);
        assertTrue(sdkLog("INTER loadAd b98ab7ff403228de") >= 0);
        // Together: the second load starts before the first unit's answer arrives. With a 2000 ms
        // delay, a loader working in sequence would log onAdLoaded first.
        assertTrue(sdkLog("INTER loadAd 4ac416d02ae80a90") < sdkLog("INTER onAdLoaded b98ab7ff403228de"));
    }

    @Test
    @Config(instrumentedPackages = "hub.ab2403")
    public void bx2403LoadsTheControllersUnitsAndShows() throws Exception {
        // There is no wifi call here: this group is expected to load both units on the default
        // network.
        startWith("bx2403");
        JsCallJava.loadInsert();
        HubRun.until("both loads", () -> HubRun.count("window.ADUtils.onInterstitialLoadSuccess()") == 2);
        assertTrue(HubRun.logged("AppLovinSdk", "INTER loadAd YOUR_AD_UNIT_ID_A"));
        assertTrue(HubRun.logged("AppLovinSdk", "INTER loadAd YOUR_AD_UNIT_ID_E"));
        JsCallJava.showInsert();
        HubRun.until("shown", () -> HubRun.sent("window.ADUtils.onInterstitialAdShowSuccess()"));
    }
}
