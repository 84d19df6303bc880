// Stand-in for Play Billing's PurchasesResponseListener: the answer of a BillingClient request.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(d_2 billingResult, List<Purchase> purchases);
}
