/*
 * A purchase handler that does nothing, for builds without a store, and every call here is empty
 * with three exceptions. GetStoreAppId returns what StoreAppIdResolver gives, an empty string.
 * IAPHandler_GetIAPProperty returns an empty string for any id and property. onStop still saves
 * state through CrashLifecycleHelper.
 */
package com.ralverex.purchase;

import android.content.Intent;
import android.os.Bundle;

import com.ralverex.CrashLifecycleHelper;

public class NoOpStorePurchaseHandler implements StorePurchaseHandler {
    @Override
    public void InitPricesCompleted() {}

    @Override
    public String GetStoreAppId() {
        return StoreAppIdResolver.resolveStoreAppId(this);
    }

    @Override
    public void HandledInAppFromLuaSide(String id, String eventType) {}

    @Override
    public void OnUnlockAllPressed() {}

    @Override
    public void RestorePurchasesSilently() {}

    @Override
    public void RestoreInterruptedPurchases() {}

    @Override
    public void SetTestMode(int testMode) {}

    @Override
    public void PurchaseConsumableIAP(String id) {}

    @Override
    public void PurchaseNonConsumableIAP(String id) {}

    @Override
    public void RestorePurchase(boolean allPurchases) {}

    @Override
    public String IAPHandler_GetIAPProperty(String id, int property) {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onStart() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onStop() {
        // Saving state here keeps the stop behavior the same as in PurchaseController.onStop.
        CrashLifecycleHelper.saveStateOnStop(this);
    }

    @Override
    public void onDestroy() {}
}
