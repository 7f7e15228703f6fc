// Stand-in for the app config route of the API server (app.ads.ConfigFetcher's
// scheme + host + "/suduopen/date"): answers the "data" object of app_config.json beside this file
// (the DataTester switch "is_open_datatester") plus the server's clock in seconds ("server_time"),
// encoded with the app's own app.ads.PayloadCodec as the client expects.
package standin.server;

import org.json.JSONObject;

public final class ConfigRoutes {
    /** When set (by a test), answered as "data" instead of app_config.json (server_time is added). */
    public static volatile String configOverride;

    private ConfigRoutes() {
    }

    static void register() {
        // GameServer.startForApp sets ServerConfig.host to "cfg".
        GameServer.route("/cfg/suduopen/date", (method, query, body) -> {
            JSONObject data = new JSONObject(configOverride != null ? configOverride : GameServer.dataFile("app_config.json"));
            data.put("server_time", System.currentTimeMillis() / 1000L);
            JSONObject answer = new JSONObject();
            answer.put("status", 1);
            answer.put("data", data);
            return PlanRoutes.encode(answer);
        });
    }
}
