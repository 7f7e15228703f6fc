/*
 * Reads Google Play Billing purchases and subscription product details into the values the app
 * reports. Most ProductDetails getters share one rule: take the first subscription offer and its
 * first pricing phase. If that phase costs 0 micros it is treated as a free trial, and the second
 * phase is read instead. Subscription status methods read SubscriptionCache and check the VIP flag
 * from BillingManager2 first. Getters return a fixed default (empty string, -1, 0 or false) on
 * null input or on any caught exception rather than throwing.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import billing.BillingManager2;
import billing.PurchaseDecorate;
import billing.SubscriptionCache;

public class PurchaseUtils {
    /**
     * Returns null for a null purchase. The product id comes from sku unless sku is null or empty;
     * in that case it is read from the purchase's original JSON. acknowledged is parsed from that
     * JSON too, and an exception there leaves the field unset by this method.
     */
    public static PurchaseDecorate buildPurchaseRecord(String sku, Purchase purchase) {
        if (purchase == null) {
            return null;
        }
        PurchaseDecorate p = new PurchaseDecorate();
        p.orderId = purchase.getOrderId();
        p.productId = TextUtils.isEmpty(sku) ? getProductIdFromPurchase(purchase) : sku;
        p.purchaseToken = purchase.getPurchaseToken();
        p.purchaseState = getPurchaseStateName(purchase);
        try {
            p.acknowledged = isAcknowledged(purchase);
        } catch (Exception e) {
        }
        p.originJson = purchase.getOriginalJson();
        return p;
    }

    public static boolean hasFreeTrial(ProductDetails productDetails) {
        if (productDetails == null) {
            return false;
        }
        try {
            // Only the first offer and its first phase are checked; an empty offer or phase list
            // throws inside the try, and the method returns false.
            ProductDetails.SubscriptionOfferDetails subDetails = productDetails.getSubscriptionOfferDetails().get(0);
            List<ProductDetails.PricingPhase> phaseList = subDetails.getPricingPhases().getPricingPhaseList();
            if (phaseList.get(0).getPriceAmountMicros() == 0) {
                return true;
            }
        } catch (Exception e) {
            new StringBuilder("existTrail()   e= ").append(Log.getStackTraceString(e));
        }
        return false;
    }

    public static boolean isAcknowledged(Purchase purchase) {
        if (purchase == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            // A missing field reads as false, and so does original JSON that cannot be parsed.
            return json.optBoolean("acknowledged", false);
        } catch (JSONException e) {
            return false;
        }
    }

    public static long getExpireTime() {
        // -1 marks a user who is not VIP; VIP users get whatever value the cache holds.
        boolean isVip = BillingManager2.getInstance().isVip();
        if (!isVip) {
            return -1;
        }
        return SubscriptionCache.getInstance().getExpireTime();
    }

    public static long getExpireInSeconds() {
        boolean isVip = BillingManager2.getInstance().isVip();
        if (!isVip) {
            return -1;
        }
        return SubscriptionCache.getInstance().getExpireInSeconds();
    }

    public static String getFormattedPrice(ProductDetails productDetails) {
        if (productDetails == null) {
            return "";
        }
        try {
            ProductDetails.SubscriptionOfferDetails subDetails = productDetails.getSubscriptionOfferDetails().get(0);
            List<ProductDetails.PricingPhase> phaseList = subDetails.getPricingPhases().getPricingPhaseList();
            // Example: phases [0 micros, 9990000 micros] skip the free first phase and return the
            // second phase's formatted price. A list holding only a free phase throws at get(1)
            // and yields "".
            if (phaseList.get(0).getPriceAmountMicros() != 0) {
                return phaseList.get(0).getFormattedPrice();
            }
            return phaseList.get(1).getFormattedPrice();
        } catch (Exception e) {
            new StringBuilder("getFormattedPrice()  e = ").append(Log.getStackTraceString(e));
            return "";
        }
    }

    public static boolean isAutoRenewing() {
        boolean isVip = BillingManager2.getInstance().isVip();
        if (!isVip) {
            return false;
        }
        // VIP users are treated as auto-renewing by default: an empty cached server response, a
        // missing field or a parse failure all leave the result true.
        boolean autoRenewing = true;
        try {
            String subscriptionDetail = SubscriptionCache.getInstance().getServerCheckSucc();
            boolean empty = TextUtils.isEmpty(subscriptionDetail);
            if (!empty) {
                JSONObject json = new JSONObject(subscriptionDetail);
                autoRenewing = json.optBoolean("autoRenewing", true);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return autoRenewing;
    }

    public static String getActiveProductId() {
        String productId = "";
        try {
            // Unlike the other status methods, this one does not check the VIP flag, so it returns
            // whatever productId the cached server response holds.
            String subscriptionDetail = SubscriptionCache.getInstance().getServerCheckSucc();
            boolean empty = TextUtils.isEmpty(subscriptionDetail);
            if (!empty) {
                JSONObject json = new JSONObject(subscriptionDetail);
                productId = json.optString("productId", "");
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return productId;
    }

    public static String getOrderId(Purchase purchase) {
        if (purchase == null) {
            return "";
        }
        return purchase.getOrderId();
    }

    public static String getBillingPeriod(ProductDetails productDetails) {
        if (productDetails == null) {
            return "";
        }
        try {

            ProductDetails.SubscriptionOfferDetails subDetails = productDetails.getSubscriptionOfferDetails().get(0);
            List<ProductDetails.PricingPhase> phaseList = subDetails.getPricingPhases().getPricingPhaseList();
            // This uses the same phase choice as getFormattedPrice and returns the paid phase's
            // billing period string as the library reports it.
            if (phaseList.get(0).getPriceAmountMicros() != 0) {
                return phaseList.get(0).getBillingPeriod();
            }
            return phaseList.get(1).getBillingPeriod();
        } catch (Exception e) {
            new StringBuilder(" getPeriodMode()  e = ").append(Log.getStackTraceString(e));
            return "";
        }
    }

    public static long getPriceAmountMicros(ProductDetails productDetails) {
        if (productDetails == null) {
            return -1;
        }
        try {
            ProductDetails.SubscriptionOfferDetails subDetails = productDetails.getSubscriptionOfferDetails().get(0);
            List<ProductDetails.PricingPhase> phaseList = subDetails.getPricingPhases().getPricingPhaseList();
            // Returns the paid price in micros, so 9990000 means 9.99. -1 means no product, no
            // offer or phases, or a phase list holding only a trial.
            if (phaseList.get(0).getPriceAmountMicros() != 0) {
                return phaseList.get(0).getPriceAmountMicros();
            }
            new StringBuilder("存在免费试用商品 ").append(productDetails.getProductId())
                    .append("  试用天数 = ").append(getFreeTrialDays(productDetails));
            return phaseList.get(1).getPriceAmountMicros();
        } catch (Exception e) {
            new StringBuilder("getPriceAmountMicros()   e= ").append(Log.getStackTraceString(e));
        }
        return -1;
    }

    public static String getPriceCurrencyCode(ProductDetails productDetails) {
        if (productDetails == null) {
            return "";
        }
        try {
            ProductDetails.SubscriptionOfferDetails subDetails = productDetails.getSubscriptionOfferDetails().get(0);
            List<ProductDetails.PricingPhase> phaseList = subDetails.getPricingPhases().getPricingPhaseList();
            if (phaseList.get(0).getPriceAmountMicros() != 0) {
                return phaseList.get(0).getPriceCurrencyCode();
            }
            return phaseList.get(1).getPriceCurrencyCode();
        } catch (Exception e) {
            new StringBuilder("getPriceCurrencyCode()   e= ").append(Log.getStackTraceString(e));
        }
        return "";
    }

    public static String getProductIdFromPurchase(Purchase purchase) {
        if (purchase == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            // Reads productId directly from the original purchase JSON; a missing field or JSON
            // that cannot be parsed gives "".
            return json.optString("productId", "");
        } catch (Exception e) {
            new StringBuilder("product_id e = ").append(Log.getStackTraceString(e));
        }
        return "";
    }

    public static int getRecurrenceMode(ProductDetails productDetails) {
        if (productDetails == null) {
            return -1;
        }
        try {
            ProductDetails.SubscriptionOfferDetails subDetails = productDetails.getSubscriptionOfferDetails().get(0);
            List<ProductDetails.PricingPhase> phaseList = subDetails.getPricingPhases().getPricingPhaseList();
            if (phaseList.get(0).getPriceAmountMicros() != 0) {
                // This uses the same phase choice as getFormattedPrice; null input or any failure
                // returns -1.
                return phaseList.get(0).getRecurrenceMode();
            }
            return phaseList.get(1).getRecurrenceMode();
        } catch (Exception e) {
            new StringBuilder(" getRecurrenceMode()  e = ").append(Log.getStackTraceString(e));
        }
        return -1;
    }

    public static String getPurchaseStateName(Purchase purchase) {
        // Callers must pass a non-null purchase. States 0, 1 and 2 map to the names below, and any
        // other value gives "".
        int purchaseState = purchase.getPurchaseState();
        String statusString = "";
        switch (purchaseState) {
            case 2: {
                statusString = "pending";
                break;
            }
            case 1: {
                statusString = "purchased";
                break;
            }
            case 0: {
                statusString = "unspecified";
                break;
            }
            default:
                break;
        }
        return statusString;
    }

    /**
     * There is no null check here: a null productDetails throws inside the try and returns 0.
     */
    public static int getFreeTrialDays(ProductDetails productDetails) {
        try {
            ProductDetails.SubscriptionOfferDetails subDetails = productDetails.getSubscriptionOfferDetails().get(0);
            // The day count comes from the first offer tag only, not from the pricing phases.
            String offerTag = subDetails.getOfferTags().get(0);
            new StringBuilder("getFrailDays()   offerTag = ").append(offerTag);
            if (!TextUtils.isEmpty(offerTag)) {
                // the trial days follow the first '-' of the offer tag
                String[] split = offerTag.split("-");
                // Example: the tag "trial-7-x" splits into ["trial", "7", "x"] and returns 7. A
                // tag with no '-' or a non-numeric second piece throws and ends at 0, and so does
                // an offer without tags.
                String day = split[1];
                int beginIndex = Integer.parseInt(day);
                return beginIndex;
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return 0;
    }

    public static boolean isTrailing2(ProductDetails productDetails) {
        if (productDetails == null) {
            return false;
        }
        boolean result = false;
        try {
            // A user counts as trialing only while the product's first phase is free and the
            // cached renewal count is still 0; after any renewal this returns false.
            int latestRenewalCount = SubscriptionCache.getInstance().getLatestRenewalCount();
            if (hasFreeTrial(productDetails) && latestRenewalCount == 0) {
                result = true;
            }
            new StringBuilder(" isTrailing()  result = ").append(result);
            return result;
        } catch (Exception e) {
            new StringBuilder(" getPeriodMode()  e = ").append(Log.getStackTraceString(e));
        }
        return false;
    }

    public static void printPurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(" \n  printPurchase()    orderid = ");
        sb.append(purchase.getOrderId()).append("    ")
                .append(PurchaseUtils.getPurchaseStateName(purchase)).append("  acknowledged = ")
                .append(PurchaseUtils.isAcknowledged(purchase))
                .append("    ").append(PurchaseUtils.getProductIdFromPurchase(purchase));

    }

    /**
     * Overwrites these keys in json with neutral defaults: empty strings, -1 for unknown times,
     * prices and states, 0 for quantity, and false for flags. expire_time and
     * before_sub_trial_skus are still read from SubscriptionCache. If any put fails, the keys
     * written before it stay in place.
     */
    public static void putDefaultFields(JSONObject json) {
        try {
            json.put("orderId", "");
            json.put("productId", "");
            json.put("purchaseTime", -1);
            json.put("purchaseState", -1);
            json.put("purchaseToken", "");
            json.put("quantity", 0);
            json.put("autoRenewing", false);
            json.put("acknowledged", false);
            json.put("isVip", false);
            json.put("isAutoRenew", false);
            json.put("expire_time", SubscriptionCache.getInstance().getExpireTime());
            json.put("expire_in_seconds", -1);
            json.put("billingPeriod", "");
            json.put("priceAmountMicros", -1);
            json.put("priceCurrencyCode", "");
            json.put("isTrailing", false);
            json.put("before_sub_trial_skus", new JSONArray(SubscriptionCache.getInstance().getBeforeSubTrailSkus()));
        } catch (Exception e) {
        }
    }
}
