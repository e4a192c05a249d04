package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): told the purchases a query found.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
