/*
 * Starts the app on a device with 1 GB total and 0.5 GB free. It checks that the ad features stay
 * off, that the plan request carries the low-memory flag, and that ad calls from JS have no
 * effect.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.PlanRoutes;

/** Job 17, device tier: a low-memory device gets no ads, and the plan request says so. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hub.lowram")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceTierTest {
    @Test
    public void aLowMemoryDeviceRunsWithoutAds() throws Exception {
        HubRun.device(1, 0.5);
        HubRun.start();
        HubRun.until("the plan request", () -> PlanRoutes.lastRequest != null);
        assertFalse(JsCallJava.canADShow());
        assertFalse(JsCallJava.canBannerShow());
        assertEquals("lowram", PlanRoutes.lastRequest.getString("opt"));
        JsCallJava.loadInsert();
        JsCallJava.showInsert();
        // Gives background work real time to run, then one settle for the looper and GL thread.
        // After that, the SDK must still not have started.
        Thread.sleep(300);
        HubRun.settle();
        assertFalse(AdManager.sdkInitialized);
        // Zero scripts: not even a failure callback reaches JS.
        assertEquals(0, HubRun.scripts.size());
    }
}
