/*
 * Checks JsCallJava's non-ad bridge methods against Robolectric's shadows after a plain
 * HubRun.start. It covers device and locale queries, screens opened by intent, toasts, the queue
 * of scripts held while there is no GL view, network change events, splash hiding, load-time
 * reports and vibration. There is no instrumentedPackages setting, so all tests share one sandbox
 * and its statics, and tests that read load times reset loadTimeMap first. Each test starts an
 * activity, and @After ends it through HubRun.controller.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Vibrator;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** JsCallJava's jobs that are neither ads nor billing: device info, screens, the JS queue, network and timing. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class JsCallJavaJobsTest {
    @After
    public void endActivity() {
        // Every test calls HubRun.start, so controller is set. Ending the activity through its
        // whole lifecycle means the next test's start begins after a destroyed activity, not
        // beside a live one.
        HubRun.controller.pause().stop().destroy();
    }

    private static Intent nextStarted() {
        // Pops the oldest started intent not yet read, or returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void deviceAndLocaleQueriesReadTheDevice() throws Exception {
        HubRun.start();
        assertEquals("1.0", JsCallJava.getAppVersion());
        assertTrue(JsCallJava.checkNet());
        assertEquals(1.0f, JsCallJava.getSystemFontScale(), 0f);
        assertEquals(1, JsCallJava.currentUserInterfaceStyle());
        // Both queries read the current configuration on each call: a font scale of 1.3 and the
        // night qualifier give 1.3 and style 2, with no restart.
        RuntimeEnvironment.setFontScale(1.3f);
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(1.3f, JsCallJava.getSystemFontScale(), 0.001f);
        assertEquals(2, JsCallJava.currentUserInterfaceStyle());
        assertFalse(JsCallJava.isOtherAudioPlaying());
        assertEquals("en", JsCallJava.getLanguage());
        JSONObject info = new JSONObject(JsCallJava.callNativeInfo("{}"));
        // Only the presence of the keys is checked, not their values.
        assertTrue(info.has("opt") && info.has("anr_times") && info.has("running_status"));
        // The plan arrives after the start, so this waits for it.
        HubRun.until("game plan", () -> JsCallJava.getGamePlan().contains("\"ad_info\""));
    }

    @Test
    public void screensOpenForTheirTypesAndTheReviewEndsInJs() throws Exception {
        HubRun.start();
        // Drains any intent left by start(), so the next one read comes from the calls below.
        nextStarted();
        JsCallJava.showJfeedbackActivity();
        assertEquals("contactUs", nextStarted().getStringExtra("type"));
        JsCallJava.callNativeComment("1");
        assertEquals("terms", nextStarted().getStringExtra("type"));
        JsCallJava.callNativeComment("2");
        assertEquals("privacy", nextStarted().getStringExtra("type"));
        // Type 7 opens no screen, so no intent is left to read.
        JsCallJava.callNativeComment("7");
        assertNull(nextStarted());
        JsCallJava.inAppReview();
        assertEquals("com.android.vending", nextStarted().getPackage());
        // The review's answer reaches JS only after a settle.
        HubRun.settle();
        assertTrue(HubRun.sent("window.ADUtils.onGradeGameInAppCallBack('true')"));
        JsCallJava.jumpNetSetting();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void toastsShowTheirTextButNotABlankOne() throws Exception {
        HubRun.start();
        JsCallJava.showToast("saved");
        HubRun.settle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        // A string of spaces counts as blank, so the shown count stays the same.
        JsCallJava.showToast("  ");
        HubRun.settle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void scriptsWaitForTheGlViewAndAreReplayedTwoAtATime() throws Exception {
        AppActivity app = HubRun.start();
        JsCallJava.evalString("a()");
        HubRun.settle();
        assertTrue(HubRun.sent("a()"));
        // With mGLSurfaceView null, evalString cannot run scripts and keeps them in its queue
        // instead.
        Object glView = ReflectionHelpers.getField(app, "mGLSurfaceView");
        ReflectionHelpers.setField(app, "mGLSurfaceView", null);
        JsCallJava.evalString("b()");
        JsCallJava.evalString("c()");
        JsCallJava.evalString("d()");
        // Restoring the view does not replay the queue by itself. Only invokeErrorJsList does, two
        // scripts per call: b and c first, then d on the next call.
        ReflectionHelpers.setField(app, "mGLSurfaceView", glView);
        HubRun.settle();
        assertFalse(HubRun.sent("b()"));
        JsCallJava.invokeErrorJsList();
        HubRun.settle();
        assertTrue(HubRun.sent("b()") && HubRun.sent("c()"));
        assertFalse(HubRun.sent("d()"));
        JsCallJava.invokeErrorJsList();
        HubRun.settle();
        assertTrue(HubRun.sent("d()"));
    }

    @Test
    public void aConnectivityChangeReachesJsOnce() throws Exception {
        AppActivity app = HubRun.start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(change); // the receiver's first callback is skipped
        app.sendBroadcast(change);
        app.sendBroadcast(change);
        HubRun.settle();
        // Three broadcasts: the first is skipped and the next two both report internet, yet only
        // one true reaches JS, so a repeated state is not sent again.
        assertEquals(1, HubRun.count("window.JavaCallJs.netChanged(true)"));
        // Capabilities without internet make the next broadcast report false.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        app.sendBroadcast(change);
        HubRun.settle();
        assertTrue(HubRun.sent("window.JavaCallJs.netChanged(false)"));
    }

    @Test
    public void splashTimingsAndVibrationDoTheirWork() throws Exception {
        AppActivity app = HubRun.start();
        JsCallJava.hideSplash();
        HubRun.settle();
        // hideSplash clears the static splash view and hides the second child of the content view.
        assertNull(AppActivity.sSplashBgImageView);
        assertEquals(View.GONE, ((android.view.ViewGroup) app.findViewById(android.R.id.content)).getChildAt(1).getVisibility());
        ReflectionHelpers.setStaticField(JsCallJava.class, "loadTimeMap", new java.util.HashMap<String, Object>()); // earlier tests' timings
        long now = System.currentTimeMillis();
        // Start and end 800 ms apart give loadRes 800.
        JsCallJava.setLoadTime("loadRes", String.valueOf(now), String.valueOf(now + 800));
        JsCallJava.sendLoadTime();
        HubRun.until("LoadTime", () -> HubRun.logged("ThinkingData", "\"loadRes\":800"));
        JsCallJava.sendAppLaunchTime();
        HubRun.until("app_launch_time", () -> HubRun.logged("ThinkingData", "user_setOnce {\"app_launch_time\""));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        JsCallJava.vibrateTime(120);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
        JsCallJava.virateCancle();
        assertFalse(shadowOf(vibrator).isVibrating());
        // The shadow is still not vibrating after this call, which shows a pattern without
        // amplitudes starts nothing.
        JsCallJava.vibrateRepeat("{\"timings\":[1,2]}"); // no amplitudes: the code ignores it
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void loadTimesWaitForAnUnfinishedStep() throws Exception {
        HubRun.start();
        ReflectionHelpers.setStaticField(JsCallJava.class, "loadTimeMap", new java.util.HashMap<String, Object>());
        long now = System.currentTimeMillis();
        // enterBackTimeTag falls inside the first step (now-500 to now+300), so that step is held
        // as unfinished.
        AppActivity.enterBackTimeTag = now; // the app went to the background while the step ran
        JsCallJava.setLoadTime("loadRes", String.valueOf(now - 500), String.valueOf(now + 300));
        JsCallJava.sendLoadTime();
        JsCallJava.sendLoadTime(); // the step is still unfinished: nothing is sent, and no failure
        // A new setLoadTime for the same key replaces the held step. It spans 800 ms with no
        // background time inside, so loadRes and totalTime both come out as 800.
        JsCallJava.setLoadTime("loadRes", String.valueOf(now), String.valueOf(now + 800));
        JsCallJava.sendLoadTime();
        HubRun.until("LoadTime", () -> HubRun.logged("ThinkingData", "\"loadRes\":800"));
        assertTrue(HubRun.logged("ThinkingData", "\"totalTime\":800"));
    }
}
