// Stand-in for Play Billing's Purchase: an owned purchase read from its signed JSON, as the real class reads it.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /** getPurchaseState(): 1 PURCHASED, 2 PENDING (JSON purchaseState 4). */
    public int b() {
        return json.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    /** getPurchaseTime() */
    public long c() {
        return json.optLong("purchaseTime");
    }

    /** getPurchaseToken() */
    public String d() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    /** getProducts() */
    public List<String> f() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    /** isAcknowledged() */
    public boolean g() {
        return json.optBoolean("acknowledged", true);
    }

    /**
     * Marks this purchase acknowledged in place, whereas Play Billing's Purchase has no such
     * setter and never changes after it is made.
     */
    void acknowledge() {
        try {
            json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
