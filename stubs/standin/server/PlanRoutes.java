// Stand-in for the ad plan server (app.ads.PlanCsrFetcher's "plan-api.example/configs"): answers
// the plan config from plan_config.json beside this file, which a user may edit (ad_platform,
// abtest, unit ids, keywords, is_eea ...; the file is the response's "data" object). Request and
// response are encoded with the app's own app.ads.PayloadCodec, as the client expects.
package standin.server;

import app.ads.PayloadCodec;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PlanRoutes {
    /** The decoded parameters of the last plan request (null before the first). */
    public static volatile JSONObject lastRequest;
    /** When set (by a test), answered instead of plan_config.json. */
    public static volatile String configOverride;

    private PlanRoutes() {
    }

    static void register() {
        GameServer.route("/plan-api.example/configs", (method, query, body) -> {
            String form = new String(body, StandardCharsets.UTF_8);
            // The client posts "params=<payload>" without URL-encoding; the payload keeps its raw + / =.
            String payload = form.startsWith("params=") ? form.substring("params=".length()) : form;
            lastRequest = new JSONObject(PayloadCodec.decodeString(payload.getBytes(StandardCharsets.UTF_8)));
            JSONObject answer = new JSONObject();
            answer.put("status", 1);
            answer.put("data", new JSONObject(configOverride != null ? configOverride : GameServer.dataFile("plan_config.json")));
            return encode(answer);
        });
    }

    /** The app's codec takes a map: the answer's top-level members are handed over as one. */
    static String encode(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, json.opt(key));
        }
        return PayloadCodec.encodeParams(map);
    }
}
