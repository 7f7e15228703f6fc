/*
 * Holds one process-wide session number in a mutable static field and writes it into a given
 * JSONObject under the key s_sessionid.
 */
package com.zaldetec.juggle.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionInfo {

    public static int sessionId = 0;

    public static void attachSessionId(JSONObject params) {
        if (params == null) {
            params = new JSONObject();
        }

        try {
            params.put("s_sessionid", sessionId);
        } catch (JSONException ignored) {
        }
    }
}
