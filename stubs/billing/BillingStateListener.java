// Stand-in for Play Billing's BillingClientStateListener (app name billing.BillingStateListener): the billing connection's state.
package billing;

import com.android.billingclient.api.d_2;

public interface BillingStateListener {
    void onBillingSetupFinished(d_2 result);

    void onBillingServiceDisconnected();
}
