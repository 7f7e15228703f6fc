/*
 * Tests the crash catcher by crashing real worker threads after initCrashCatch installs its
 * handler with a recording listener. crashWorker saves the JVM default uncaught handler and
 * restores it afterwards, so that installation does not leak into other tests. The singleton keeps
 * a per-message history, which the later checks read after the crashes.
 */
package com.zaldetec.juggle.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashCatcherTest {

    /** Crashes a worker thread `times` times with this message; returns the listener's calls. */
    private static List<String> crashWorker(int times, String message) throws Exception {
        // Saved before anything else so the finally block can restore it even if a join is
        // interrupted.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<String> calls = new ArrayList<>();
        try {
            CrashCatcher.getInstance().initCrashCatch(new CrashCatcher.CrashListener() {
                @Override public void onUncaught(Thread t, Throwable e) { calls.add("uncaught"); }
                @Override public void onFatal(Thread t, Throwable e) { calls.add("fatal"); }
                @Override public void onReport(Thread t, Throwable e) { calls.add("report"); }
            });
            for (int i = 0; i < times; i++) {
                // Every thread dies with the same message, so repeats build up under one message.
                // The uncaught handler runs in the dying thread, so join returns only after the
                // handler has finished for that crash.
                Thread t = new Thread(() -> { throw new IllegalStateException(message); });
                t.start();
                t.join();
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        return calls;
    }

    /**
     * Job: a crash on a background thread reaches the listener (onReport for each occurrence, then
     * onUncaught from the sixth repeat of one message). The main looper part is not idled here: it
     * re-enters Looper.loop(), which Robolectric's paused main looper cannot return from.
     */
    @Test
    public void backgroundCrashesAreReportedAndRepeatsEscalate() throws Exception {
        // Six crashes give six onReport calls and one onUncaught, on the sixth repeat.
        List<String> calls = crashWorker(6, "worker broke");
        assertEquals(6, calls.stream().filter("report"::equals).count());
        assertEquals(1, calls.stream().filter("uncaught"::equals).count());
        assertTrue(CrashCatcher.getInstance().hasCrashed("worker broke"));
        assertFalse(CrashCatcher.getInstance().isMainThreadCrash("worker broke"));
        // After these repeats, the message can no longer be reported.
        assertFalse(CrashCatcher.getInstance().canReport("worker broke"));
    }

    /** Job: a crash whose exception has no message still reaches the listener. */
    @Test
    public void crashWithoutMessageIsReported() throws Exception {
        // A null message goes through the same path and still produces one onReport.
        assertEquals(1, crashWorker(1, null).stream().filter("report"::equals).count());
    }

    @Test
    public void anrAndRealErrorsAreFatalButKnownNoiseIsNot() {
        CrashCatcher c = CrashCatcher.getInstance();
        // An ANR message and an ordinary IllegalArgumentException count as fatal. The
        // broadcast-delivery and null-reference messages below do not.
        assertTrue(c.isFatal(new RuntimeException("ANR in main")));
        assertTrue(c.isFatal(new IllegalArgumentException("bad index")));
        assertFalse(c.isFatal(new RuntimeException("can't deliver broadcast")));
        assertFalse(c.isFatal(new NullPointerException("on a null object reference")));
    }
}
