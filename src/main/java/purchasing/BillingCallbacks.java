package purchasing;

import com.android.billingclient.api.d_2;

/**
 * Callbacks of the app's own billing steps.
 */
public final class BillingCallbacks {
    private BillingCallbacks() {
    }

    /** The result of an acknowledge or consume request, with the message to report if it failed. */
    public interface ResultCallback {
        void onResult(d_2 result, String errorMessage);
    }
}
