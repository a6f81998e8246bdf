package com.android.billingclient.api;

/** Test-only: gives the billing stand-in purchases the player owns. */
public class OwnedPurchases {
    public static void add(String sku, boolean acknowledged) {
        BillingClient.owned.add(new Purchase(sku, "token-" + sku, Purchase.PurchaseState.PURCHASED, acknowledged));
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
