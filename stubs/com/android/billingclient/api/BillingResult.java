/* Stand-in for Google Play Billing (the served versions lack Purchase.getSku()): owns nothing, so it answers unpaid. */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
