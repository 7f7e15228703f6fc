/*
 * Starts the whole app and asks for an interstitial before the SDK has finished starting. It then
 * checks that the load runs once the SDK is up, and what the plan request and its reply left in
 * AdManager. The order matters: loadInsert is called right after start and before the wait on
 * sdkInitialized, which is what makes it a pending load.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.PlanRoutes;

/** Job 6 with the start: the plan config from the server, MAX started through AdFacade, pending loads replayed. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hub.start") // a sandbox of its own: the hub's statics start fresh
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdStartTest {
    @Test
    public void startFetchesThePlanStartsMaxAndReplaysALoadAskedBeforeIt() throws Exception {
        HubRun.device(4, 2);
        HubRun.start();
        JsCallJava.loadInsert(); // JS asks before the SDK is up
        HubRun.until("SDK init", () -> AdManager.sdkInitialized);
        HubRun.until("the replayed load", () -> HubRun.sent("window.ADUtils.onInterstitialLoadSuccess()"));

        // PlanRoutes keeps the last request body, so the api version the app sent can be read
        // here.
        assertEquals("v22", PlanRoutes.lastRequest.getString("api_version"));
        assertEquals("bx1802", AdManager.abTest);
        // The plan's three interstitial units are kept as one comma-joined string.
        assertEquals("inter_normal,inter_floor,inter_bidding", AdManager.interstitialUnitId);
        assertEquals("reward_normal,reward_floor,reward_bidding", AdManager.rewardUnitId);
        assertTrue(AdManager.adKeywords.contains("server:reward"));
        // is_eea "0": no consent form, AppsFlyer starts at once
        assertTrue(AppsFlyerLib.getInstance().isStarted());
    }
}
