/*
 * Runs the shared store-purchase flow. It picks the product ids on sale, checks the network and a
 * subclass gate before each purchase or restore, and turns each outcome into native-bridge
 * notifications and analytics events. F2P builds sell every id that NativeBridge lists and split
 * them by consumability, while other builds sell one unlock id that onCreate builds. The pending
 * operation in _doAfterInit, with its product id, is set when a purchase or restore starts.
 * OnPurchaseFailed and OnPurchaseSucceeded read it to choose events and op strings, and both reset
 * it to None. Subclasses supply StartPurchaseStep2, QueryPurchases and IsErrorCodeCancelled, and
 * PurchaseInfoSaver keeps per-order state across launches.
 */
package com.ralverex.purchase;

import app.feedback.SdkInitializer;

import utils.StringUtils;

import logging.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralverex.FriendsApplication;
import com.ralverex.bridge.NativeBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class PurchaseControllerBase implements StorePurchaseHandler {
    protected final int SKProduct_Title = 1;
    protected final int SKProduct_Description = 2;
    protected final int SKProduct_PriceString = 3;

    protected final int TestMode_StopPurchaseBeforeFulfilment = 11;
    protected final int TestMode_StopPurchaseAfterFulfilment = 12;

    protected static boolean IsVersionF2PLocal() {
        return FriendsApplication.isF2P();
    }

    private enum Status {
        NotInited,
        Inited,
        ProductsRetrieved
    }

    /**
     * Kind of store operation in progress: Restore is a user restore, RestoreAfterInit a restore
     * not started by the user, and PurchaseProductId a purchase of _doAfterInit_PurchaseProductId.
     * None means nothing is pending, and OnPurchaseSucceeded reports success in that state as a
     * startup delivery.
     */
    protected enum DoAfterInit {
        None,
        RestoreAfterInit,
        PurchaseProductId,
        Restore,
    }

    private final Logger _log = Logger.getLogger("PurchaseControllerBase");

    /**
     * Product id of the pending purchase; reportPurchaseFailed falls back to it when a purchase
     * failure arrives without a product id.
     */
    protected String _doAfterInit_PurchaseProductId;

    private final Handler _handler = new Handler();

    private String _skuPurchaseAll;

    protected DoAfterInit _doAfterInit = DoAfterInit.None;
    protected boolean _isInitPricesCompleted;

    protected int _testMode;

    private Status _status = Status.NotInited;

    /**
     * Set either from the debug system property in onCreate or after the first silent restore, so
     * RestorePurchasesSilently starts a restore at most once per instance.
     */
    private boolean _isToDisableRestoreOnStartup;

    protected final PurchaseInfoSaver _purchaseInfoSaver = new PurchaseInfoSaver(this);

    /**
     * In F2P builds every id comes from NativeBridge; otherwise the list holds only the unlock id,
     * which stays null until onCreate has run.
     */
    protected List<String> GetProductIds() {
        if (IsVersionF2PLocal()) {
            List<String> productIds = Arrays.asList(NativeBridge.getAllIapIds());
            _log.info("GetProductIds count = " + productIds.size());
            return productIds;
        } else {
            List<String> productIds = new ArrayList<>();
            productIds.add(_skuPurchaseAll);
            return productIds;
        }
    }

    /**
     * Non-F2P builds sell only the unlock id, so an empty list is returned without asking
     * NativeBridge.
     */
    protected ArrayList<String> GetConsumableProductIds() {
        if (IsVersionF2PLocal()) {
            ArrayList<String> consumableProductIds = app.util.ListStream.from(GetProductIds())
                        .filter(PurchaseControllerBase::isConsumable)
                        .toList();
            _log.info("GetConsumableProductIds count = " + consumableProductIds.size());
            return consumableProductIds;
        }
        else
            return new ArrayList<>();
    }

    /**
     * In F2P builds this is the first id that NativeBridge does not flag as consumable;
     * RestorePurchase and reportPurchaseFailed use it as the restore target.
     */
    protected String GetNonConsumableProductId() {
        if (IsVersionF2PLocal()) {
            String result = (String)app.util.ListStream.from(GetProductIds())
                    .filter(PurchaseControllerBase::isNonConsumable)
                    .first();
            _log.info("GetNonConsumableProductId result = " + result);
            return result;
        } else
            return _skuPurchaseAll;
    }

    private static boolean isConsumable(String productId) {
        return NativeBridge.isIapIdConsumable(productId);
    }

    private static boolean isNonConsumable(String productId) {
        return !NativeBridge.isIapIdConsumable(productId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be set before any product lookup in non-F2P builds, because GetProductIds,
        // GetNonConsumableProductId and OnUnlockAllPressed all read it; for example, package
        // com.example.app gives com.example.app.ceunlock.
        _skuPurchaseAll = FriendsApplication.getAppContext().getPackageName() + ".ceunlock";

        disableRestoreOnStartupFromProperty();

        // Restores per-order state saved in an earlier run; RestoreInterruptedPurchases later
        // walks this state.
        _purchaseInfoSaver.loadPurchaseInfos();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void PurchaseConsumableIAP(String productId) {
        startPurchase(productId);
    }

    @Override
    public void PurchaseNonConsumableIAP(String productId) {
        startPurchase(productId);
    }

    @Override
    public void HandledInAppFromLuaSide(String orderId, String productId) {
        _purchaseInfoSaver.markHandledFromLuaSide(orderId, productId);
    }

    // callbacks
    public void FulfillPurchase(String orderId, String sku, int alias, boolean isServerFulfilment) {
        _log.info("FulfillPurchase: " + sku);
    }

    /**
     * PurchaseInfoSaver.handleNotCompletedPurchases calls this for each saved order still in state
     * 2, passing alias 0 and isQueryPurchases false.
     */
    public void AfterFulfillPurchase(String orderId, String sku, int alias, boolean isQueryPurchases) {
        _log.info("AfterFulfillPurchase: " + sku);
    }

    /**
     * Records the purchase as pending before any check, so a network or gate failure is reported
     * as a failed purchase of this productId. Control reaches StartPurchaseStep2 only when both
     * checks pass.
     */
    private void startPurchase(String productId) {
        logStatus("OnPurchaseProductPressed begin: " + productId, _status);
        SetDoAfterInit_PurchaseProductId(productId);

        if (!NativeBridge.getPlatform().ensureNetwork(false)) {
            _log.warn("checkForInternetConnection false");
            // With resultCode 0, reportPurchaseFailed strips EVENT_PURCHASE_ERROR_ from this op to
            // get CONNECTION, and then maps it to the caption NOINTERNET.
            OnPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", 0, "StartPurchase_CheckForInternetConnection", productId);
            return;
        }

        // isCanStartPurchase можно переопределять сабклассом
        if (!StartPurchaseIsCanStartPurchase(productId)) {
            _log.warn("OnPurchaseProductPressed. isCanStartPurchase == false");
            OnPurchaseFailed("EVENT_PURCHASE_ERROR_OTHER", 0, "StartPurchaseIsCanStartPurchase", productId);
            return;
        }

        StartPurchaseStep2(productId);
    }

    protected abstract void StartPurchaseStep2(String productId);

    /**
     * The default refuses every request, so a subclass must override it before any purchase can
     * reach StartPurchaseStep2 or any restore can reach QueryPurchases.
     */
    protected boolean StartPurchaseIsCanStartPurchase(String productId) {
        _log.info("StartPurchaseIsCanStartPurchase");
        return false;
    }

    @Override
    public void OnUnlockAllPressed() {
        _log.info("OnUnlockAllPressed");
        // F2P builds have no unlock-all product here, so the press does nothing there.
        if (IsVersionF2PLocal())
            return;

        startPurchase(_skuPurchaseAll);
    }

    @Override
    public void onStart() {}
    @Override
    public void onPause() {}
    @Override
    public void onResume() {}
    @Override
    public void onDestroy() {}

    /**
     * Only F2P builds tell the native side that store setup has finished.
     */
    protected void OnInitCompleted() {
        if (IsVersionF2PLocal()) {
            _log.info("OnInitCompleted");
            NativeBridge.notifyIapInited();
        }
    }

    /**
     * Analytics are reported only for a user purchase or a user restore. A restore not started by
     * the user, or no pending operation, still hides the indicator and notifies native code, but
     * with an empty op. The pending state is cleared at the end, so a repeated failure callback
     * reports no analytics.
     */
    protected void OnPurchaseFailed(String op, int resultCode, String whereplace, String productId) {
        if (_doAfterInit != DoAfterInit.None) {
            if (_doAfterInit == DoAfterInit.PurchaseProductId)
                reportPurchaseFailed(false, op, resultCode, productId, whereplace);
            else if (_doAfterInit == DoAfterInit.Restore)
                reportPurchaseFailed(true, op, resultCode, productId, whereplace);
        }

        final String action = _doAfterInit == DoAfterInit.None ? "" : op;
        // Both values are empty unless a purchase or restore is pending; for RestoreAfterInit,
        // action is op but op_ is empty.
        final String op_ =  isDoAfterInitPurchaseOrRestore() ? action : "";

        if (_doAfterInit != DoAfterInit.None)
            _log.warn("OnPurchaseFailed");

        NativeBridge.hideLoadingIndicator(true);

        // F2P builds get a per-product result with success false and an empty last argument, while
        // other builds get only the op string.
        if (IsVersionF2PLocal())
            NativeBridge.notifyIapPurchase(productId, false, op_, "");
        else
            NativeBridge.notifyPurchaseFailed(op_);

        _doAfterInit = DoAfterInit.None;
    }

    private boolean isDoAfterInitPurchaseOrRestore () {
        return _doAfterInit == DoAfterInit.PurchaseProductId || _doAfterInit == DoAfterInit.Restore;
    }

    /**
     * If native code still counts the unlock as purchased after a restore finds nothing, the
     * purchase is revoked through the failure channel.
     */
    private static void revokePurchaseIfPurchased() {
        if (NativeBridge.nativeIsPurchased())
            NativeBridge.notifyPurchaseFailed("ACTION_REVOKE_PURCHASE");
    }

    protected void OnPurchaseFailedErrorRestoreEmpty(String whereplace, String productId) {
        _log.log(true, "OnPurchaseFailedErrorRestoreEmpty");
        OnPurchaseFailed("EVENT_PURCHASE_ERROR_RESTORE_EMPTY", 0, whereplace, productId);

        // Revocation applies only to the single non-F2P unlock, and it runs after OnPurchaseFailed
        // has already cleared the pending state.
        if (!IsVersionF2PLocal())
            ((Runnable)PurchaseControllerBase::revokePurchaseIfPurchased).run();
    }

    protected void OnPurchaseSucceeded(String additionalErrorString, String sku, boolean useBroadcasterEvents, boolean isRestore) {
        // In F2P builds the per-product event names gain the sku as a suffix; for sku gem10 the
        // purchase event becomes EVENT_PURCHASE_COMPLETED_gem10.
        final String op_end = IsVersionF2PLocal() ? "_" + sku : "";

        final String currentSceneName = NativeBridge.getPlatform().getText();

        final HashMap<String, String> iapEventParams = StringUtils.mapBuilder()
                .put("currentSceneName", currentSceneName)
                .put("IAPNAME", sku)
                .put("productId", sku)
                .build();

        final Map currentSceneNameMap = StringUtils.mapOf("currentSceneName", currentSceneName);

        String op = "";

        _log.info("OnPurchaseSucceeded");

        // The events depend on the pending state: None gives the startup events, PurchaseProductId
        // the purchase events, and Restore or an isRestore call the restore events.
        // PurchaseProductId is tested first, so a restore callback that arrives while a purchase
        // is pending is reported as a purchase.
        if (useBroadcasterEvents) {
            if (_doAfterInit == DoAfterInit.None) {
                reportEvent("EVENT_RESTORE_COMPLETED_ON_STARTUP" + op_end, currentSceneNameMap);
                reportEvent("EVENT_PURCHASE_COMPLETED_ON_STARTUP_ALL", iapEventParams);
            }
            else if (_doAfterInit == DoAfterInit.PurchaseProductId) {
                reportEvent("EVENT_PURCHASE_COMPLETED" + op_end, currentSceneNameMap);
                reportEvent("EVENT_PURCHASE_COMPLETED_ALL", iapEventParams);
            }
            else if (_doAfterInit == DoAfterInit.Restore || isRestore) {
                reportEvent("EVENT_RESTORE_COMPLETED" + op_end, currentSceneNameMap);
                reportEvent("EVENT_RESTORE_COMPLETED_ALL", iapEventParams);
            }
        }

        NativeBridge.hideLoadingIndicator(true);

        // op is EVENT_PURCHASE_COMPLETE for a purchase, EVENT_RESTORE_COMPLETED for a user
        // restore, and empty for a restore not started by the user. F2P builds send RESTORE for
        // any restore.
        if (!isRestore)
            op = "EVENT_PURCHASE_COMPLETE";
        else if (_doAfterInit == DoAfterInit.Restore)
            op = "EVENT_RESTORE_COMPLETED";

        if (IsVersionF2PLocal())
            NativeBridge.notifyIapPurchase(sku, true, isRestore ? "RESTORE" : op, additionalErrorString);
        else
            NativeBridge.notifyPurchaseCompleted(op);

        NativeBridge.postStubAction(false);

        // Clearing the state here means any later success callback is reported with the startup
        // events.
        _doAfterInit = DoAfterInit.None;
    }

    /**
     * Sends one detailed failure event and, unless the error was a cancellation, one _ALL summary
     * event. Any exception is caught and logged, so a reporting error does not reach the caller.
     */
    private void reportPurchaseFailed(boolean isRestore, String op, int resultCode, String productId, String additionalErrorString) {
        try {
            final String baseEventName = isRestore
                    ? "EVENT_RESTORE_FAILED"
                    : "EVENT_PURCHASE_FAILED";

            final boolean isInternetConnectionPresent = NativeBridge.IsInternetConnectionPresent();
            // Worked cases: resultCode 7 that is not a cancel gives CODE_7; resultCode 0 with op
            // EVENT_PURCHASE_ERROR_OTHER gives OTHER; resultCode 0 with any other non-null op
            // gives NOINTERNET when offline and NOINFO otherwise.
            final String errorString = resultCode != 0
                    ? IsErrorCodeCancelled(resultCode) ?
                    "CANCELLED" :
                    String.format(Locale.US, "CODE_%d", resultCode)
                    : op != null && op.contains("EVENT_PURCHASE_ERROR_")
                    ? op.replace("EVENT_PURCHASE_ERROR_", "")
                    : op == null ? null : !isInternetConnectionPresent ? "NOINTERNET" : "NOINFO";

            final String errorCaption = errorString != null && errorString.equals("CONNECTION") ? "NOINTERNET" : errorString;
            // A null op with resultCode 0 yields no caption, so nothing at all is reported.
            if (errorCaption == null)
                return;

            final String event = String.format("%s_%s", baseEventName, errorCaption);

            if (StringUtils.isNullOrEmpty(productId)) {
                // A missing id falls back to the restore target for restores, or to the pending
                // purchase id for purchases.
                productId = (isRestore ? GetNonConsumableProductId() : _doAfterInit_PurchaseProductId);
            }

            // Only F2P builds append the product id; for example, EVENT_PURCHASE_FAILED_NOINTERNET
            // becomes EVENT_PURCHASE_FAILED_NOINTERNET_gem10.
            final String opEnd = IsVersionF2PLocal() && !StringUtils.isNullOrEmpty(productId) ? String.format("_%s", productId) : "";
            final String fullEvent = event + opEnd;

            reportEventIAP(fullEvent, "additionalErrorString", additionalErrorString);

            if (!IsErrorCodeCancelled(resultCode))
                reportEvent(String.format("%s_ALL", baseEventName), StringUtils.mapBuilder()
                        .put("ERRORCAPTION", errorCaption)
                        .put("IAPNAME", productId)
                        .put("productId", productId)
                        .put("additionalErrorString", additionalErrorString)
                        .build());
        } catch (Exception e) {
            _log.error("ReportEventPurchaseFailed", e);
        }
    }

    protected abstract boolean IsErrorCodeCancelled(int resultCode);

    @Override
    public void RestorePurchasesSilently() {
        // The flag is set only after the first call, so later calls and the debug property both
        // skip the restore.
        if (_isToDisableRestoreOnStartup)
            return;

        RestorePurchase(false);
        _isToDisableRestoreOnStartup = true;
    }

    @Override
    public void RestorePurchase(boolean calledByUser) {
        _log.info("RestorePurchase: " + calledByUser);
        // Set first so that the network or gate failure below is reported according to who started
        // the restore.
        _doAfterInit = calledByUser ? DoAfterInit.Restore : DoAfterInit.RestoreAfterInit;

        String productId = GetNonConsumableProductId();

        if (!NativeBridge.getPlatform().ensureNetwork(false)) {
            _log.warn("checkForInternetConnection false");
            OnPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", 0, "RestorePurchase_CheckForInternetConnection", productId);
            return;
        }

        // isCanStartPurchase можно переопределять сабклассом
        if (!StartPurchaseIsCanStartPurchase(productId)) {
            _log.warn("RestorePurchase. isCanStartPurchase == false");
            OnPurchaseFailed("EVENT_PURCHASE_ERROR_OTHER", 0, "StartPurchaseIsCanStartPurchase", productId);
            return;
        }

        // Reached only when both checks pass; the store query is left to the subclass.
        QueryPurchases();
    }

    protected abstract void QueryPurchases();

    @Override
    public void RestoreInterruptedPurchases() {
        _purchaseInfoSaver.handleNotCompletedPurchases();
    }

    private void disableRestoreOnStartupFromProperty() {
        try {
            // android.os.SystemProperties is reached through reflection. Any failure, such as a
            // missing class or a null result, is logged and leaves the startup restore enabled.
            final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            final Method getMethod = SystemProperties.getMethod("get", String.class);
            final Object result = getMethod.invoke(SystemProperties, "debug.friendly.disable_restore");

            // Only the exact value 1 disables the startup restore.
            if (((String) result).equals("1")) {
                _isToDisableRestoreOnStartup = true;
            }
        } catch (Exception e) {
            _log.error("TryDisableRestoreOnStartup", e);
        }

    }

    protected void ShowLongOperationUI(boolean show) {
        // The loading indicator is shown only while a user purchase or a user restore is pending.
        if (isDoAfterInitPurchaseOrRestore())
            NativeBridge.showLoadingIndicator(true);
    }

    protected void ShowDialog(int patchLocalTextTableFontSize12, int flashShop_Dialog_PurchaseNotAvailableText) {
        NativeBridge.getPlatform().showAlert(patchLocalTextTableFontSize12, flashShop_Dialog_PurchaseNotAvailableText);
    }

    private void logStatus(String prefix, Status status){
        _log.info(prefix + "; status = " + status.toString());
    }

    /**
     * These setters change _doAfterInit and _doAfterInit_PurchaseProductId together; only a
     * purchase keeps a product id.
     */
    void SetDoAfterInit_None() {
        _doAfterInit = DoAfterInit.None;
        _doAfterInit_PurchaseProductId = null;
    }

    void SetDoAfterInit_Restore() {
        _doAfterInit = DoAfterInit.Restore;
        _doAfterInit_PurchaseProductId = null;
    }

    void SetDoAfterInit_PurchaseProductId(String productId) {
        _doAfterInit = DoAfterInit.PurchaseProductId;
        _doAfterInit_PurchaseProductId = productId;
    }

    private void reportEventIAP(String event, String key, String value) {
        try {
            reportEvent(event, StringUtils.mapOf(key, value));
        }
        catch (Exception e) {
            _log.error("ReportEventIAP", e);
        }
    }

    /**
     * Removes EVENT_ and then the configured game name before sending the event to the analytics
     * SDK; for example, EVENT_PURCHASE_COMPLETED_ALL is sent as PURCHASE_COMPLETED_ALL. When no
     * game name is configured, the fixed com.ffsvideogames. prefix is removed instead.
     */
    private void reportEvent(String event, Map params) {
        try {
            final String op_start = event.replace("EVENT_","");

            final String gameName_ = FriendsApplication.getGameConfig().getGameName();
            final String op_mid = !StringUtils.isNullOrEmpty(gameName_)
                    ? op_start.replace(gameName_, "")
                    : op_start.replace("com.ffsvideogames.", "");

            SdkInitializer.getInstance().reportEvent(op_mid, params, false);
        }
        catch (Exception e) {
            _log.error("ReportEventIAPParams", e);
        }
    }

    @Override
    public void InitPricesCompleted() {
        _log.info("InitPricesCompleted");
        _isInitPricesCompleted = true;
    }

    @Override
    public void SetTestMode(int value) {
        _testMode = value;
    }
}
