// Stand-in for Play Billing's SkuDetails: one product's details, read from an entry of the billing.products data file.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    /** getDescription() */
    public String a() {
        return json.optString("description");
    }

    /** getPrice(), formatted for display */
    public String b() {
        return json.optString("price");
    }

    /** getPriceAmountMicros() */
    public long c() {
        return json.optLong("price_amount_micros");
    }

    /** getPriceCurrencyCode() */
    public String d() {
        return json.optString("currency");
    }

    /** getSku() */
    public String e() {
        return json.optString("id");
    }

    /** getTitle() */
    public String f() {
        return json.optString("title");
    }
}
