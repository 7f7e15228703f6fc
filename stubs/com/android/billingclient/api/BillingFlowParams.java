// Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient): what
// launchBillingFlow is asked to sell.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * In the library, build() throws IllegalArgumentException when neither product details nor
 * SkuDetails are set; this stub builds anyway and keeps an empty list.
 */
public final class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParams;
    final SkuDetails skuDetails;
    final SubscriptionUpdateParams subscriptionUpdateParams;

    private BillingFlowParams(Builder b) {
        productDetailsParams = b.productDetailsParams;
        skuDetails = b.skuDetails;
        subscriptionUpdateParams = b.subscriptionUpdateParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The product ids on sale, for the log. */
    String describe() {
        List<String> ids = new ArrayList<>();
        for (ProductDetailsParams p : productDetailsParams) {
            ids.add(p.productDetails.getProductId() + "/" + p.offerToken);
        }
        if (skuDetails != null) {
            ids.add(skuDetails.getSku());
        }
        return ids + (subscriptionUpdateParams == null ? "" : " replacing " + subscriptionUpdateParams.oldPurchaseToken
                + " mode " + subscriptionUpdateParams.replacementMode);
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParams = new ArrayList<>();
        private SkuDetails skuDetails;
        private SubscriptionUpdateParams subscriptionUpdateParams;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            productDetailsParams = new ArrayList<>(list);
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) {
            subscriptionUpdateParams = params;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;
        final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }

    public static final class SubscriptionUpdateParams {
        final String oldPurchaseToken;
        final int replacementMode;

        private SubscriptionUpdateParams(String oldPurchaseToken, int replacementMode) {
            this.oldPurchaseToken = oldPurchaseToken;
            this.replacementMode = replacementMode;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String oldPurchaseToken;
            private int replacementMode;

            public Builder setOldPurchaseToken(String token) {
                oldPurchaseToken = token;
                return this;
            }

            public Builder setSubscriptionReplacementMode(int mode) {
                replacementMode = mode;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return new SubscriptionUpdateParams(oldPurchaseToken, replacementMode);
            }
        }
    }
}
