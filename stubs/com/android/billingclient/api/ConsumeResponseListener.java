// Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient): the callback the stand-in
// BillingClient calls on the main looper.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
