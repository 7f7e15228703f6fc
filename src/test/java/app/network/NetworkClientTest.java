/*
 * Sends DefaultNetworkRequest objects through NetworkClient to GameServer routes and checks the
 * response code each request reports. The execute helper builds one request, runs it and returns
 * the code its callback stored. It therefore relies on the callback having run before
 * NetworkClient.execute returns: otherwise code.get() is null and unboxing it into int throws
 * NullPointerException. Each test starts GameServer and registers its route itself, and tearDown
 * stops it after every test.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.ads.PayloadCodec;
import standin.server.GameServer;

/** NetworkClient against routes of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkClientTest {

    @After
    public void tearDown() {
        GameServer.stop();
    }

    private static int execute(String path, String method, String priority) {
        // Captured locals must be effectively final, so the callback lambda writes into an
        // AtomicReference.
        AtomicReference<Integer> code = new AtomicReference<>();
        DefaultNetworkRequest request = new DefaultNetworkRequest(RuntimeEnvironment.getApplication());
        request.setUrl(GameServer.baseUrl() + path).setMethod(method).setPriority(priority)
                .setCallback(response -> code.set(response.getCode()));
        new NetworkClient().execute(request);
        return code.get();
    }

    @Test
    public void serverStatusZeroIsNotReportedAsSuccess() throws Exception {
        GameServer.start();
        // The route answers a body whose status is 0. The assertion only needs the reported code
        // to differ from 0, so any non-zero code passes.
        GameServer.route("/net/status0", (method, q, body) -> "{\"status\":0}");
        assertNotEquals(0, execute("/net/status0", "POST", "Normal"));
    }

    @Test
    public void encodedGetCarriesTheEncodedHeadersAsParams() throws Exception {
        GameServer.start();
        AtomicReference<String> query = new AtomicReference<>();
        GameServer.route("/net/plan", (method, q, body) -> {
            query.set(q);
            // The route answers a PayloadCodec-encoded map with status 1, and the client must
            // report code 0 for it.
            return PayloadCodec.encodeParams(Collections.singletonMap("status", 1));
        });
        assertEquals(0, execute("/net/plan", "GET", "Plan_1"));
        // The query has the form params=<url-encoded payload>. The prefix is cut off and the rest
        // is URL-decoded, then PayloadCodec turns it back into the JSON of headers the client
        // sent.
        String payload = URLDecoder.decode(query.get().substring("params=".length()), "UTF-8");
        JSONObject sent = new JSONObject(PayloadCodec.decodeString(payload.getBytes()));
        assertEquals("android", sent.getString("systemPlatform"));
    }
}
