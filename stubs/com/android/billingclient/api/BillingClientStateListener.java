/* Stand-in for Google Play Billing (the served versions lack Purchase.getSku()): owns nothing, so it answers unpaid. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
