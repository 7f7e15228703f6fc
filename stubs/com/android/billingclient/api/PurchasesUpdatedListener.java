// Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient): the callback the stand-in
// BillingClient calls on the main looper.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
