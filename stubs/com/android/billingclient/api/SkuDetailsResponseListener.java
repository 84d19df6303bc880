// Stand-in for Play Billing's SkuDetailsResponseListener: the answer of a BillingClient request.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(d_2 billingResult, List<SkuDetails> skuDetailsList);
}
