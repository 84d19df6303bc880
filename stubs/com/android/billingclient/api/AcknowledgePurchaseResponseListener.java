// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: the answer of a BillingClient request.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(d_2 billingResult);
}
