// Stand-in for Play Billing's PurchasesUpdatedListener (app name billing.PurchasesUpdateListener): the outcome of a purchase flow.
package billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

public interface PurchasesUpdateListener {
    void onPurchasesUpdated(d_2 result, List<Purchase> purchases);
}
