/*
 * Receives the outcome of NetworkClient.execute as a Response pairing a numeric code, 0 for server
 * success, with its JSON data.
 */
package app.network;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseCallback {

    /**
     * A JSONException thrown here is caught and dropped by NetworkClient.
     */
    void onResponse(Response response) throws JSONException;

    class Response {
        private int code;
        private JSONObject data;

        public Response(int code, JSONObject data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public JSONObject getData() {
            return data;
        }
    }
}
