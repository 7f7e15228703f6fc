// Stand-in for Google Play Billing's ProductDetails (com.android.billingclient): one product, read
// from the stand-in's JSON form (see products.json beside this file).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final String json;
    private final JSONObject obj;
    private final List<SubscriptionOfferDetails> offers = new ArrayList<>();

    /**
     * @param json {"productId","type","title","name","subscriptionOfferDetails":[{"offerToken",
     *             "offerTags":[..],"pricingPhases":[{"priceAmountMicros","formattedPrice",
     *             "priceCurrencyCode","billingPeriod","recurrenceMode"}]}]}
     */
    public ProductDetails(String json) throws JSONException {
        this.json = json;
        obj = new JSONObject(json);
        JSONArray array = obj.optJSONArray("subscriptionOfferDetails");
        for (int i = 0; array != null && i < array.length(); i++) {
            offers.add(new SubscriptionOfferDetails(array.getJSONObject(i)));
        }
    }

    public String getProductId() {
        return obj.optString("productId");
    }

    public String getProductType() {
        return obj.optString("type");
    }

    public String getTitle() {
        return obj.optString("title");
    }

    public String getName() {
        return obj.optString("name");
    }

    /** Null for a product that is not a subscription, as in the library. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return obj.has("subscriptionOfferDetails") ? offers : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + json + "}";
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final List<String> offerTags = new ArrayList<>();
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(JSONObject o) throws JSONException {
            offerToken = o.optString("offerToken");
            JSONArray tags = o.optJSONArray("offerTags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                offerTags.add(tags.getString(i));
            }
            pricingPhases = new PricingPhases(o.optJSONArray("pricingPhases"));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public List<String> getOfferTags() {
            return offerTags;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list = new ArrayList<>();

        PricingPhases(JSONArray phases) throws JSONException {
            for (int i = 0; phases != null && i < phases.length(); i++) {
                list.add(new PricingPhase(phases.getJSONObject(i)));
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static final class PricingPhase {
        private final JSONObject o;

        PricingPhase(JSONObject o) {
            this.o = o;
        }

        public long getPriceAmountMicros() {
            return o.optLong("priceAmountMicros");
        }

        public String getFormattedPrice() {
            return o.optString("formattedPrice");
        }

        public String getPriceCurrencyCode() {
            return o.optString("priceCurrencyCode");
        }

        public String getBillingPeriod() {
            return o.optString("billingPeriod");
        }

        public int getRecurrenceMode() {
            return o.optInt("recurrenceMode");
        }
    }
}
