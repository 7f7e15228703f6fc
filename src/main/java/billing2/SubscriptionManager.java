/*
 * Asks the server's subscription endpoint for the current state with a signed GET and stores the
 * answer in SubscriptionCache. querySubscription reads the header token from the cache; without
 * one it registers through RegisterApi and reruns itself on the thread pool. With a token it signs
 * fresh base params, sends them with up to three attempts, and checks the HTTP status and the
 * business code. On success parseSubscriptionData writes expiry, sign status, renewal count and
 * VIP into the cache. Failures reach the listener as onState(-1), and the singleton keeps one
 * listener field that each call replaces.
 */
package billing2;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zaldetec.juggle.common.utils.ThreadPool;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import billing.PayEventReporter;
import billing.SubscriptionCache;

import app.util.HttpRequests;

/**
 * 查询订阅状态管理类 <br>
 * 负责调用后端查询接口, 返回订阅状态数据
 */
public class SubscriptionManager extends BillingBase {
    /**
     * The URL is rebuilt per call, so a subHost set from JS takes effect.
     */
    private static String subscriptionUrl() {
        return baseUrl() + "/user/subscription";
    }
    /**
     * Holds the last non-empty top-level req_id seen in a successful answer.
     */
    private String requestId = "";
    /** 单例实例 */
    private static volatile SubscriptionManager instance;
    /**
     * Each querySubscription call replaces this field and dispatchState reads it, so a failure
     * goes to whichever listener was set last.
     */
    SubscriptionListener listener;

    /**
     * Every failure path in this class sends status -1 through here.
     */
    private void dispatchState(int subscriptionStatus) {
        if (listener != null) {
            listener.onState(subscriptionStatus);
        }
    }

    private SubscriptionManager() {
    }

    /**
     * Uses double-checked locking; the volatile field makes the constructed instance visible to
     * threads that skip the lock.
     */
    public static SubscriptionManager getInstance() {
        if (instance == null) {
            synchronized (SubscriptionManager.class) {
                if (instance == null) {
                    instance = new SubscriptionManager();
                }
            }
        }
        return instance;
    }


    /**
     * Makes at most three attempts and retries only on IOException, after a random pause of 0 to
     * 1999 ms. Other exceptions go to the caller, and three IOExceptions return null.
     */
    private ApiResponse getWithRetry(String host, JSONObject requestParams, String signatureBase64, String accessToken) {
        int retry = 0;
        ApiResponse response = null;
        while (retry < 3) {
            try {
                Map<String, String> headersMap = new HashMap<>();
                if (retry == 0) {
                    headersMap.put("signature", signatureBase64);
                    headersMap.put("Authorization", "Bearer " + accessToken);
                    new StringBuilder().append(" 1 signature = ").append(signatureBase64).append("  Authorization = ").append(accessToken);
                    response = HttpRequests.get("query_sub",
                            host,
                            headersMap,
                            requestParams,
                            30000, 30000);
                } else {
                    Pair<JSONObject, String> jsonSigned = this.buildSignedParams();
                    if (jsonSigned != null) {
                        headersMap.put("signature", jsonSigned.second);
                        headersMap.put("Authorization", "Bearer " + accessToken);
                        new StringBuilder().append("2 signature = ").append(signatureBase64).append("  Authorization = ").append(accessToken);
                        response = HttpRequests.get("query_sub",
                                host,
                                headersMap,
                                requestParams,
                                30000, 30000);
                    }
                }
                return response;
            } catch (IOException ex) {
                retry++;
                StringBuilder errorString = new StringBuilder()
                        .append("doRetryGet")
                        .append("(): URL: ")
                        .append(host)
                        .append(", ")
                        .append(
                                "Retry count:").append(retry).append(" and exception:")
                        .append(ex.toString());

                try {
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(2000));
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /** 解析数据 */
    @SuppressLint("SimpleDateFormat")
    private int parseSubscriptionData(JSONObject jsonObject, SubscriptionListener listener) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            long expireInSeconds = data.optLong("expire_in_seconds", 0);
            SubscriptionCache.getInstance().setExpireInSeconds(expireInSeconds);
            long expireTime = data.optLong("expire_time", 0); //订阅过期时间，单位：秒
            long currentTime = System.currentTimeMillis();
            SubscriptionCache.getInstance().setExpireTime(expireTime);
            int sign_status = data.optInt("sign_status", -1);
            int latestRenewalCount = data.optInt("latest_renewal_count", -1);
            int trialStatus = data.optInt("trial_status", -1);
            String reqId = jsonObject.optString("req_id", "");
            if (!TextUtils.isEmpty(reqId)) {
                this.requestId = reqId;
            }
            SubscriptionCache.getInstance().setQuerySubState(sign_status);

            // 如果到期时间 >0  证明确实是会员状态
            SubscriptionCache.getInstance().setVip(expireInSeconds > 0);

            // The success event carries the sign status, so -1 is reported when the field is
            // missing.
            PayEventReporter.reportQuerySubscriptionSuccess(sign_status);
            SubscriptionCache.getInstance().setLatestRenewalCount(latestRenewalCount);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            StringBuilder stringBuilder = new StringBuilder()
                    .append("\n current_time = ")
                    .append(currentTime)
                    .append("    ")
                    .append(dateFormat.format(new Date(currentTime)));
            stringBuilder.append("\n expire_time = ")
                    .append(expireTime * 1000L)
                    .append("    ")
                    .append(dateFormat.format(new Date(expireTime * 1000L)));
            stringBuilder.append("\n sign_status = ").append(sign_status);
            stringBuilder.append("\n latest_renewal_count = ").append(latestRenewalCount);
            stringBuilder.append("\n trial_status = ").append(trialStatus);
            return sign_status;
        }
        return -1;
    }


    /**
     * Synchronized on the manager instance. Values go in as strings, for example t as decimal
     * seconds text and app_id as "10", whereas postForToken and buildOrderParams put numbers.
     * These are the parameters that are signed and sent with the query.
     */
    protected synchronized JSONObject buildBaseParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", "10");
            jsonObject.put("t", System.currentTimeMillis() / 1000L + "");
            jsonObject.put("nonce", UUID.randomUUID().toString());
            jsonObject.put("version_code", "3270");

        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }

