/*
 * The contract for a store purchase handler: the activity lifecycle callbacks from
 * ActivityLifecycleListener plus store calls for prices, buying, restoring, test mode and product
 * properties.
 */
package com.ralverex.purchase;

import com.ralverex.ActivityLifecycleListener;

public interface StorePurchaseHandler extends ActivityLifecycleListener {
    void InitPricesCompleted();

    String GetStoreAppId();

    void HandledInAppFromLuaSide(String id, String eventType);

    void OnUnlockAllPressed();

    void RestorePurchasesSilently();

    void RestoreInterruptedPurchases();

    void SetTestMode(int testMode);

    void PurchaseConsumableIAP(String id);

    void PurchaseNonConsumableIAP(String id);

    void RestorePurchase(boolean allPurchases);

    String IAPHandler_GetIAPProperty(String id, int property);
}
