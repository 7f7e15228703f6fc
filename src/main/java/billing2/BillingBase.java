/*
 * Shared base for the order and subscription clients: it picks the server host, signs request
 * parameters and fetches tokens with a signed POST. checkSubState decides whether JS can be told
 * about a state change at once, or whether a server query on the thread pool must run first. In
 * both cases JS gets notifySubStateUpdate at the end. Subclasses reuse signParams and the status
 * constants, and registerAsync hands RegisterApi callbacks over on a worker thread.
 */
package billing2;

import com.zaldetec.juggle.common.utils.DeviceInfo;
import com.zaldetec.juggle.common.utils.ThreadPool;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.javascript.JsCallJava;
import org.cocos2dx.javascript.MainApplication;
import org.json.JSONObject;

import billing.SubscriptionCache;

import app.util.HttpRequests;
import app.util.JsonSigner;

/** 订阅相关基础逻辑 */
public class BillingBase {

    protected int code201 = 201;
    protected int code202 = 202;
    protected int code203 = 203;
    protected int code204 = 204;
    protected int code205 = 205;
    protected int code206 = 206;
    protected static String ERROR_CODE_MISSING = "1005"; // 1005，表示缺失 code 字段

    protected static int SUCCESS_CODE = 200;

    public static String BASE_URL = "https://api.example";

    /** Set by JS (JsCallJava.setSubHost); when not empty it replaces BASE_URL in the order URLs. */
    public static String subHost = "";

    /**
     * This is read on every URL build, so a subHost set from JS applies to the next request.
     * subHost must not be null, since isEmpty is called on it.
     */
    protected static String baseUrl() {
        return subHost.isEmpty() ? BASE_URL : subHost;
    }

    private static boolean shouldRefreshState(String from) {
        return "fill_check".equals(from) || "verify_check".equals(from);
    }

    /**
     * Both listener outcomes end in notifySubStateUpdate, so JS re-reads the cached state whether
     * the query succeeded or failed. The query also replaces SubscriptionManager's single listener
     * field.
     */
    private static void refreshSubscriptionState(String from) {
        SubscriptionManager.getInstance().querySubscription(from, new SubscriptionManager.SubscriptionListener() {
            @Override
            public void onState(int status) {
                JsCallJava.notifySubStateUpdate();
            }

            @Override
            public void onError(int errorCode) {
                JsCallJava.notifySubStateUpdate();
            }
        });
    }

    private static void registerCallback(RegisterApi.Callback callback) {
        RegisterApi.getInstance().addCallback(callback);
    }

    /**
     * The server is queried first when the caller is fill_check or verify_check, or when the
     * cached sign state is 1. For example, a call from "home" with state 0 skips the network and
     * notifies JS at once with the cached values.
     */
    public static void checkSubState(String from) {
        boolean isVip = SubscriptionCache.getInstance().isVip();
        int querySubState = SubscriptionCache.getInstance().getQuerySubState();
        new StringBuilder()
                .append(" querySubState vip = ")
                .append(isVip)
                .append("  sign_status = ")
                .append(querySubState)
                .append("   portal = ")
                .append(from);
        if (shouldRefreshState(from) || querySubState == 1) {
            queryOnWorker(from);
            return;
        }
        JsCallJava.notifySubStateUpdate();
    }

    private static void queryOnWorker(String from) {
        ThreadPool.getInstance().execute(() -> refreshSubscriptionState(from));
    }

    /**
     * The callback is added on a pool thread, not on the caller's thread. Callers in this package
     * pass null after a 401 answer.
     */
    public static void registerAsync(RegisterApi.Callback callback) {
        ThreadPool.getInstance().execute(() -> registerCallback(callback));
    }

    /**
     * Signing runs as sortJson, then buildSignString, then sign. The caller must send exactly
     * these params afterwards, because a field added after signing would not be reflected in the
     * signature header.
     */
    protected String signParams(JSONObject params) {
        params.toString();
        JSONObject signedJson = JsonSigner.sortJson(params);
        signedJson.toString();
        return JsonSigner.sign(JsonSigner.buildSignString(signedJson));
    }

    /**
     * Outcome of a token request (RegisterApi's header token, OrderGenerator's order token): the
     * token, "" when none came, and the code and message that tell why.
     */
    protected static class TokenResult {
        String token = "";
        int errCode = -100;
        String errMsg = "response == null";
        int statusCode;
    }

    /**
     * Posts the signed app/device params (plus product_id when not null) to the order server, with
     * the Authorization header when not null, and reads data.token from an answer whose business
     * code is SUCCESS_CODE.
     */
    protected TokenResult postForToken(String name, String url, String productId, String authorization) {
        // The result starts with errCode -100 and "response == null", and the catch replaces only
        // the message. So errCode stays -100 when the failure comes before the response is read.
        // Otherwise it keeps the HTTP status, for example 200 when the body is not valid JSON.
        TokenResult result = new TokenResult();
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", 10);
            params.put("package_name", "com.example.sudoku");
            params.put("version_code", 3270);
            params.put("device_id", DeviceInfo.getAndroidId(MainApplication.appContext));
            params.put("t", System.currentTimeMillis() / 1000);
            params.put("nonce", UUID.randomUUID().toString());
            if (productId != null) {
                params.put("product_id", productId);
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("signature", signParams(params));
            if (authorization != null) {
                headers.put("Authorization", authorization);
            }
            ApiResponse response = HttpRequests.post(name, url, headers,
                    params.toString().getBytes(), 30000, 30000);
            result.statusCode = response.getStatusCode();
            result.errCode = response.getStatusCode();
            result.errMsg = response.getMessage();
            // Examples: HTTP 200 with code 200 and data.token "abc" gives token "abc". HTTP 200
            // with code 401 gives errCode 401 and token "". HTTP 500 gives errCode 500 and the
            // response message.
            if (response.getStatusCode() == 200) {
                JSONObject json = new JSONObject(response.getContent());
                result.errCode = json.optInt("code", -1);
                result.errMsg = json.optString("message", "");
                JSONObject data = json.optJSONObject("data");
                if (result.errCode == SUCCESS_CODE && data != null) {
                    result.token = data.optString("token", "");
                }
            }
        } catch (Exception e) {
            result.errMsg = String.valueOf(e);
        }
        return result;
    }
}
