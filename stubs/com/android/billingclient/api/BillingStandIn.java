// Part of the Google Play Billing stand-in (com.android.billingclient): the catalog the stand-in
// BillingClient answers from (products.json beside this file) and the controls a test may use.
// Nothing in the app, its start or the console calls the controls: by default the stand-in answers
// UNPAID (a purchase ends cancelled and nothing is owned).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BillingStandIn {
    /** The catalog, read from the project's folder. */
    public static final String CATALOG = "stubs/com/android/billingclient/api/products.json";

    static int setupResponse;
    static boolean productDetailsSupported;
    static int launchResponse;
    static BillingResult purchaseAnswer;
    static List<Purchase> purchaseAnswerList;
    static final List<Purchase> owned = new ArrayList<>();

    static {
        reset();
    }

    private BillingStandIn() {
    }

    /** Back to the defaults: connects, ProductDetails API, purchase page opens, purchase cancelled, nothing owned. */
    public static void reset() {
        setupResponse = BillingClient.BillingResponseCode.OK;
        productDetailsSupported = true;
        launchResponse = BillingClient.BillingResponseCode.OK;
        purchaseAnswer = null;
        purchaseAnswerList = null;
        owned.clear();
    }

    /** Test control: the connection answers this code instead of OK. */
    public static void failSetup(int code) {
        setupResponse = code;
    }

    /** Test control: the device lacks the ProductDetails API, so the older SkuDetails API is used. */
    public static void useSkuDetailsApi() {
        productDetailsSupported = false;
    }

    /** Test control: the purchase page fails to open with this code. */
    public static void failLaunch(int code) {
        launchResponse = code;
    }

    /** Test control: the next purchase ends with this result instead of being cancelled. */
    public static void answerNextPurchase(int code, Purchase... purchases) {
        purchaseAnswer = new BillingResult(code, "");
        purchaseAnswerList = purchases == null ? null : new ArrayList<>(Arrays.asList(purchases));
    }

    /** Test control: these purchases are owned (returned by queryPurchasesAsync). */
    public static void own(Purchase... purchases) {
        owned.addAll(Arrays.asList(purchases));
    }

    /** A purchase of one subscription, for the test controls. */
    public static Purchase purchase(String productId, String orderId, int state, boolean acknowledged) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", "com.example.sudoku")
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", state)
                    .put("purchaseToken", "token-" + orderId)
                    .put("quantity", 1)
                    .put("autoRenewing", true)
                    .put("acknowledged", acknowledged);
            // The signature is a fixed string, where a real purchase carries one from Google Play.
            return new Purchase(json.toString(), "stand-in-signature");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray catalog() {
        try {
            // The path is relative, so it resolves against the working directory, and a missing or
            // unreadable file gives an empty catalog: every product query then answers an empty
            // list instead of failing.
            return new JSONArray(new String(Files.readAllBytes(Paths.get(CATALOG)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** The catalog's products among ids, in catalog order. */
    static List<ProductDetails> productDetails(List<String> ids) {
        List<ProductDetails> found = new ArrayList<>();
        JSONArray all = catalog();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.optJSONObject(i);
            if (ids.contains(p.optString("productId"))) {
                try {
                    found.add(new ProductDetails(p.toString()));
                } catch (Exception ignored) {
                }
            }
        }
        return found;
    }

    /** The same products in the older SkuDetails form: price of the paid phase, a free first phase as the trial. */
    static List<SkuDetails> skuDetails(List<String> ids) {
        List<SkuDetails> found = new ArrayList<>();
        for (ProductDetails p : productDetails(ids)) {
            try {
                List<ProductDetails.PricingPhase> phases = p.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                ProductDetails.PricingPhase first = phases.get(0);
                ProductDetails.PricingPhase paid = first.getPriceAmountMicros() == 0 && phases.size() > 1 ? phases.get(1) : first;
                JSONObject sku = new JSONObject()
                        .put("productId", p.getProductId())
                        .put("type", p.getProductType())
                        .put("title", p.getTitle())
                        .put("price", paid.getFormattedPrice())
                        .put("price_amount_micros", paid.getPriceAmountMicros())
                        .put("price_currency_code", paid.getPriceCurrencyCode())
                        .put("subscriptionPeriod", paid.getBillingPeriod())
                        .put("freeTrialPeriod", paid == first ? "" : first.getBillingPeriod());
                found.add(new SkuDetails(sku.toString()));
            } catch (Exception ignored) {
            }
        }
        return found;
    }
}
