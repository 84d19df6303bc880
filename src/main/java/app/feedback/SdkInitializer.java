package app.feedback;

import android.app.Activity;

import com.ralverex.AnalyticsTracker;
import com.ralverex.analytics.FirebaseAnalyticsManager;

import java.util.Map;

/**
 * The analytics façade the game and the store code report through. It drives the app's
 * AnalyticsTracker (Firebase Analytics) and is started from the splash.
 */
public class SdkInitializer {
    private static SdkInitializer instance;
    private final AnalyticsTracker tracker;
    private boolean initialized;

    private SdkInitializer(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    public static synchronized SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer(new FirebaseAnalyticsManager());
        }
        return instance;
    }

    /**
     * Starts the analytics SDKs once per process; a splash shown again later does not restart them.
     */
    public static void initialize(Activity activity) {
        SdkInitializer sdk = getInstance();
        if (!sdk.initialized) {
            sdk.initialized = true;
            sdk.tracker.init(activity.getApplicationContext());
        }
    }

    public void reportEvent(String eventName, Map<String, String> params, boolean isCustomAppEvent) {
        tracker.logEvent(eventName, params, isCustomAppEvent);
    }

    public void reportEarnVirtualCurrency(int value, String fromWhere) {
        tracker.logEarnCurrency(value, fromWhere);
    }

    public void reportSpendVirtualCurrency(int value, String sceneName) {
        tracker.logSpendCurrency(value, sceneName);
    }

    /** A default Firebase app option by name ("APIKey", "projectID"...); "" when unknown. */
    public String getOption(String name) {
        return tracker.getConfigValue(name);
    }

    public void trackPurchase(String productId, String currencyCode, double price) {
        tracker.logPurchase(productId, currencyCode, price);
    }
}