        return jsonObject;
    }



    /**
     * Returns the params object itself together with its signature. If building throws, the pair
     * holds an empty object and ""; if only signing throws, it holds the built params and "".
     */
    protected Pair<JSONObject, String> buildSignedParams() {

        JSONObject jsonObject = new JSONObject();
        String signatureStrBase64 = "";
        try {
            jsonObject = buildBaseParams();
            signatureStrBase64 = signParams(jsonObject);
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("error = ").append(e);
        }

        StringBuilder stringBuilder = new StringBuilder();
        String jsonObject1Str = jsonObject.toString();
        if (stringBuilder.append("\n  requestParams = ").append(jsonObject1Str) != null)
            ;
        return new Pair<>(jsonObject, signatureStrBase64);
    }




    /**
     * 查询订阅状态
     *
     * @param portal String 调用该方法的来源
     */
    public JSONObject querySubscription(String portal, SubscriptionListener listener) {
        this.listener = listener;
        StringBuilder stringBuilder = new StringBuilder();
        String accessToken = SubscriptionCache.getInstance().getHeaderToken2("query_sub_state");

        // With no header token, registration runs on the pool and onSuccess reruns the query with
        // the same portal and listener, while this call returns null at once. A failed
        // registration reports -1.
        if (TextUtils.isEmpty(accessToken)) {
            registerAsync(new RegisterApi.Callback() {
                @Override
                public void onSuccess() {
                    ThreadPool.getInstance().execute(() -> querySubscription(portal, listener));
                }

                @Override
                public void failed() {
                    dispatchState(-1);
                }
            });
            return null;
        }
        long startTime = SystemClock.elapsedRealtime();

        Pair<JSONObject, String> jsonSigned = this.buildSignedParams();
        String requestParams = jsonSigned.first.toString();

        if (TextUtils.isEmpty(requestParams)) {
            dispatchState(-1);
            return null;
        }
        // The start event goes out after signing and before the first attempt.
        PayEventReporter.reportQuerySubscription();

        ApiResponse response = getWithRetry(subscriptionUrl(), jsonSigned.first, jsonSigned.second, accessToken);
        if (stringBuilder.append("\n response = ").append(response).append("   portal = ").append(portal) != null)
            ;
        // Null means all three attempts hit an IOException; it is reported as -100.
        if (response == null) {
            if (stringBuilder.append("#request getUrlResponse failed portal =").append(portal) != null)
                ;
            PayEventReporter.reportQuerySubscriptionFail(-100, "response==null");
            dispatchState(-1);
            return null;
        }
        long endTime = SystemClock.elapsedRealtime();

        if (stringBuilder.append(" duration = ").append(endTime - startTime).append("   portal = ").append(portal) != null)
            ;
        if (response.getStatusCode() != 200) {
            if (stringBuilder.append(" status code = ").append(response.getStatusCode()).append("   portal = ").append(portal) != null)
                ;
            // A 401 starts a registration with no callback. This query still fails with -1, and
            // the cached VIP flag is left as it was.
            if (response.getStatusCode() == 401) {
                registerAsync(null);
            }
            PayEventReporter.reportQuerySubscriptionFail(response.getStatusCode(), response.getMessage());
            dispatchState(-1);
            return null;
        }

        String jsonContent = response.getContent();
        if (TextUtils.isEmpty(jsonContent)) {
            PayEventReporter.reportQuerySubscriptionFail(response.getStatusCode(), "response.getContent()==null");
            dispatchState(-1);
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonContent);

            // A missing code throws ERROR_CODE_MISSING, which the catch below turns into -1
            // without a fail event.
            if (!jsonObject.has("code")) {
                throw new Exception(ERROR_CODE_MISSING);
            } else {
                int businessCode = jsonObject.optInt("code");
                String businessMsg = jsonObject.optString("message", "");
                if (stringBuilder.append("businessCode = ").append(businessCode).append("   businessMsg = ").append(businessMsg).append("   portal = ").append(portal) != null)
                    ;
                if (businessCode == SUCCESS_CODE) {
                    if (stringBuilder.append("success and result = ").append(businessCode).append("   portal = ").append(portal) != null)
                        ;
                    // parseSubscriptionData has already updated the cache before the listener is
                    // called.
                    int status = parseSubscriptionData(jsonObject, listener);
                    if (listener != null) {
                        listener.onError(status);
                    }
                    return jsonObject;
                } else {
                    // Only a non-success business code clears the VIP flag; HTTP, network and
                    // parse failures keep the cached value.
                    SubscriptionCache.getInstance().setVip(false);
                    PayEventReporter.reportQuerySubscriptionFail(businessCode, businessMsg);
                    dispatchState(-1);
                    return null;
                }
            }
        } catch (Exception e) {
            // Parse errors, the missing-code exception and exceptions from parseSubscriptionData
            // all end as -1, with no fail event.
            stringBuilder.append("e = ").append(e);
            dispatchState(-1);
            return null;
        }

    }




    /**
     * onState receives -1 for each failure path in querySubscription.
     */
    public interface SubscriptionListener {
        void onState(int status);

        void onError(int errorCode);
    }

}
