/*
 * Checks one purchase with the server's order verify endpoint and turns the answer into cached
 * subscription state. verifyOrder needs a header token from SubscriptionCache; without one it asks
 * RegisterApi to register and reruns itself on the thread pool once that succeeds. Otherwise it
 * builds and signs the order body and posts it with up to three attempts. It fails on a null
 * response, a non-200 status, empty content, a missing code or a non-success code. On success
 * handleVerifyResponse writes expiry, VIP and sign state into SubscriptionCache, records the order
 * and calls the listener. The singleton keeps one listener field, which every verifyOrder call
 * overwrites and notifyFailed reads.
 */
package billing2;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zaldetec.juggle.common.utils.DeviceInfo;
import com.zaldetec.juggle.common.utils.ThreadPool;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.cocos2dx.javascript.MainApplication;
import org.json.JSONException;
import org.json.JSONObject;

import billing.BillingManager2;
import billing.PayEventReporter;
import billing.PurchaseDecorate;
import billing.SubscriptionCache;

import app.util.HttpRequests;
import app.util.PurchaseUtils;

/**
 * 订单校验管理类 <br>
 * 负责调用后端订单校验接口, 更新订阅状态数据
 */
public class OrderVerifier extends BillingBase {
    /**
     * The URL is rebuilt on each call, so a subHost set later takes effect.
     */
    private static String orderVerifyUrl() {
        return baseUrl() + "/order/verify?app_id=10";
    }
    /**
     * Holds the last non-empty top-level req_id from a verify answer; an answer without one keeps
     * the previous value.
     */
    private String requestId = "";
    /**
     * Holds expire_time, in seconds, from the last answer that had a data object.
     */
    private long expireTime;
    /** 单例实例 */
    private static volatile OrderVerifier instance;

    /**
     * Each verifyOrder call replaces this field. notifyFailed and the registration failure path
     * read it, while onVerified goes to the listener passed down to handleVerifyResponse.
     */
    VerifyListener listener;

    private OrderVerifier() {
    }

    private void notifyFailed() {
        if (listener != null) {
            listener.failed();
        }
    }

    /**
     * Uses double-checked locking; the volatile field makes the constructed instance visible to
     * threads that skip the lock.
     */
    public static OrderVerifier getInstance() {
        if (instance == null) {
            synchronized (OrderVerifier.class) {
                if (instance == null) {
                    instance = new OrderVerifier();
                }
            }
        }
        return instance;
    }


