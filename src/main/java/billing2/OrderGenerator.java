/*
 * Runs one order request. A header token is needed first, and when none is cached the request
 * waits behind a RegisterApi registration and carries on in its callback. requestOrder posts the
 * SKU and, on success, stores the token in both the volatile field and the cache before reporting
 * and calling back. generateToken falls back through those two stores, then to a random UUID.
 */
package billing2;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.UUID;

import billing.PayEventReporter;
import billing.SubscriptionCache;

/**
 * Asks the order server for an order token before the Play purchase page opens. The token is the
 * current one until the next order and is kept in SubscriptionCache; OrderVerifier sends it with
 * the purchase. Blocking: BillingManager calls it on its TaskExecutor thread, and the callback
 * runs on the calling thread (or on the registering thread while a registration is in flight).
 */
public class OrderGenerator extends BillingBase {
    private static final OrderGenerator instance = new OrderGenerator();

    /**
     * volatile, so another thread calling getOrderToken sees the token set by requestOrder; a
     * failed order returns before the assignment and never clears it.
     */
    private volatile String orderToken = "";

    public static OrderGenerator getInstance() {
        return instance;
    }

    private static String generateUrl() {
        return baseUrl() + "/order/generate?app_id=10&version_code=3270";
    }

    public void generateOrder(String sku, OrderCallback callback) {
        PayEventReporter.reportCreateOrder(sku);
        // elapsedRealtime is monotonic, so clock changes cannot skew the reported duration; the
        // duration includes any wait for registration.
        long startTime = SystemClock.elapsedRealtime();
        String accessToken = SubscriptionCache.getInstance().getHeaderToken2("order_generate");
        if (TextUtils.isEmpty(accessToken)) {
            RegisterApi.getInstance().addCallback(new RegisterApi.Callback() {
                @Override
                public void onSuccess() {
                    // The token is read again here because the registration has just stored it in
                    // the cache.
                    requestOrder(sku, SubscriptionCache.getInstance().getHeaderToken2("order_generate"), startTime, callback);
                }

                @Override
                public void failed() {
                    PayEventReporter.reportCreateOrderFail(sku, -1, "no header token");
                    callback.failed();
                }
            });
            return;
        }
        requestOrder(sku, accessToken, startTime, callback);
    }

    private void requestOrder(String sku, String accessToken, long startTime, OrderCallback callback) {
        TokenResult result = postForToken("order_generate", generateUrl(), sku, "Bearer " + accessToken);
        // A 401 starts a background re-registration with no callback, so a later order can use a
        // new header token; this order still goes on to the token check below.
        if (result.statusCode == 401) {
            registerAsync(null);
        }
        String token = result.token;
        if (TextUtils.isEmpty(token)) {
            PayEventReporter.reportCreateOrderFail(sku, result.errCode, result.errMsg);
            callback.failed();
            return;
        }
        // The token is saved in memory and in the cache before onSuccess, so code run by the
        // callback already sees it through getOrderToken.
        orderToken = token;
        SubscriptionCache.getInstance().setNewestGeneratorOrderToken(token);
        PayEventReporter.reportCreateOrderSuccess(sku, token, SystemClock.elapsedRealtime() - startTime);
        callback.onSuccess();
    }

    /** The token of the current order, "" before the first one. */
    public String getOrderToken() {
        return orderToken;
    }

    /**
     * A token for a verify call whose purchase has none: the current order's, else the last one
     * kept, else a new local one.
     */
    public String generateToken() {
        if (!TextUtils.isEmpty(orderToken)) {
            return orderToken;
        }
        String newest = SubscriptionCache.getInstance().getNewestGeneratorOrderToken();
        if (!TextUtils.isEmpty(newest)) {
            return newest;
        }
        return UUID.randomUUID().toString();
    }

    public interface OrderCallback {
        void onSuccess();

        void failed();
    }
}
