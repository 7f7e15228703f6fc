/*
 * Sends one POST to the server's date endpoint and hands the response data to the caller's
 * ConfigCallback. The request and its response handler are built on the calling thread. A fresh
 * NetworkClient then runs the request on a ThreadManager worker.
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

public class ConfigFetcher {

    public interface ConfigCallback {
        void onSuccess(JSONObject data);
        void onFailure(JSONObject data);
    }

    private ConfigCallback callback = null;
    private final String modelName = "GetConfigModel";

    public void request(Context context, ConfigCallback callback) {

        // The handler answers this request's own callback, so a later request on the same
        // instance does not take over earlier responses.
        this.callback = callback;

        DefaultNetworkRequest request = new DefaultNetworkRequest(context);
        request.setPriority("Plan_1");
        // ServerConfig.scheme and ServerConfig.host are read each time a request is built, so they
        // must already hold their values before request is called.
        request.setUrl(ServerConfig.scheme + ServerConfig.host + "/suduopen/date");
        request.setMethod("POST");
        Map<String, String> params = new HashMap<>();
        params.put("api_version", "v1");

        // The version pair is sent as a header, not in the body, and no body is set for this POST.
        request.setHeaders(params);
        request.setCallback(new ResponseCallback() {
            @Override
            public void onResponse(ResponseCallback.Response response) throws JSONException {

                // Only a code of 0 counts as success. Every other code goes to onFailure with
                // whatever data the response carries.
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

                NetworkClient client = new NetworkClient();
                client.execute(request);
            }
        };
        // The request and its handler are captured by the runnable, so each call sends its own
        // request object.
        ThreadManager.getInstance().execute(taskRunnable);
    }
}
