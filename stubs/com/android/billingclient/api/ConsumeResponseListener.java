// Stand-in for Play Billing's ConsumeResponseListener: the answer of a BillingClient request.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(d_2 billingResult, String purchaseToken);
}
