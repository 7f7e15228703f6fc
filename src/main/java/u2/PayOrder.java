/*
 * Each callback carries the OrderData of the purchase it reports, so one implementation can follow
 * several orders. Every method except onPending must be implemented. onPending has an empty
 * default, so only implementers that care about deferred payments override it.
 */
package u2;

import com.android.billingclient.api.Purchase;

import billing.OrderData;

/**
 * Receives the outcome of one purchase started by BillingManager2.pay. Exactly one of onSuccess,
 * onFail or onCancel ends a purchase; onLaunchPageView tells whether the Play purchase page opened.
 */
public interface PayOrder {
    void onStart(OrderData orderData);

    void onLaunchPageView(OrderData orderData, boolean result);

    void onSuccess(OrderData orderData, Purchase purchase);

    /**
     * @param selfCode the client's own code (103, 104, 106, 107, 109, 111, 112, 115, 116, 117)
     * @param errCode  the Play Billing response code, or -200 when the failure is the client's own
     */
    void onFail(OrderData orderData, int selfCode, int errCode, String msg);

    void onCancel(OrderData orderData);

    void onFinish(OrderData orderData);

    /** The purchase waits for payment; nothing is delivered yet. */
    default void onPending(OrderData orderData) {
    }
}
