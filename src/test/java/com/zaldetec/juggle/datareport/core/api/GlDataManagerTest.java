/*
 * Checks that the analytics trackers started by the application forward events to their SDKs,
 * judged by the log lines each SDK writes under its own tag. It also checks that server switches
 * turn the HS tracker on and DataTester off. ShadowLog is cleared before each test, so logged sees
 * only that test's lines. The second test loads the application lazily, which lets it set the
 * config answer and drain the shared pool before the start runs.
 */
package com.zaldetec.juggle.datareport.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.ThreadManager;
import com.zaldetec.juggle.datareport.core.HSTracker;

import standin.server.ConfigRoutes;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GlDataManagerTest {

    /**
     * True if any line under the tag contains the text, so a match anywhere inside a longer
     * message counts.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns once every task queued before on the app's shared pool has run: its four threads all meet
     * here. An earlier test's config fetch still running there would store that test's answer over this one's.
     */
    private static void drainSharedPool() throws Exception {
        // Five parties: four pool tasks plus this thread. The barrier trips only when all four
        // pool threads run these tasks at once, which requires every task queued earlier to have
        // finished.
        CyclicBarrier allThreads = new CyclicBarrier(5);
        for (int i = 0; i < 4; i++) {
            ThreadManager.getInstance().execute(() -> {
                // Barrier exceptions are ignored in the tasks; a broken or timed-out barrier shows
                // up in this thread's await below.
                try {
                    allThreads.await();
                } catch (Exception ignored) {
                }
            });
        }
        // The 10 s bound makes a stuck pool fail with a timeout instead of hanging.
        allThreads.await(10, TimeUnit.SECONDS);
    }

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // null removes the config answer set by the second test, so later starts use the default.
        ConfigRoutes.configOverride = null;
        SharedPrefsHelper.getInstance().editor().putString("is_open_datatester", "1"); // the store outlives the test
    }

    /** Job: after the app's start, an event sent through each tracker reaches its SDK. */
    @Test
    public void eachTrackerStartedByTheAppReachesItsSdk() throws Exception {
        JSONObject props = new JSONObject().put("k", "v");
        GlDataManager.thinking.eventTracking("ev_thinking", props);
        GlDataManager.thinking.user_set(props);
        GlDataManager.datatester.eventTracking("ev_datatester", props);
        // AppsFlyer accepts a null property map and still logs the event.
        GlDataManager.appsflyer.eventTracking("ev_af", null);
        // adRevenue shows up in the log as the af_ad_revenue event.
        GlDataManager.appsflyer.adRevenue(Collections.singletonMap("country", "US"), "AppLovin", 0.002);
        GlDataManager.firebase.eventTracking("ev_firebase", new Bundle());

        assertTrue(logged("ThinkingData", "track ev_thinking"));
        assertTrue(logged("ThinkingData", "user_set"));
        assertTrue(logged("AppLog", "onEventV3 ev_datatester"));
        assertTrue(logged("AppsFlyer", "logEvent ev_af"));
        assertTrue(logged("AppsFlyer", "logEvent af_ad_revenue"));
        assertTrue(logged("FirebaseAnalytics", "logEvent ev_firebase"));
        assertFalse(GlDataManager.thinking.distinctId().isEmpty());
        // The id is stable across calls and is not remade on each one.
        assertEquals(GlDataManager.thinking.distinctId(), GlDataManager.thinking.distinctId());
    }

    /** The HS tracker starts only when the plan server switched it on; DataTester obeys its switch. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void switchesFromTheServersGateHsAndDataTester() throws Exception {
        // The DataTester switch comes from the app config server, fetched at the app's start.
        drainSharedPool();
        // Set before the lazy application is first requested on the next line, so the start's
        // config fetch returns this value.
        ConfigRoutes.configOverride = "{\"is_open_datatester\":\"0\"}";
        RuntimeEnvironment.getApplication();
        // The HS switch is stored directly, and init is then called explicitly while it is set.
        SharedPrefsHelper.getInstance().getStore().putBoolean("isOpenHSAnalyticsSDK", true);
        GlDataManager.init(RuntimeEnvironment.getApplication(), new LizDataInitConfig("ta", "u", "hs", "u", "af"), true, true);
        assertTrue(HSTracker.isInitSdk());
        GlDataManager.PrisaVan.hseventTracking(PeDataSDKEvent.HS_AD_CLICK, new JSONObject());
        // HS events are logged under the ThinkingData tag with an [hs] prefix.
        assertTrue(logged("ThinkingData", "[hs] track hs_ad_click"));

        // The fetch completes on the pool, so the test polls the stored switch for up to 200 × 25
        // ms = 5 s before asserting.
        for (int i = 0; i < 200 && !"0".equals(SharedPrefsHelper.getInstance().getString("is_open_datatester", "")); i++) {
            Thread.sleep(25);
        }
        assertEquals("0", SharedPrefsHelper.getInstance().getString("is_open_datatester", ""));
        GlDataManager.datatester.eventTracking("ev_closed", new JSONObject());
        // With the switch at 0, the DataTester event is not logged.
        assertFalse(logged("AppLog", "ev_closed"));
    }
}
