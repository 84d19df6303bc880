/*
 * Declares the contract for an analytics backend: initialise it with a context, log named events,
 * currency earn and spend, and purchases, and read its configuration values.
 */
package com.ralverex;

import android.content.Context;

import java.util.Map;

public interface AnalyticsTracker {
    void init(Context context);
    void logEvent(String eventName, Map<String, String> eventData, boolean isCustomAppEvent);
    String getConfigValue(String key);
    void logEarnCurrency(int value, String fromWhere);
    void logSpendCurrency(int value, String sceneName);
    void logPurchase(String productId, String currency, Double revenue);
}
