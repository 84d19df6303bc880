/*
 * Sends game analytics to Firebase Analytics and mirrors each event to the local log. init stores
 * the context, creates the FirebaseAnalytics instance and then initialises third-party SDKs. Each
 * event method fetches FirebaseAnalytics for the application context, fills a Bundle and logs it,
 * then passes the same parameters as strings to logGenericEvent for one log line. logEvent and
 * logPurchase also forward to the delegate when it is non-null. getConfigValue lazily caches the
 * default Firebase app options.
 */
package com.ralverex.analytics;

import utils.StringUtils;

import logging.Logger;

import android.content.Context;
import android.os.Bundle;

import com.ralverex.AnalyticsTracker;
import com.ralverex.FriendsApplication;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalyticsManager implements AnalyticsTracker {
    /**
     * Raw map from config key to option string; it is built on the first getConfigValue call and
     * reused after that.
     */
    private Map configCache;
    private Context context;
    private AnalyticsTracker delegate;

    private final Logger log = Logger.getLogger("FirebaseAnalyticsManager");
    private void initPlatform() {

        FriendsApplication.initThirdPartySdks();
    }

    /**
     * Joins "key = value" pairs with "; " in map iteration order and wraps them in brackets. For
     * example, {a=1, b=2} gives "ReportEventGeneric: ev [a = 1; b = 2]", while a null or empty map
     * logs the name alone. A non-String key or value throws ClassCastException.
     */
    private void logGenericEvent(String eventName, Map eventParams) {
        StringBuilder logSink = new StringBuilder();

        if (eventParams != null) {
            for (Object key : eventParams.keySet()) {
                String keyString = (String) key;
                String valueString = (String) eventParams.get(keyString);
                if (logSink.length() > 0) {
                    logSink.append("; ");
                }
                logSink.append(String.format("%s = %s", keyString, valueString));
            }
        }
        if (logSink.length() > 0) {
            logSink = new StringBuilder(" [" + logSink + "]");
        }
        log.info("ReportEventGeneric: " + eventName + logSink);
    }

    /**
     * The currency name attached to both earn and spend events.
     */
    private static final String EVENTS_CURRENCY_NAME = "RUBIES";
    @Override
    public void logEarnCurrency(int value, String fromWhere) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FriendsApplication.getContext());
        Bundle bundle = new Bundle();
        bundle.putString("virtual_currency_name", EVENTS_CURRENCY_NAME);
        bundle.putInt("value", value);
        bundle.putString("from", fromWhere);
        firebaseAnalytics.logEvent("earn_virtual_currency", bundle);
        // The log copy holds value as a String because logGenericEvent casts every value to
        // String.
        Map eventParams = StringUtils.mapBuilder()
                .put("virtual_currency_name", EVENTS_CURRENCY_NAME)
                .put("value", String.valueOf(value))
                .put("from", fromWhere)
                .build();
        logGenericEvent("earn_virtual_currency", eventParams);
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // Called for its effect of creating the analytics instance before the SDKs are
        // initialised.
        FirebaseAnalytics.getInstance(context);
        initPlatform();
    }

    @Override
    public void logEvent(String eventName, Map eventData, boolean isCustomAppEvent) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FriendsApplication.getContext());
        Bundle params = new Bundle();

        // Every key and value must be a String, or the cast throws.
        if (eventData != null) {
            for (Object key : eventData.keySet()) {
                String keyString = (String) key;
                String valueString = (String) eventData.get(keyString);
                params.putString(keyString, valueString);
            }
        }

        // Spaces, dots, semicolons and colons become underscores; other characters pass through
        // unchanged. For example, "Level 3: done." becomes "Level_3__done_". A null name throws
        // NullPointerException.
        String safeEventName = eventName.replace(' ', '_')
                .replace('.', '_')
                .replace(';', '_')
                .replace(':', '_');
        final int MAX_EVENT_NAME_LENGTH = 40;
        // A 45-character name keeps its first 40 characters.
        if (safeEventName.length() > MAX_EVENT_NAME_LENGTH) {
            safeEventName = safeEventName.substring(0, MAX_EVENT_NAME_LENGTH);
        }

        firebaseAnalytics.logEvent(safeEventName, params);
        // The log line uses the sanitised name but the original data map.
        logGenericEvent(safeEventName, eventData);

        if (delegate != null) {
            // The delegate gets the sanitised name and always false, whatever isCustomAppEvent the
            // caller passed.
            delegate.logEvent(safeEventName, eventData, false);
        }
    }

    @Override
    public String getConfigValue(String key) {
        if (configCache == null) {
            FirebaseOptions options = FirebaseApp.getInstance().getOptions();

            // Seven entries taken from the default FirebaseApp options, stored in a double-brace
            // anonymous HashMap subclass.
            configCache = new HashMap() {{
                put("APIKey", options.getApiKey());
                put("bundleID", options.getApplicationId());
                put("trackingID", options.getGaTrackingId());
                put("GCMSenderID", options.getGcmSenderId());
                put("projectID", options.getProjectId());
                put("databaseURL", options.getDatabaseUrl());
                put("storageBucket", options.getStorageBucket());
            }};
        }
        String result = (String) configCache.get(key);
        // An unknown key, or an option that is not set, yields "". For example, "projectID"
        // returns the project id and "foo" returns "".
        if (result == null) {
            result = "";
        }
        return result;
    }

    @Override
    public void logSpendCurrency(int value, String sceneName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FriendsApplication.getContext());
        Bundle bundle = new Bundle();
        bundle.putString("virtual_currency_name", EVENTS_CURRENCY_NAME);
        bundle.putInt("value", value);
        bundle.putString("scene_name", sceneName);
        firebaseAnalytics.logEvent("spend_virtual_currency", bundle);
        Map eventParams = StringUtils.mapBuilder()
                .put("virtual_currency_name", EVENTS_CURRENCY_NAME)
                .put("value", String.valueOf(value))
                .put("scene_name", sceneName)
                .build();
        logGenericEvent("spend_virtual_currency", eventParams);
    }

    @Override
    public void logPurchase(String productId, String currencyCode, Double revenue) {
        // Firebase and the local log receive the purchase only when tracking is enabled; the
        // delegate below is called either way.
        if (FriendsApplication.getInstance().isPurchaseTrackingEnabled()) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FriendsApplication.getContext());
            Bundle bundle = new Bundle();
            Bundle itemBundle = new Bundle();
            itemBundle.putString("item_name", productId);

            // A single-item items array, with the product id as item_name.
            bundle.putParcelableArray("items", new Bundle[]{itemBundle});
            bundle.putString("currency", currencyCode);
            // Unboxing revenue here means a null revenue throws NullPointerException.
            bundle.putDouble("value", revenue);
            firebaseAnalytics.logEvent("purchase", bundle);

            Map eventParams = StringUtils.mapBuilder()
                    .put("items", "[" + itemBundle + "]")
                    .put("currency", currencyCode)
                    .put("value", String.valueOf(revenue))
                    .build();
            logGenericEvent("purchase", eventParams);
        }

        if (delegate != null) {
            delegate.logPurchase(productId, currencyCode, revenue);
        }
    }
}
