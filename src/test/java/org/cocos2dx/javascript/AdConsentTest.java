/*
 * Runs the app as an EEA user by flipping is_eea to "1" in the served plan config, then follows
 * the consent flow into AppsFlyer. The first test lets the UMP library run as instrumented and
 * waits until AppsFlyer has started. The second replaces the form call with an immediate dismissal
 * and checks that AppsFlyer stays off. Both tests set the override and the device memory before
 * HubRun.start, because the start reads them.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.GameServer;
import standin.server.PlanRoutes;

/** Job 6, consent: an EEA user (is_eea "1") gets the UMP form, and AppsFlyer starts after consent. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hub.consent")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdConsentTest {
    @Test
    public void anEeaUserIsAskedAndAppsFlyerStartsAfterConsent() throws Exception {
        PlanRoutes.configOverride = GameServer.dataFile("plan_config.json").replace("\"is_eea\": \"0\"", "\"is_eea\": \"1\"");
        HubRun.device(4, 2);
        HubRun.start();
        HubRun.until("AppsFlyer start", () -> AppsFlyerLib.getInstance().isStarted());
        assertTrue(HubRun.logged("UMP", "consent form shown"));
        assertTrue(HubRun.logged("ThinkingData", "s_google_ump"));
    }

    /** The user closes the consent form without consenting. */
    @Implements(UserMessagingPlatform.class)
    public static class ShadowUmpDismissed {
        @Implementation
        protected static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
            // Dismisses at once with a null error and without showing anything, so the app gets
            // the form's answer during its start.
            listener.onConsentFormDismissed(null);
        }
    }

    @Test
    @Config(instrumentedPackages = {"hub.consent.refused", "com.google.android.ump"}, shadows = ShadowUmpDismissed.class)
    public void anEeaUserWhoGivesNoConsentIsNotTracked() throws Exception {
        PlanRoutes.configOverride = GameServer.dataFile("plan_config.json").replace("\"is_eea\": \"0\"", "\"is_eea\": \"1\"");
        HubRun.device(4, 2);
        HubRun.start();
        // The logged show error marks that the dismissal was handled. Only after it is the
        // not-started check meaningful, since a check right after start could pass before the flow
        // had run.
        HubRun.until("the form's answer", () -> HubRun.logged("ThinkingData", "\"s_error_type\":\"show\""));
        assertFalse(AppsFlyerLib.getInstance().isStarted());
    }
}
