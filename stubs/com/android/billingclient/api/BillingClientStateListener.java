// Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient): the callback the stand-in
// BillingClient calls on the main looper.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
