// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient, the older sku API):
// one product, read from JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final String json;
    private final JSONObject obj;

    /**
     * @param json {"productId","type","title","price","price_amount_micros","price_currency_code",
     *             "subscriptionPeriod","freeTrialPeriod"}
     */
    public SkuDetails(String json) throws JSONException {
        this.json = json;
        obj = new JSONObject(json);
    }

    public String getSku() {
        return obj.optString("productId");
    }

    public String getType() {
        return obj.optString("type");
    }

    public String getTitle() {
        return obj.optString("title");
    }

    public String getPrice() {
        return obj.optString("price");
    }

    public long getPriceAmountMicros() {
        return obj.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return obj.optString("price_currency_code");
    }

    public String getSubscriptionPeriod() {
        return obj.optString("subscriptionPeriod");
    }

    public String getFreeTrialPeriod() {
        return obj.optString("freeTrialPeriod");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
