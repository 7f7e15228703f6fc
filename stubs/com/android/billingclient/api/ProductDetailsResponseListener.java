// Stand-in for Google Play Billing's ProductDetailsResponseListener (com.android.billingclient): the callback the stand-in
// BillingClient calls on the main looper.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
