/*
 * Posts a CSR query built from this instance's public fields and reports the result through a
 * CsrCallback. Callers set bundleId, group, disposeId and count before calling request. Those four
 * are copied into the body map at call time, so changing the fields afterwards does not alter a
 * request already started. The network call runs on a ThreadManager worker. The static host is
 * overwritten by each request, so it holds the host of the most recent one from any instance.
 */
package app.ads;

import android.content.Context;

import app.network.DefaultNetworkRequest;
import app.network.NetworkClient;
import app.network.ResponseCallback;
import app.network.ServerConfig;
import com.zaldetec.juggle.common.utils.ThreadManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CsrFetcher {

    public interface CsrCallback {
        void onSuccess(JSONObject data);
        void onFailure(JSONObject data);
    }

    public String label = "";
    public String channel = "";
    public String type = "normal";
    public String source = "";
    public String bundleId = "";
    public String group = "";
    public String disposeId = "";
    /**
     * This is the default number of items asked for. It is autoboxed and sent as an Integer under
     * the key count.
     */
    public int count = 10;
    private CsrCallback callback = null;

    public String extra = "";
    public String tag = "";
    public static String host = "";
    private final String modelName = "GetCSRModel";

    public void request(Context context, CsrCallback callback) {

        // The response handler answers this request's own callback, so a second request on the
        // same instance does not take over earlier in-flight responses.
        this.callback = callback;

        DefaultNetworkRequest request = new DefaultNetworkRequest(context);
        request.setPriority("PROTO_JSON");
        request.setUrl(ServerConfig.scheme + "csr-api.example/scheme2");
        // The field is static, so every instance shares it and the last request from any instance
        // sets it.
        host = "csr-api.example";
        request.setMethod("POST");
        Map<String, Object> params = new HashMap<>();

        try {
            params.put("bundle_id", bundleId);
            params.put("group", group);
            params.put("dispose_id", disposeId);
            params.put("count", count);
        } catch (Exception e) {}

        // The parameters travel in the body as a map, and no headers are set on this request.
        request.setBody(params);
        request.setCallback(new ResponseCallback() {
            @Override
            public void onResponse(ResponseCallback.Response response) throws JSONException {

                // A code of 0 is success. Every other code reaches onFailure, along with the
                // response data.
                if (response.getCode() == 0) {
                    callback.onSuccess(response.getData());
                } else {
                    callback.onFailure(response.getData());
                }
            }
        });

        Runnable taskRunnable = new Runnable() {
            @Override
            public void run() {

                new NetworkClient().execute(request);
            }
        };
        ThreadManager.getInstance().execute(taskRunnable);
    }
}
