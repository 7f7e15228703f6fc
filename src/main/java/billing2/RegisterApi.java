package billing2;

import android.text.TextUtils;

import com.zaldetec.juggle.common.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.javascript.MainApplication;
import org.json.JSONObject;

import billing.PayEventReporter;
import billing.SubscriptionCache;

import app.util.HttpRequests;

/**
 * Gets the order server's header token (the Bearer token of every other order call) and keeps it
 * in SubscriptionCache. Runs on the caller's thread (BillingBase.registerAsync calls it on a pool
 * thread). While one registration is in flight, later callbacks wait for its result.
 */
public class RegisterApi extends BillingBase {
    private static final RegisterApi instance = new RegisterApi();

    private final List<Callback> waiting = new ArrayList<>();
    private boolean registering = false;

    public static RegisterApi getInstance() {
        return instance;
    }

    private static String registerUrl() {
        return baseUrl() + "/user/register?app_id=10&version_code=3270";
    }

    /**
     * callback may be null (the 401 paths only want a new token).
     */
    public void addCallback(Callback callback) {
        synchronized (waiting) {
            if (callback != null) {
                waiting.add(callback);
            }
            if (registering) {
                return;
            }
            registering = true;
        }
        PayEventReporter.reportGetHeaderToken();
        String token = "";
        int errCode = -100;
        String errMsg = "response == null";
        try {
            JSONObject params = buildParams();
            Map<String, String> headers = new HashMap<>();
            headers.put("signature", signParams(params));
            ApiResponse response = HttpRequests.post("register", registerUrl(), headers,
                    params.toString().getBytes(), 30000, 30000);
            errCode = response.getStatusCode();
            errMsg = response.getMessage();
            if (response.getStatusCode() == 200) {
                JSONObject json = new JSONObject(response.getContent());
                errCode = json.optInt("code", -1);
                errMsg = json.optString("message", "");
                JSONObject data = json.optJSONObject("data");
                if (errCode == SUCCESS_CODE && data != null) {
                    token = data.optString("token", "");
                }
            }
        } catch (Exception e) {
            errMsg = String.valueOf(e);
        }
        List<Callback> done;
        synchronized (waiting) {
            done = new ArrayList<>(waiting);
            waiting.clear();
            registering = false;
        }
        if (!TextUtils.isEmpty(token)) {
            SubscriptionCache.getInstance().setHeaderToken(token);
            PayEventReporter.reportGetHeaderTokenSuccess(token);
            for (Callback cb : done) {
                cb.onSuccess();
            }
        } else {
            PayEventReporter.reportGetHeaderTokenFail(errCode, errMsg);
            for (Callback cb : done) {
                cb.failed();
            }
        }
    }

    private JSONObject buildParams() throws Exception {
        JSONObject json = new JSONObject();
        json.put("app_id", 10);
        json.put("package_name", "com.example.sudoku");
        json.put("version_code", 3270);
        json.put("device_id", DeviceInfo.getAndroidId(MainApplication.appContext));
        json.put("t", System.currentTimeMillis() / 1000);
        json.put("nonce", UUID.randomUUID().toString());
        return json;
    }

    /**
     * Result of a registration.
     */
    public interface Callback {
        void onSuccess();

        void failed();
    }
}
