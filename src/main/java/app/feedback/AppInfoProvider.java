/*
 * Keeps one process-wide AppInfoProvider and creates a PurchaseController and a
 * GooglePlatformHelper on first request, then returns the same objects on later calls.
 */
package app.feedback;

import com.ralverex.RatePromptHelper;
import com.ralverex.helpers.GooglePlatformHelper;
import com.ralverex.purchase.PurchaseController;
import com.ralverex.purchase.StorePurchaseHandler;

/**
 * The parts of this build that depend on its store: the Google Play purchase controller and rate
 * prompt.
 */
public class AppInfoProvider {
    private static AppInfoProvider instance;

    private StorePurchaseHandler purchaseController;
    private RatePromptHelper host;

    public static AppInfoProvider getInstance() {
        if (instance == null) {
            instance = new AppInfoProvider();
        }
        return instance;
    }

    public StorePurchaseHandler getPurchaseController() {
        if (purchaseController == null) {
            purchaseController = new PurchaseController();
        }
        return purchaseController;
    }

    /**
     * Returns the very object getPurchaseController returns, so both callers share one purchase
     * state.
     */
    public StorePurchaseHandler getStoreInfo() {
        return getPurchaseController();
    }

    public RatePromptHelper getHost() {
        if (host == null) {
            host = new GooglePlatformHelper();
        }
        return host;
    }
}
