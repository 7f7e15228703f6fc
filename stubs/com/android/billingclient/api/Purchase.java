// Stand-in for Google Play Billing's Purchase (com.android.billingclient): one purchase, read from
// its JSON. The stand-in BillingClient owns none; only a test builds one (BillingStandIn).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject obj;

    /**
     * @param originalJson {"orderId","packageName","productId","purchaseTime","purchaseState"
     *                     (PurchaseState value),"purchaseToken","autoRenewing","acknowledged",
     *                     "developerPayload"}
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        obj = new JSONObject(originalJson);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = obj.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (obj.has("productId")) {
            products.add(obj.optString("productId"));
        }
        return products;
    }

    public String getOrderId() {
        return obj.optString("orderId");
    }

    public String getPurchaseToken() {
        return obj.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * This stub returns the stored value as is and gives UNSPECIFIED_STATE (0) when it is absent,
     * whereas the library maps a raw JSON state of 4 to PENDING and anything else to PURCHASED.
     */
    public int getPurchaseState() {
        return obj.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return obj.optString("developerPayload");
    }

    public boolean isAutoRenewing() {
        return obj.optBoolean("autoRenewing");
    }

    public boolean isAcknowledged() {
        return obj.optBoolean("acknowledged");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
