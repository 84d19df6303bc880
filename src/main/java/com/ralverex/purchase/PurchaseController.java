/*
 * Runs in-app purchases through the Play Billing client for PurchaseControllerBase. onCreate
 * builds the client and connects; once setup succeeds, StartRequestProducts fetches product
 * details into _skuDetails and then runs the follow-up action held in _doAfterInit. Purchases from
 * onPurchasesUpdated or QueryPurchases go through HandlePurchase, which checks state and signature
 * and saves a record. HandlePurchaseContinue then consumes or acknowledges the purchase and
 * reports the outcome to the base class. Native IAP mode changes which products are accepted, when
 * products may be requested, whether a purchase is consumed, and whether it counts as restored.
 */
package com.ralverex.purchase;

import app.feedback.SdkInitializer;

import billing.AcknowledgeParams;
import billing.BillingStateListener;
import billing.ConsumeParams;
import billing.PurchaseQueryParams;
import billing.PurchasesUpdateListener;

import purchasing.BillingCallbacks;
import purchasing.PurchaseValidator;
import purchasing.StringUtils;

import logging.Logger;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.ralverex.CrashLifecycleHelper;
import com.ralverex.FriendsApplication;
import com.ralverex.bridge.NativeBridge;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Play Billing front end for PurchaseControllerBase. Purchases are saved before fulfilment and
 * marked fulfilled once the store call succeeds.
 */
