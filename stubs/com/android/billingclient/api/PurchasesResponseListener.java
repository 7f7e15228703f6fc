// Stand-in for Google Play Billing's PurchasesResponseListener (com.android.billingclient): the callback the stand-in
// BillingClient calls on the main looper.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
