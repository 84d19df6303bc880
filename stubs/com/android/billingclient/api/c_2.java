// Stand-in for Play Billing's BillingFlowParams (obfuscated as c_2): the product a purchase flow is launched for.
package com.android.billingclient.api;

public class c_2 {
    final SkuDetails skuDetails;

    private c_2(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /** newBuilder() */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        /** build() */
        public c_2 a() {
            return new c_2(skuDetails);
        }

        /** setSkuDetails(SkuDetails) */
        public Builder b(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }
    }
}
