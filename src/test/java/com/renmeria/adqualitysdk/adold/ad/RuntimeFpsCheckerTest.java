/*
 * Checks under Robolectric that one FPS request from the application context delivers exactly one
 * positive sample and leaves no live thread named Vsync. The test alternates between advancing the
 * paused main looper and short real sleeps until both conditions hold or a bound is reached.
 */
package com.renmeria.adqualitysdk.adold.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RuntimeFpsCheckerTest {

    /**
     * Counts live threads named exactly Vsync across the whole JVM, so a thread left over from any
     * earlier test counts too.
     */
    private static long vsyncThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> "Vsync".equals(t.getName()) && t.isAlive()).count();
    }

    /** Job: the context-based FPS request gives one sample and leaves no thread behind. */
    @Test
    public void fpsRequestReportsAndEndsItsThread() throws Exception {
        // A copy-on-write list lets the callback add a sample from any thread while the loop below
        // reads the list.
        List<Double> samples = new CopyOnWriteArrayList<>();
        RuntimeFpsChecker.getInstance().getFpsAfter3s(RuntimeEnvironment.getApplication(), samples::add);
        // Bounded at 200 rounds of 100 ms of looper time plus 10 ms of real sleep, so a sample
        // that never arrives fails the assertions instead of hanging. The loop also keeps running
        // after the sample arrives, until the thread is gone.
        for (int i = 0; i < 200 && (samples.isEmpty() || vsyncThreads() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(1, samples.size());
        assertTrue(samples.get(0) > 0);
        assertEquals(0, vsyncThreads());
    }
}
