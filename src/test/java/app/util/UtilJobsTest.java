/*
 * Checks that Sha1Hasher.sha1 gives the right digest when two threads call it at once, comparing
 * every result with one computed by a fresh MessageDigest.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The app's small helpers: SHA-1. */
public class UtilJobsTest {

    @Test
    public void sha1GivesEachThreadTheHashOfItsOwnText() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            // Each task first computes its expected digest and then waits here, so the two
            // 50000-call loops start together and overlap.
            CyclicBarrier start = new CyclicBarrier(2);
            Future<Integer> a = pool.submit(() -> wrongHashes(start, "first text"));
            Future<Integer> b = pool.submit(() -> wrongHashes(start, "second text"));
            // Both counts must be zero. Future.get rethrows anything a task threw, wrapped in
            // ExecutionException.
            assertEquals(0, a.get() + b.get());
        } finally {
            pool.shutdown();
        }
    }

    private static int wrongHashes(CyclicBarrier start, String text) throws Exception {
        byte[] expected = MessageDigest.getInstance("SHA-1").digest(text.getBytes());
        int wrong = 0;
        start.await();
        for (int i = 0; i < 50000; i++) {
            try {
                if (!Arrays.equals(expected, Sha1Hasher.sha1(text))) {
                    wrong++;
                }
            } catch (RuntimeException e) {
                wrong++;
            }
        }
        return wrong;
    }
}