@Keep
public class PurchaseController extends PurchaseControllerBase
    implements BillingStateListener, PurchasesUpdateListener {

  final private Logger _log = Logger.getLogger("PurchaseController");

  /**
   * The client is null until onCreate builds it and is closed in onDestroy; every store call in
   * this class goes through it.
   */
  private com.android.billingclient.api.a_2 _billingClient;

  // Map SkuDetails are related with product id as a key
  private final HashMap<String, com.android.billingclient.api.SkuDetails> _skuDetails =
      new HashMap<>();

  /**
   * This returns StoreAppIdResolver's value, an empty string.
   */
  @Override
  public String GetStoreAppId() {
    return StoreAppIdResolver.resolveStoreAppId(this);
  }

  /**
   * The first entry of purchase.f() serves as the sku, and any later entries are ignored.
   */
  private String GetPurchaseSku(com.android.billingclient.api.Purchase purchase) {
    return purchase.f().get(0);
  }

  private void HandlePurchase(
      final com.android.billingclient.api.Purchase purchase,
      final int status,
      final boolean isRestored) {
    String sku = GetPurchaseSku(purchase);

    // Outside native IAP mode only the non-consumable product is accepted
    if (!FriendsApplication.isNativeIapMode()) {
      // A purchase of any id other than the non-consumable one fails with "$Wrong purchase" and is
      // never saved.
      final String productId = GetNonConsumableProductId();
      if (!sku.equals(productId)) {
        OnPurchaseFailed("$Wrong purchase", 0, "HandlePurchase", sku);
        return;
      }
    }

    // 1 - purchased, 2 - pending
    if (purchase.b() != 1) {
      if (purchase.b() == 2) {
        _log.warn("HandlePurchase PENDING");
      }
      // A purchase in any state other than 1, including a pending one, is reported as failed, and
      // nothing is saved or acknowledged for it here.
      OnPurchaseFailed("Purchase is pending", 0, "", sku);
      return;
    }

    // Validation uses the public key from the security config. A failure stops before the record
    // is saved, so an unvalidated purchase is not stored.
    if (!PurchaseValidator.validate(
        purchase, FriendsApplication.getSecurityConfig().getPublicKey())) {
      OnPurchaseFailed("EVENT_PURCHASE_ERROR_VALIDATION", 0, "", sku);
      return;
    }
    // Saved before acknowledge or consume so an interrupted purchase stays on record; onResult
    // marks it fulfilled on success.
    _purchaseInfoSaver.addPurchaseInfo(purchase.d(), sku, new Date(purchase.c()));

    String message = String.format("HandlePurchase begin: %s, isRestored = %s", sku, (isRestored ? "1" : "0"));
    _log.info(message);

    // Test mode 11 stops right after saving. The record stays saved but not fulfilled, and the
    // purchase is neither acknowledged nor consumed.
    if (_testMode == 11) {
      return;
    }

    HandlePurchaseContinue(purchase.d(), sku, status, isRestored, purchase);
  }

  /**
   * Called with the Purchase from HandlePurchase and with null from FulfillPurchase.
   */
  private void HandlePurchaseContinue(
      final String purchaseToken,
      final String sku,
      final int status,
      final boolean isRestored,
      final com.android.billingclient.api.Purchase purchase) {
    // Code 0 (OK) marks the saved record fulfilled. Test mode 12 stops right after that and skips
    // AfterFulfillPurchase.
    final BillingCallbacks.ResultCallback onResult = (result, errorMessage) -> {
          if (result.b() == 0) {
            _purchaseInfoSaver.markFulfilled(purchaseToken);
            if (_testMode == 12) {
              return;
            }
            AfterFulfillPurchase(purchaseToken, sku, status, isRestored);
          } else {
            OnPurchaseFailed(errorMessage, result.b(), "", sku);
          }
        };

    // Consuming lets a consumable be bought again. Its result reaches onResult with a
    // consume-specific error text.
    Runnable consumeProduct = () -> {
      ConsumeParams consumeParams =
          ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
      _billingClient.b(
          consumeParams,
          (result, consumedToken) -> onResult.onResult(result, "$Error while consuming purchase"));
    };
    Runnable acknowledgeProduct = () -> {
      // When purchase.g() is true, the acknowledge call is skipped and OnPurchaseSucceededGoogle
      // runs directly. On that path the saved record is not marked fulfilled and
      // AfterFulfillPurchase is not called.
      if (!purchase.g()) {
        AcknowledgeParams acknowledgePurchaseParams =
            AcknowledgeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        _billingClient.a(
            acknowledgePurchaseParams,
            result -> onResult.onResult(result, "$Error while acknowledging purchase"));
      } else {
        OnPurchaseSucceededGoogle(purchaseToken, sku, status, isRestored);
      }
    };

    // Outside native IAP mode every purchase is acknowledged; in native mode NativeBridge decides
    // per sku whether to consume it.
    if (FriendsApplication.isNativeIapMode()) {
      boolean isConsumable = NativeBridge.isIapIdConsumable(sku);
      if (isConsumable) {
        consumeProduct.run();
      }
      else {
        acknowledgeProduct.run();
      }
    } else {
      acknowledgeProduct.run();
    }
  }

  /**
   * Reached from onResult after a successful store call; the base class runs first, then success
   * is reported.
   */
  @Override
  public void AfterFulfillPurchase(
      final String purchaseToken, final String sku, final int status, final boolean isRestored) {
    super.AfterFulfillPurchase(purchaseToken, sku, status, isRestored);
    OnPurchaseSucceededGoogle(purchaseToken, sku, status, isRestored);
  }

  /**
   * This runs the base step, then the consume or acknowledge step for the given token and sku.
   */
  @Override
  public void FulfillPurchase(
      final String purchaseToken, final String sku, final int status, final boolean isRestored) {
    super.FulfillPurchase(purchaseToken, sku, status, isRestored);
    HandlePurchaseContinue(purchaseToken, sku, status, isRestored, null);
  }

  protected void OnPurchaseSucceededGoogle(
      final String purchaseToken, final String sku, final int status, final boolean isRestored) {
    // Only status 0 counts as success, so a purchase delivered with code 7 from onPurchasesUpdated
    // reaches the base class with isSuccess false. Tracking also needs cached details for the sku
    // and is skipped when they were never fetched.
    boolean isSuccess = status == 0;
    if (isSuccess) {
      com.android.billingclient.api.SkuDetails skuDetails = _skuDetails.get(sku);
      if (skuDetails != null) {
        String currency = skuDetails.d();
        double price = GetPriceInDouble(skuDetails);
        SdkInitializer.getInstance().trackPurchase(sku, currency, price);
      }
    }

    super.OnPurchaseSucceeded(purchaseToken, sku, isSuccess, isRestored);
  }

  private double GetPriceInDouble(com.android.billingclient.api.SkuDetails skuDetails) {
    // This divides skuDetails.c() by one million, so 1990000 becomes 1.99.
    return 1. * skuDetails.c() / 1000000.;
  }

  /**
   * Unknown codes give an empty string; for example, 7 gives ITEM_ALREADY_OWNED.
   */
  protected String GetErrorStringByCode(int code) {
    return switch (code) {
      case -3 -> "SERVICE_TIMEOUT";
      case -2 -> "FEATURE_NOT_SUPPORTED";
      case -1 -> "SERVICE_DISCONNECTED";
      case 0 -> "OK";
      case 1 -> "USER_CANCELED";
      case 2 -> "SERVICE_UNAVAILABLE";
      case 3 -> "BILLING_UNAVAILABLE";
      case 4 -> "ITEM_UNAVAILABLE";
      case 5 -> "DEVELOPER_ERROR";
      case 6 -> "ERROR";
      case 7 -> "ITEM_ALREADY_OWNED";
      case 8 -> "ITEM_NOT_OWNED";
      default -> "";
    };
  }

  @Override
  public String IAPHandler_GetIAPProperty(String productId, int property) {
    com.android.billingclient.api.SkuDetails skuDetails = _skuDetails.get(productId);
    String value = "";
    if (skuDetails == null) {
      return "";
    }

    if (property == 1) {
      value = skuDetails.f();
    } else if (property == 2) {
      value = skuDetails.a();
    } else if (property == 3) {
      // Non-breaking spaces become plain spaces before the display check.
      String price = skuDetails.b().replace('\u00a0', ' ');
      boolean isDisplayable = StringUtils.isDisplayable(price);
      boolean hasUnknownChars = price.contains("?");
      // Fall back to currency code and numeric price when the formatted price can't be shown
      if (!isDisplayable || hasUnknownChars) {
        String currency = skuDetails.d();
        double priceValue = GetPriceInDouble(skuDetails);
        price = String.format(Locale.US, "%s %.2f", currency, Float.valueOf((float) priceValue))
            .replace('\u00a0', ' ');
        StringUtils.isDisplayable(price);
      }
      value = StringUtils.normalizePrice(price);
    }
    return value;
  }

  @Override
  protected boolean IsErrorCodeCancelled(int code) {
    // Only code 1, which GetErrorStringByCode names USER_CANCELED, counts as cancelled.
    return code == 1;
  }

  @Override
  public void InitPricesCompleted() {
    super.InitPricesCompleted();
    // In native mode the product request was blocked until prices were initialised, so it is
    // retried here.
    StartRequestProducts();
  }

  /**
   * Every early return leaves _skuDetails unchanged. Callers such as
   * StartPurchaseIsCanStartPurchase return false and depend on a later call.
   */
  private void StartRequestProducts() {
    _log.info("StartRequestProducts begin");

    if (!_billingClient.d()) {
      _log.info("StartRequestProducts _billingClient.isReady() == false. Return.");
      return;
    }

    // In native mode the request waits for InitPricesCompleted and runs only while the cache is
    // empty. Outside native mode each call fetches again and overwrites entries.
    if (FriendsApplication.isNativeIapMode()) {
      if (!_isInitPricesCompleted) {
        _log.info("StartRequestProducts _isInitPricesCompleted == false. Return.");
        return;
      }
      if (!_skuDetails.isEmpty()) {
        _log.info("StartRequestProducts _skuDetails.isEmpty() == false. Return.");
        return;
      }
    }

    List<String> skuList = GetProductIds();
    if (skuList.isEmpty()) {
      _log.info("StartRequestProducts skuList.isEmpty() == true. Return.");
      return;
    }

    ShowLongOperationUI(true);

    com.android.billingclient.api.f_2.a_2 builder =
        com.android.billingclient.api.f_2.c();
    // Only in-app products are requested, the same product type QueryPurchases uses.
    builder.b(skuList).c("inapp");

    _billingClient.h(
        builder.a(),
        (billingResult, skuDetailsList) -> {
          if (billingResult.b() == 0
              && !skuDetailsList.isEmpty()) {
            _log.info("StartRequestProducts OK. list.size() = " + skuDetailsList.size());

            // Save parsed data
            for (com.android.billingclient.api.SkuDetails skuDetails : skuDetailsList) {
              // Entries are keyed by skuDetails.e(), the key that every _skuDetails lookup by
              // product id in this class expects.
              String id = skuDetails.e();

              _skuDetails.put(id, skuDetails);

              if (FriendsApplication.isNativeIapMode()) {
                // In native mode each id the store returns is confirmed to native code.
                NativeBridge.confirmIapId(id);
              }
            }

            // The deferred action runs only after details arrive, because purchases and restores
            // look products up in _skuDetails. For example, after onCreate outside native mode,
            // _doAfterInit is RestoreAfterInit, so the first successful fetch calls
            // RestorePurchase(false).
            if (_doAfterInit == DoAfterInit.RestoreAfterInit) {
              RestorePurchase(false);
            } else if (_doAfterInit == DoAfterInit.PurchaseProductId) {
              StartPurchaseStep2(_doAfterInit_PurchaseProductId);
            } else if (_doAfterInit == DoAfterInit.Restore) {
              RestorePurchase(true);
            }
          } else if (billingResult.b() == 0
              && skuDetailsList.isEmpty()) {
            // Code 0 with an empty list means none of the requested ids was found in the store.
            OnPurchaseFailed(
                "EVENT_PURCHASE_ERROR_PRODUCT_NOT_FOUND", billingResult.b(), "", "");
          } else {
            OnPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", billingResult.b(), "", "");
          }
        });
  }

  @Override
  protected boolean StartPurchaseIsCanStartPurchase(String productId) {
    // A false result asks the caller to retry later. A missing connection starts one, and a
    // missing product starts a details request.
    super.StartPurchaseIsCanStartPurchase(productId);

    if (!_billingClient.d()) {
      _log.info("StartPurchaseIsCanStartPurchase _billingClient.isReady() == false");
      StartConnectionToServer();
      return false;
    }

    com.android.billingclient.api.SkuDetails skuDetails = _skuDetails.get(productId);
    if (skuDetails == null) {
      _log.info(String.format("StartPurchaseIsCanStartPurchase skuDetails(id = %s) == null", productId));
      StartRequestProducts();
      return false;
    }

    return true;
  }

  @Override
  protected void StartPurchaseStep2(String productId) {
    _log.info("StartPurchaseStep2 begin");

    ShowLongOperationUI(true);

    com.android.billingclient.api.SkuDetails skuDetails = _skuDetails.get(productId);
    if (skuDetails == null) {
      _log.warn("StartPurchaseStep2 skuDetails == null");
    }

    com.android.billingclient.api.c_2 flowParams =
        com.android.billingclient.api.c_2.a()
            .b(skuDetails)
            .a();

    Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
    // A non-zero code means the purchase screen was not launched. Once it launches, the outcome
    // arrives later in onPurchasesUpdated.
    int responseCode = _billingClient.e(activity, flowParams).b();

    if (responseCode == 0) {
      _log.info("StartPurchaseStep2 success");
      return;
    } else {
      _log.warn("StartPurchaseStep2 failed");
      OnPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", responseCode, "", skuDetails.e());
    }
  }

  private void StartConnectionToServer() {
    // When already connected this returns at once. Otherwise this object becomes the setup
    // listener, so the result arrives in onBillingSetupFinished or onBillingServiceDisconnected.
    if (_billingClient.d()) {
      return;
    }

    ShowLongOperationUI(true);

    _log.info("StartConnectionToServer");
    _billingClient.i(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The client must exist before StartConnectionToServer below, which uses it.
    _billingClient =
        com.android.billingclient.api.a_2.f(FriendsApplication.getContext())
            .b()
            .d(this)
            .a();

    // Outside native IAP mode the first product fetch is followed by a restore; native mode waits
    // for explicit requests.
    _doAfterInit = DoAfterInit.RestoreAfterInit;
    if (FriendsApplication.isNativeIapMode()) {
      _doAfterInit = DoAfterInit.None;
    }

    StartConnectionToServer();

    OnInitCompleted();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStop() {
    // This saves state through CrashLifecycleHelper without calling the base onStop.
    CrashLifecycleHelper.saveStateOnStop(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // This guards the case where onCreate never created the client.
    if (_billingClient == null) {
      return;
    }

    _billingClient.c();
  }

  @Override
  public void onBillingSetupFinished(com.android.billingclient.api.d_2 result) {
    if (result.b() == 0) {
      _log.info("OnBillingInitializeSucceeded");

      // A successful setup goes straight to fetching product details.
      StartRequestProducts();
    } else if (result.b() == 3) {
      // Billing unavailable
      _log.warn("OnBillingInitializeFailed: " + result.a());
      // Code 3 is reported as not allowed; every other failure is reported as a connection error.
      OnPurchaseFailed("EVENT_PURCHASE_ERROR_NOT_ALLOWED", result.b(), "", "");
    } else {
      _log.warn("OnBillingInitializeFailed: " + result.a());
      OnPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", result.b(), "", "");
    }
  }

  @Override
  public void onPurchasesUpdated(
      com.android.billingclient.api.d_2 result,
      List<com.android.billingclient.api.Purchase> purchases) {
    final String purchasesSize =
        purchases != null ? String.valueOf(purchases.size()) : "null";
    _log.info("onPurchasesUpdated begin. purchases.size() = " + purchasesSize);

    String sku;
    // The first purchase's sku labels any failure below, and with no purchases the label is empty.
    if (purchases != null && purchases.size() > 0) {
      sku = GetPurchaseSku(purchases.get(0));
    } else {
      sku = "";
    }

    // Code 0 is a fresh purchase with isRestored false, while code 7 with purchases is handled as
    // restored.
    if (result.b() == 0
        && purchases != null) {
      for (com.android.billingclient.api.Purchase purchase : purchases) {
        HandlePurchase(purchase, result.b(), false);
      }
    }
    // Item is already owned on the user's account
    else if (result.b() == 7
        && purchases != null) {
      for (com.android.billingclient.api.Purchase purchase : purchases) {
        HandlePurchase(purchase, result.b(), true);
      }
    } else if (result.b() == 1) {
      OnPurchaseFailed("", result.b(), "", sku);
    } else if (result.b() == -1) {
      OnPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", result.b(), "", sku);
    }
    // Item is already owned on the user's account
    else if (result.b() == 7) {
      // Code 7 without a purchase list queries owned purchases and sets Restore, so a later
      // product fetch restores all purchases.
      _doAfterInit = DoAfterInit.Restore;
      QueryPurchases();
    } else {
      OnPurchaseFailed("", result.b(), "", sku);
    }
  }

  @Override
  public void onBillingServiceDisconnected() {
    _log.info("onBillingServiceDisconnected");
    // No reconnect starts here; StartPurchaseIsCanStartPurchase reconnects on the next purchase
    // attempt.
    OnPurchaseFailed("EVENT_PURCHASE_ERROR_CONNECTION", 0, "onBillingServiceDisconnected", "");
  }

  /** Queries owned in-app purchases. */
  @Override
  protected void QueryPurchases() {
    _log.info("QueryPurchases begin");

    PurchaseQueryParams params =
        PurchaseQueryParams.newBuilder()
            .setProductType("inapp")
            .build();

    _billingClient.g(
        params,
        (billingResult, purchasesList) -> {
          boolean processed = false;

          if (billingResult.b() == 0
              && purchasesList != null) {
            _log.info("QueryPurchases. OK. purchasesList.size() = " + purchasesList.size());

            for (com.android.billingclient.api.Purchase purchase : purchasesList) {
              // Owned purchases count as restored, except consumables in native mode, which are
              // handled as new purchases.
              boolean isRestored = true;
              if (FriendsApplication.isNativeIapMode()) {
                isRestored =
                    !NativeBridge.isIapIdConsumable(GetPurchaseSku(purchase));
              }
              HandlePurchase(purchase, billingResult.b(), isRestored);
              processed = true;
            }
          }

          // An error result and an empty list both count as nothing restored. Outside native mode,
          // a native purchased flag is then revoked so the native unlock matches what the store
          // reports.
          if (!processed) {
            OnPurchaseFailed("EVENT_PURCHASE_ERROR_RESTORE_EMPTY", 0, "QueryPurchases", "");
            if (!FriendsApplication.isNativeIapMode()) {
              if (NativeBridge.nativeIsPurchased()) {
                NativeBridge.notifyPurchaseFailed("ACTION_REVOKE_PURCHASE");
              }
            }
          }
        });
  }
}