    /**
     * Makes at most three attempts and retries only on IOException, after a random pause of 0 to
     * 1999 ms; any other exception propagates out. The first attempt sends the prepared body and
     * signature. Later attempts build and sign a fresh body, so t and nonce are new. Three
     * IOExceptions return null, while fail then ok returns the second answer.
     */
    private ApiResponse postWithRetry(PurchaseDecorate purchaseDecorate, String host, String requestParams, String signatureBase64, String accessToken) {
        int retry = 0;
        ApiResponse response = null;
        while (retry < 3) {
            try {
                Map<String, String> headersMap = new HashMap<>();
                if (retry == 0) {
                    headersMap.put("signature", signatureBase64);
                    headersMap.put("Authorization", "Bearer " + accessToken);
                    new StringBuilder().append(" 1 signature = ").append(signatureBase64).append("  Authorization = ").append(accessToken);
                    response = HttpRequests.post("order_generate",host,
                            headersMap, requestParams.getBytes(),
                            30000, 30000);
                } else {
                    Pair<String, String> jsonSigned = this.buildSignedBody(purchaseDecorate);
                    // If the rebuilt body is empty, nothing is sent and response is still null
                    // from the failed attempt, so the method returns null here.
                    if (jsonSigned != null && !TextUtils.isEmpty(jsonSigned.first)) {
                        headersMap.put("signature", jsonSigned.second);
                        headersMap.put("Authorization", "Bearer " + accessToken);
                        new StringBuilder().append("2 signature = ").append(signatureBase64).append("  Authorization = ").append(accessToken);
                        response = HttpRequests.post("order_generate",host,
                                headersMap, jsonSigned.first.getBytes(),
                                30000, 30000);
                    }
                }
                return response;
            } catch (IOException ex) {
                retry++;
                StringBuilder errorString = new StringBuilder()
                        .append("doRetryPost")
                        .append("(): URL: ")
                        .append(host)
                        .append(", ")
                        .append(
                                "Retry count:").append(retry).append(" and exception:")
                        .append(ex.toString());
                try {
                    // A new Random seeded from the clock picks the pause. An interrupt during the
                    // sleep is swallowed and the next attempt follows.
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(2000));
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * Picks the fill-order or verify-order failure event from fill.
     */
    private static void reportEvent(PurchaseDecorate purchaseDecorate, int statusCode, String message, String from) {
        if (purchaseDecorate.fill) {
            PayEventReporter.reportFillOrderFail(purchaseDecorate.productId, purchaseDecorate.orderId, statusCode, message, from);
        } else {
            PayEventReporter.reportVerifyOrderFail(purchaseDecorate.productId, purchaseDecorate.orderId, statusCode, message, from);
        }
    }

    /**
     * Adds the order id at most once, then writes the list back through setNotNeedFillOrders. The
     * cache therefore holds the change whether or not the getter hands out its own list.
     */
    private static void recordPendingOrder(PurchaseDecorate purchaseDecorate, String from) {
        new StringBuilder()
                .append("notFillAfter portal = ")
                .append(from);
        List<String> notNeedFillOrders = SubscriptionCache.getInstance().getNotNeedFillOrders();
        if (!notNeedFillOrders.contains(purchaseDecorate.orderId)) {
            notNeedFillOrders.add(purchaseDecorate.orderId);
        }
        SubscriptionCache.getInstance().setNotNeedFillOrders(notNeedFillOrders);
    }

    /**
     * Parses an answer whose code was already checked as SUCCESS_CODE. Without a data object the
     * call just fails. With data, VIP means expire_in_seconds above 0. The cache gets VIP, expiry,
     * renewal count and sign status before any branch runs, so a non-VIP answer still overwrites
     * them.
     */
    @SuppressLint("SimpleDateFormat")
    private void handleVerifyResponse(PurchaseDecorate purchaseDecorate,
                                      JSONObject jsonObject,
                                      VerifyListener listener,
                                      ApiResponse response) {
        JSONObject data = jsonObject.optJSONObject("data");
        int businessCode = jsonObject.optInt("code", -1);
        new StringBuilder()
                .append("\n businessCode = ")
                .append(businessCode);
        if (data != null) {
            long expireInSeconds = data.optLong("expire_in_seconds", 0);
            long expireTime = data.optLong("expire_time", 0);
            long currentTime = System.currentTimeMillis();
            int latestRenewalCount = data.optInt("latest_renewal_count", -1);
            int trialStatus = data.optInt("trial_status", -1);
            String reqId = jsonObject.optString("req_id", "");
            int signStatus = data.optInt("sign_status", -1);
            boolean isVip = (expireInSeconds > 0);

            this.expireTime = expireTime;
            SubscriptionCache.getInstance().setVip(isVip);
            SubscriptionCache.getInstance().setExpireTime(expireTime);
            SubscriptionCache.getInstance().setExpireInSeconds(expireInSeconds);
            SubscriptionCache.getInstance().setLatestRenewalCount(latestRenewalCount);
            SubscriptionCache.getInstance().setQuerySubState(signStatus);
            // For example, expire_in_seconds 3600 makes the order VIP. Its original JSON is stored
            // as server-checked, it is removed from the local pay-success orders, and it joins the
            // verified order ids once.
            if (isVip) {
                SubscriptionCache.getInstance().setServerCheckSucc(purchaseDecorate.originJson);
                SubscriptionCache.getInstance().removeLocalPaySuccOrder(purchaseDecorate.orderId);
                String productId = purchaseDecorate.productId;
                // If hasFreeTrial reports true for the product's details, the product id is added
                // once to the before-trial SKU list.
                if (PurchaseUtils.hasFreeTrial(BillingManager2.getInstance().getProductDetails(productId))) {
                    List<String> beforeSubTrailSkus = SubscriptionCache.getInstance().getBeforeSubTrailSkus();
                    if (!beforeSubTrailSkus.contains(productId)) {
                        beforeSubTrailSkus.add(productId);
                    }
                    SubscriptionCache.getInstance().setBeforeSubTrailSkus(beforeSubTrailSkus);
                }
                String orderId = purchaseDecorate.orderId;
                List<String> alreadyVerifyOrderIds = SubscriptionCache.getInstance().getAlreadyVerifyOrderIds();
                if (!alreadyVerifyOrderIds.contains(orderId)) {
                    alreadyVerifyOrderIds.add(orderId);
                }
                SubscriptionCache.getInstance().setAlreadyVerifyOrderIds(alreadyVerifyOrderIds);
                // This uses the listener passed in, which verifyOrder supplies from its own
                // argument, not the shared field that notifyFailed reads.
                if (listener != null) {
                    listener.onVerified();
                }
                if (purchaseDecorate.fill) {
                    PayEventReporter.reportFillOrderSuccess(purchaseDecorate.productId, purchaseDecorate.orderId);
                } else {
                    PayEventReporter.reportVerifyOrderSuccess(purchaseDecorate.productId, purchaseDecorate.orderId);
                }
            } else {
                // For example, expire_in_seconds 0, expire_time 0 and sign_status 0 land here.
                // checkSubState with "verify_check" always queues a fresh subscription query on
                // the pool before the listener fails.
                if (expireInSeconds == 0 && expireTime == 0 && signStatus == 0) {
                    BillingBase.checkSubState("verify_check");
                    notifyFailed();
                } else if (signStatus == 0 || signStatus == 3) {
                    recordPendingOrder(purchaseDecorate, "state");
                    reportEvent(purchaseDecorate, response.getStatusCode(), response.getMessage(), "" + signStatus);
                    notifyFailed();
                }
            }
            if (!TextUtils.isEmpty(reqId)) {
                this.requestId = reqId;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            new StringBuilder()
                    .append("\n current_time = ")
                    .append(currentTime)
                    .append("    ")
                    .append(dateFormat.format(new Date(currentTime)));
            new StringBuilder()
                    .append("\n expire_time = ")
                    .append(expireTime * 1000L)
                    .append("    ")
                    .append(dateFormat.format(new Date(expireTime * 1000L)));
            new StringBuilder()
                    .append("\n expire_time_seconds = ")
                    .append(expireInSeconds * 1000L)
                    .append("    ")
                    .append(dateFormat.format(new Date(expireInSeconds * 1000L)));
            new StringBuilder().append("\n sign_status = ").append(signStatus);
            new StringBuilder().append("\n latest_renewal_count = ").append(latestRenewalCount);
            new StringBuilder().append("\n trial_status = ").append(trialStatus);
            return;
        }

        // This point is reached only when the answer has no data object.
        notifyFailed();
    }

    /**
     * Returns the parsed answer only when the business code is SUCCESS_CODE and
     * handleVerifyResponse completes, even if the answer was not VIP. Every other path returns
     * null and reports through the listener. The method blocks the calling thread for the network
     * calls and the retry pauses.
     */
    public JSONObject verifyOrder(PurchaseDecorate purchaseDecorate, VerifyListener listener) {
        this.listener = listener;

        String accessToken = SubscriptionCache.getInstance().getHeaderToken2("verify_order");
        if (TextUtils.isEmpty(accessToken)) {
        // With no header token, registration runs on the pool and onSuccess reruns the whole
        // verification with the same purchase and listener. This call returns null at once, so the
        // real result reaches only the listener.
        registerAsync(new RegisterApi.Callback() {
    @Override
    public void onSuccess() {
        ThreadPool.getInstance().execute(() -> verifyOrder(purchaseDecorate, listener));
    }

    @Override
    public void failed() {
        // Uses the listener field, which a later verifyOrder call may have replaced. onSuccess
        // instead reruns with the listener this call received.
        if (OrderVerifier.this.listener != null) {
            OrderVerifier.this.listener.failed();
        }
    }
});
            return null;
        }
        long startTime = SystemClock.elapsedRealtime();

        // Body and signature come from one build, so the signature matches the exact string that
        // is posted.
        Pair<String, String> jsonSigned = this.buildSignedBody(purchaseDecorate);
        String strJson = jsonSigned.first;

        if (TextUtils.isEmpty(strJson)) {
            notifyFailed();
            return null;
        }

        // orderVerifyUrl() already has a query string, so the version is appended with "&".
        String host = orderVerifyUrl() + "&version_code=3270";

        int businessCode = -1;

        // The start event is sent before the network call. fill chooses between the fill-order and
        // verify-order event families, here and in the later success and failure reports.
        if (purchaseDecorate.fill) {
            PayEventReporter.reportStartFillOrder(purchaseDecorate.productId, purchaseDecorate.orderId);
        } else {
            PayEventReporter.reportVerifyOrder(purchaseDecorate.productId, purchaseDecorate.orderId);
        }

        ApiResponse response = postWithRetry(purchaseDecorate,host, strJson, jsonSigned.second, accessToken);
        new StringBuilder().append(" host = ").append(host);
        new StringBuilder().append("\n response = ").append(response);
        // Null means every attempt hit an IOException, or a retry had an empty rebuilt body. It is
        // reported as -100.
        if (response == null) {
            SystemClock.elapsedRealtime();
            reportEvent(purchaseDecorate, -100, "response == null", "");
            notifyFailed();
            return null;
        }
        long endTime = SystemClock.elapsedRealtime();
        new StringBuilder().append(" duration = ").append(endTime - startTime);
        if (response.getStatusCode() != 200) {
            new StringBuilder().append(" status code = ").append(response.getStatusCode());
            // A 401 starts a new registration with no callback; this call still fails and is not
            // retried.
            if (response.getStatusCode() == 401) {
                registerAsync(null);
            }

            reportEvent(purchaseDecorate, response.getStatusCode(), response.getMessage(), "");

            notifyFailed();
            return null;
        }

        String jsonContent = response.getContent();
        if (TextUtils.isEmpty(jsonContent)) {
            reportEvent(purchaseDecorate, -101, "response.getContent() == null", "");
            notifyFailed();
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            // A body without code throws ERROR_CODE_MISSING. The catch below turns it into a plain
            // failure with no report event.
            if (!jsonObject.has("code")) {
                throw new Exception(ERROR_CODE_MISSING);
            } else {
                businessCode = jsonObject.optInt("code");
                String businessMsg = jsonObject.optString("message", "");
                new StringBuilder().append("\n businessCode =  ").append(businessCode).append("  businessMsg = ").append(businessMsg);
                if (businessCode == SUCCESS_CODE) {
                    handleVerifyResponse(purchaseDecorate, jsonObject, listener, response);
                    return jsonObject;
                } else {
                    reportEvent(purchaseDecorate, businessCode, businessMsg, "");

                    notifyFailed();
                    return null;
                }
            }

        } catch (Exception e) {
            // The catch also covers exceptions from handleVerifyResponse. A failure there can
            // leave the cache partly updated and still calls notifyFailed, possibly after
            // onVerified has already run.
            new StringBuilder().append("e = ").append(e);
            notifyFailed();
            return null;
        }

    }


    /**
     * Returns the body text and the signature. If buildOrderParams throws, the body is the empty
     * object and the signature is "". If only signing throws, the full body goes out with
     * signature "".
     */
    protected Pair<String, String> buildSignedBody(PurchaseDecorate purchaseDecorate) {
        JSONObject jsonObject = new JSONObject();
        String signatureStrBase64 = "";
        try {
            jsonObject = buildOrderParams(purchaseDecorate);
            signatureStrBase64 = signParams(jsonObject);
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("error = ").append(e);
        }


        StringBuilder stringBuilder = new StringBuilder();
        String jsonObject1Str = jsonObject.toString();
        stringBuilder.append("\n  requestParams = ").append(jsonObject1Str);
        return new Pair<>(jsonObject1Str, signatureStrBase64);
    }


    /**
     * Synchronized on the verifier instance. A JSONException stops filling at that field and
     * returns what was put so far. product_id and acknowledged have their own catch, so a failure
     * there keeps the other fields.
     */
    protected synchronized JSONObject buildOrderParams(PurchaseDecorate purchaseDecorate) {
        JSONObject jsonObject = new JSONObject();
        String packageName = "com.example.sudoku";
        int appId = 10;
        try {
            jsonObject.put("app_id", appId);
            jsonObject.put("package_name", packageName);
            jsonObject.put("version_code", 3270);

            String deviceId = DeviceInfo.getAndroidId(MainApplication.appContext);
            jsonObject.put("device_id", deviceId);
            jsonObject.put("t", System.currentTimeMillis() / 1000);
            jsonObject.put("nonce", UUID.randomUUID().toString());

            // Uses the token saved on the purchase, or asks OrderGenerator for one when it is
            // empty. Backslashes are stripped, so ab\/cd is sent as ab/cd.
            String token = TextUtils.isEmpty(purchaseDecorate.generatorOrderToken)
                    ? OrderGenerator.getInstance().generateToken()
                    : purchaseDecorate.generatorOrderToken;
            token = token.replace("\\", "");
            jsonObject.put("token", token);
            new StringBuilder().append("generator_order_token = ").append(token);

            jsonObject.put("order_id", purchaseDecorate.orderId);
            jsonObject.put("purchase_token", purchaseDecorate.purchaseToken);
            jsonObject.put("purchase_state", purchaseDecorate.purchaseState);
            jsonObject.put("recover", purchaseDecorate.recover);

            try {
                jsonObject.put("product_id", purchaseDecorate.productId);
            } catch (Exception e1) {
                new StringBuilder().append("product_id e = ").append(Log.getStackTraceString(e1));
            }

            try {
                jsonObject.put("acknowledged", purchaseDecorate.acknowledged);
            } catch (Exception e2) {
                new StringBuilder().append("acknowledged e = ").append(Log.getStackTraceString(e2));
            }

        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }

        return jsonObject;
    }



    /**
     * onVerified runs only for a VIP answer; failed is how the failure paths are signalled.
     */
    public interface VerifyListener {
        void onVerified();

        void failed();
    }
}
