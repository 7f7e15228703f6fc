// Stand-in for Google Play Billing's BillingClient (com.android.billingclient). It answers UNPAID:
// the connection succeeds, product details come from products.json beside this file (unknown ids
// are left out), the purchase page opens and the purchase ends cancelled, and no purchase is owned.
// Only a test's own calls on BillingStandIn change that. Every listener is called on the main
// looper, after the call returns, as the library does; each call is logged.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingStandIn";

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * ready is set only by startConnection and read only by isReady. Unlike the library, no other
     * call here checks it, so queries, launches and consumes answer normally before the connection
     * finishes, where the library would answer SERVICE_DISCONNECTED.
     */
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is dropped here, while the library's builder keeps it for the service
     * connection.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        int code = BillingStandIn.setupResponse;
        Log.i(TAG, "startConnection -> " + code);
        main.post(() -> {
            ready = code == BillingResponseCode.OK;
            listener.onBillingSetupFinished(new BillingResult(code, ready ? "" : "Billing service unavailable on device."));
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        boolean supported = !FeatureType.PRODUCT_DETAILS.equals(feature) || BillingStandIn.productDetailsSupported;
        return new BillingResult(supported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    /**
     * Opens the purchase page (returns OK) and then ends the purchase cancelled, unless a test set
     * another answer with BillingStandIn.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int launch = BillingStandIn.launchResponse;
        Log.i(TAG, "launchBillingFlow " + params.describe() + " -> " + launch);
        if (launch != BillingResponseCode.OK) {
            return new BillingResult(launch, "Launch failed.");
        }
        BillingResult answer = BillingStandIn.purchaseAnswer;
        List<Purchase> purchases = BillingStandIn.purchaseAnswerList;
        BillingStandIn.purchaseAnswer = null;
        BillingStandIn.purchaseAnswerList = null;
        BillingResult result = answer != null ? answer : new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
        Log.i(TAG, "purchase ends " + result);
        main.post(() -> purchasesListener.onPurchasesUpdated(result, purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Log.i(TAG, "consumeAsync " + params.purchaseToken);
        main.post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>(BillingStandIn.owned);
        Log.i(TAG, "queryPurchasesAsync " + productType + " -> " + owned.size() + " owned");
        main.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<String> ids = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            ids.add(p.productId);
        }
        List<ProductDetails> found = BillingStandIn.productDetails(ids);
        Log.i(TAG, "queryProductDetailsAsync " + ids + " -> " + found.size() + " found");
        main.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = BillingStandIn.skuDetails(params.skus);
        Log.i(TAG, "querySkuDetailsAsync " + params.skus + " -> " + found.size() + " found");
        main.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no checks, whereas the library's build() throws IllegalArgumentException
         * when there is no context or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";

        private FeatureType() {
        }
    }
}
