package app.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.GameServer;

/** The app's small helpers: query building for GET and SHA-1. */
public class UtilJobsTest {

    @After
    public void tearDown() {
        GameServer.stop();
    }

    @Test
    public void getJoinsAnExistingQueryAndEncodesValues() throws Exception {
        GameServer.start();
        AtomicReference<String> query = new AtomicReference<>();
        GameServer.route("/util/query", (method, q, body) -> {
            query.set(q);
            return "{}";
        });
        String url = GameServer.baseUrl() + "/util/query";

        HttpRequests.get("test", url + "?x=1", null, new JSONObject().put("y", "2"), 3000, 3000);
        assertEquals("x=1&y=2", query.get());

        HttpRequests.get("test", url, null, new JSONObject().put("q", "a b&c=d#e"), 3000, 3000);
        assertEquals("q=a+b%26c%3Dd%23e", query.get());
    }

    @Test
    public void sha1GivesEachThreadTheHashOfItsOwnText() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            CyclicBarrier start = new CyclicBarrier(2);
            Future<Integer> a = pool.submit(() -> wrongHashes(start, "first text"));
            Future<Integer> b = pool.submit(() -> wrongHashes(start, "second text"));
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
