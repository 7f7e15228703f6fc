/*
 * Shared driver for the tests. device sets the emulated memory, start brings up the local
 * GameServer and the launcher activity, and until settles the app repeatedly until a condition
 * holds. settle collects everything JS receives into scripts by draining the bridge's queue, so
 * sent and count only see scripts gathered by a settle. device must be called before start, and
 * start clears scripts, so assertions only see the current run.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.GameServer;

/** Runs the app as the console does: a device with memory, the server stand-in, the launcher activity. */
final class HubRun {
    /**
     * Holds all scripts taken from the bridge since the last start, in order; tests may read it
     * directly.
     */
    static final List<String> scripts = new ArrayList<>();
    static ActivityController<AppActivity> controller;

    private HubRun() {
    }

    /** The emulated device's RAM (Robolectric reports none); set before the application starts. */
    static void device(double totalGb, double availGb) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 1L << 30 is one GiB in bytes, so a totalGb of 4 gives 4294967296.
        mi.totalMem = (long) (totalGb * (1L << 30));
        mi.availMem = (long) (availGb * (1L << 30));
        // Written straight into the shadow's static field by reflection, so it applies to every
        // MemoryInfo query after this point.
        ReflectionHelpers.setStaticField(ShadowActivityManager.class, "memoryInfo", mi);
    }

    static AppActivity start() throws Exception {
        scripts.clear();
        // Setting HUBLOG in the environment prints all log lines to standard output.
        if (System.getenv("HUBLOG") != null) {
            ShadowLog.stream = System.out;
        }
        GameServer.startForApp();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return controller.get();
    }

    /** Starts the app on a 4 GB device and waits for the ad SDK's init. */
    static AppActivity startAds() throws Exception {
        device(4, 2);
        AppActivity activity = start();
        until("SDK init", () -> AdManager.sdkInitialized);
        return activity;
    }

    /** Lets the main looper, the GL thread and background work run until cond holds (10 s at most). */
    static void until(String what, BooleanSupplier cond) throws Exception {
        until(what, 10000, cond);
    }

    static void until(String what, long timeoutMs, BooleanSupplier cond) throws Exception {
        // The deadline is checked after the condition, so a condition that becomes true late still
        // passes on the last round.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            settle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; scripts " + scripts);
            }
            // A short real pause lets other threads make progress between rounds.
            Thread.sleep(20);
        }
    }

    static void settle() throws Exception {
        // The paused main looper's clock moves only when told: the SDK stand-ins answer after a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Skips the GL round trip until JsCallJava.app is set. Otherwise it posts a countdown and
        // waits for it, which ensures everything queued on the GL thread before it has run.
        if (JsCallJava.app != null) {
            CountDownLatch gl = new CountDownLatch(1);
            JsCallJava.app.runOnGLThread(gl::countDown);
            // Waits at most 5 s, so a stuck GL thread lets settle go on instead of hanging.
            gl.await(5, TimeUnit.SECONDS);
        }
        // Collected after the GL round, so scripts queued by GL-thread work are included.
        scripts.addAll(Cocos2dxJavascriptJavaBridge.takeScripts());
        // A last idle runs main-thread work posted during the GL round, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean sent(String script) {
        return scripts.contains(script);
    }

    /**
     * Counts exact string matches, unlike logCount, which matches on contains.
     */
    static int count(String script) {
        int n = 0;
        for (String s : scripts) {
            if (s.equals(script)) {
                n++;
            }
        }
        return n;
    }

    /** True when a log line of the tag contains the text (the stand-ins log what they get). */
    static boolean logged(String tag, String text) {
        return logCount(tag, text) > 0;
    }

    static int logCount(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }
}
