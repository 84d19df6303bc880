package com.ralverex.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import app.feedback.AppInfoProvider;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralverex.GameActivity;
import com.ralverex.bridge.NativeBridge;

import gamestub.GameCalls;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The game's purchase calls on the billing stand-in (F2P, native IAP mode: the default build). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Prices use micros, so 990000 is 0.99 and 4990000 is 4.99; the euro price string holds a
     * no-break space before the sign.
     */
    private static final String GEMS = "{\"id\":\"gems_100\",\"title\":\"Gems\",\"description\":\"100 gems\","
            + "\"price\":\"$0.99\",\"price_amount_micros\":990000,\"currency\":\"USD\"}";
    private static final String UNLOCK = "{\"id\":\"unlock_all\",\"title\":\"Unlock\",\"description\":\"All levels\","
            + "\"price\":\"4,99\u00a0€\",\"price_amount_micros\":4990000,\"currency\":\"EUR\"}";

    @Before
    public void setUp() throws Exception {
        // setUp writes both products to a temporary JSON file named by billing.products.
        // game.iap.ids marks gems_100 as consumable and lists unlock_all without a mark. The game
        // is then started so each test has a live purchase controller; calls go through the native
        // bridge, and checks cover the game calls and logged analytics events.
        File products = File.createTempFile("products", ".json");
        Files.write(products.toPath(), ("[" + GEMS + "," + UNLOCK + "]").getBytes("UTF-8"));
        System.setProperty("billing.products", products.getPath());
        System.setProperty("game.iap.ids", "gems_100:consumable,unlock_all");
        a_2.setPurchasesForTest();
        startGame();
    }

    private static void startGame() throws Exception {
        // Clearing the cached purchaseController on the AppInfoProvider singleton means the
        // activity built next does not reuse the previous test's controller.
        Field field = AppInfoProvider.class.getDeclaredField("purchaseController");
        field.setAccessible(true);
        field.set(AppInfoProvider.getInstance(), null);
        Robolectric.buildActivity(GameActivity.class).setup();
        idle();
    }

    /**
     * Order matters: the looper runs first so pending work records its calls, and only then are
     * calls and events cleared.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
        GameCalls.clear();
        FirebaseAnalytics.getLoggedEvents().clear();
    }

    private static void initPrices() {
        NativeBridge.InAppPurchaseManager_InitPricesCompleted();
        idle();
    }

    private static PurchaseController controller() {
        return (PurchaseController) AppInfoProvider.getInstance().getPurchaseController();
    }

    /**
     * Idles before comparing so posted callbacks are included; events are compared by name only,
     * in the order they were logged.
     */
    private static void assertGot(List<String> calls, String... events) {
        ShadowLooper.idleMainLooper();
        assertEquals(calls, GameCalls.callsBesidesConsole());
        assertEquals(Arrays.asList(events), FirebaseAnalytics.getLoggedEvents().stream().map(e -> e.first).collect(Collectors.toList()));
    }

    /**
     * For example iap("gems_100", false, "EVENT_PURCHASE_ERROR_OTHER", "") gives
     * nativeIAPHandlerOnPurchaseCallback(gems_100, false, EVENT_PURCHASE_ERROR_OTHER, ).
     */
    private static List<String> iap(String id, boolean ok, String op, String extra) {
        return Arrays.asList("nativeIAPHandlerOnPurchaseCallback(" + id + ", " + ok + ", " + op + ", " + extra + ")");
    }

    private static Purchase purchase(String sku, String token) throws Exception {
        // The token given here becomes the order key in the saved preferences, as t1 gives
        // t1_state in the tests below.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"acknowledged\":false}", "c2lnbmF0dXJl");
    }

    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("purchaseinfosaver", Context.MODE_PRIVATE);
    }

    /** What HandlePurchase does once the signature check has passed: save, then acknowledge or consume. */
    private static void afterCheck(Purchase purchase) throws Exception {
        String sku = purchase.f().get(0);
        controller()._purchaseInfoSaver.addPurchaseInfo(purchase.d(), sku, new Date(purchase.c()));
        // HandlePurchaseContinue is private, so it is reached by reflection; the parameter types
        // listed must match its signature exactly, or the lookup throws NoSuchMethodException.
        Method next = PurchaseController.class.getDeclaredMethod("HandlePurchaseContinue",
                String.class, String.class, int.class, boolean.class, Purchase.class);
        next.setAccessible(true);
        next.invoke(controller(), purchase.d(), sku, 0, false, purchase);
    }

    @Test
    public void initPricesConfirmsTheStoreProductsToTheGame() {
        NativeBridge.InAppPurchaseManager_InitPricesCompleted();
        ShadowLooper.idleMainLooper();
        // Both configured ids are confirmed, gems_100 first and then unlock_all.
        assertGot(Arrays.asList("nativeIAPHandlerConfirmId(gems_100)", "nativeIAPHandlerConfirmId(unlock_all)"));
    }

    @Test
    public void consumablePurchaseEndsUnpaidAsCancelled() {
        initPrices();
        NativeBridge.InAppPurchaseManager_PurchaseConsumableIAP("gems_100");
        // A consumable purchase that is not paid ends as a cancel: the callback has empty id and
        // operation, and only the cancel event for gems_100 is logged.
        assertGot(iap("", false, "", ""), "PURCHASE_FAILED_CANCELLED_gems_100");
    }

    @Test
    public void nonConsumablePurchaseWithoutNetworkIsAConnectionError() {
        initPrices();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NativeBridge.InAppPurchaseManager_PurchaseNonConsumableIAP("unlock_all");
        // A missing network gives EVENT_PURCHASE_ERROR_CONNECTION and logs both the per-product
        // failure event and the ALL failure event.
        assertGot(iap("unlock_all", false, "EVENT_PURCHASE_ERROR_CONNECTION", ""),
                "PURCHASE_FAILED_NOINTERNET_unlock_all", "PURCHASE_FAILED_ALL");
    }

    @Test
    public void purchaseBeforeThePricesAreFetchedFails() {
        // There is no initPrices here, so the products are not fetched yet and the purchase ends
        // as EVENT_PURCHASE_ERROR_OTHER.
        NativeBridge.InAppPurchaseManager_PurchaseConsumableIAP("gems_100");
        assertGot(iap("gems_100", false, "EVENT_PURCHASE_ERROR_OTHER", ""),
                "PURCHASE_FAILED_OTHER_gems_100", "PURCHASE_FAILED_ALL");
    }

    @Test
    public void userRestoresWithNothingOwnedReportRestoreEmpty() {
        initPrices();
        // A restore with false must report an empty restore; the already-purchased button must
        // give the same result, with idle clearing the records between the two.
        NativeBridge.RestorePurchases(false);
        assertGot(iap("", false, "EVENT_PURCHASE_ERROR_RESTORE_EMPTY", ""), "RESTORE_FAILED_RESTORE_EMPTY_unlock_all", "RESTORE_FAILED_ALL");
        idle();
        NativeBridge.OnAlreadyPurchasedPressed();
        assertGot(iap("", false, "EVENT_PURCHASE_ERROR_RESTORE_EMPTY", ""), "RESTORE_FAILED_RESTORE_EMPTY_unlock_all", "RESTORE_FAILED_ALL");
    }

    @Test
    public void silentRestoreStaysQuiet() {
        initPrices();
        // With true the restore still calls back but names no error and logs no events.
        NativeBridge.RestorePurchases(true);
        assertGot(iap("", false, "", ""));
    }

    @Test
    public void unlockNowDoesNothingInTheF2PBuild() {
        initPrices();
        NativeBridge.OnUnlockNowPressed();
        assertGot(Arrays.asList());
    }

    @Test
    public void iapPropertiesComeFromTheFetchedProducts() {
        // Before initPrices every property is empty; the values below show property 1 as the title
        // and 2 as the description.
        assertEquals("", NativeBridge.IAPHandler_GetIAPProperty("unlock_all", 1));
        initPrices();
        assertEquals("Unlock", NativeBridge.IAPHandler_GetIAPProperty("unlock_all", 1));
        assertEquals("All levels", NativeBridge.IAPHandler_GetIAPProperty("unlock_all", 2));
        // The test device's font draws no glyph, so the price falls back to currency and amount.
        assertEquals("EUR 4.99", NativeBridge.IAPHandler_GetIAPProperty("unlock_all", 3));
        assertEquals("", NativeBridge.IAPHandler_GetIAPProperty("unknown", 1));
    }

    @Test
    public void interruptedFulfilledOrdersAreReplayedUntilTheGameHandlesThem() throws Exception {
        // o1 is saved with state 2 and o2 with state 3. Only o1 is replayed, so state 2 counts as
        // fulfilled but not yet handled and state 3 as handled.
        saved().edit().putString("o1_sku", "game_pack").putLong("o1_date", 1L).putInt("o1_state", 2)
                .putString("o2_sku", "unlock_all").putLong("o2_date", 1L).putInt("o2_state", 3).commit();
        startGame();
        NativeBridge.Purchase_RestoreInterruptedPurchases();
        // The event name keeps the whole product id, "game" included.
        assertGot(iap("game_pack", true, "EVENT_PURCHASE_COMPLETE", "o1"),
                "RESTORE_COMPLETED_ON_STARTUP_game_pack", "PURCHASE_COMPLETED_ON_STARTUP_ALL");

        // The game's handled report moves o1 to state 3, the state that o2 shows is not replayed.
        NativeBridge.Purchase_HandledInAppFromLuaSide("o1", "game_pack");
        ShadowLooper.idleMainLooper();
        assertEquals(3, saved().getInt("o1_state", 0));
    }

    @Test
    public void samsungTestModeIsOnlyLogged() {
        // This setting only logs: no game calls, no events and no toast.
        NativeBridge.Purchase_SamsungSetOperationModeTest();
        assertGot(Arrays.asList());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aPurchaseAddedByTheTestIsRefusedByTheSignatureCheck() throws Exception {
        initPrices();
        Purchase owned = purchase("unlock_all", "t1");
        a_2.setPurchasesForTest(owned);
        // The signature on this purchase is refused by the check. The restore must report
        // EVENT_PURCHASE_ERROR_VALIDATION, save nothing and leave g() false.
        NativeBridge.RestorePurchases(false);
        assertGot(iap("unlock_all", false, "EVENT_PURCHASE_ERROR_VALIDATION", ""),
                "RESTORE_FAILED_VALIDATION_unlock_all", "RESTORE_FAILED_ALL");
        assertTrue(!owned.g() && saved().getAll().isEmpty());
    }

    @Test
    public void afterTheCheckANonConsumableIsAcknowledgedSavedAndReported() throws Exception {
        initPrices();
        Purchase owned = purchase("unlock_all", "t1");
        a_2.setPurchasesForTest(owned);
        controller().SetDoAfterInit_PurchaseProductId("unlock_all");
        afterCheck(owned);
        // A non-consumable completes with its token t1 as the extra value. It logs purchase, then
        // the per-product and ALL completions, and is saved with state 2.
        assertGot(iap("unlock_all", true, "EVENT_PURCHASE_COMPLETE", "t1"),
                "purchase", "PURCHASE_COMPLETED_unlock_all", "PURCHASE_COMPLETED_ALL");
        assertTrue(owned.g());
        assertEquals(2, saved().getInt("t1_state", 0));
    }

    @Test
    public void afterTheCheckAConsumableIsConsumed() throws Exception {
        initPrices();
        Purchase owned = purchase("gems_100", "t2");
        a_2.setPurchasesForTest(owned);
        controller().SetDoAfterInit_PurchaseProductId("gems_100");
        afterCheck(owned);
        assertGot(iap("gems_100", true, "EVENT_PURCHASE_COMPLETE", "t2"),
                "purchase", "PURCHASE_COMPLETED_gems_100", "PURCHASE_COMPLETED_ALL");
        // Consumed: the store no longer owns it, so a second consume fails.
        idle();
        afterCheck(owned);
        // The second run must report a failure with empty operation and extra, and log no events.
        assertGot(iap("gems_100", false, "", ""));
    }

    @Test
    public void testMode12StopsAfterMarkingTheOrderFulfilled() throws Exception {
        initPrices();
        Purchase owned = purchase("gems_100", "t3");
        a_2.setPurchasesForTest(owned);
        // Test mode 12 stops the continuation once the saved state reaches 2, so no call or event
        // follows.
        NativeBridge.Purchase_SetTestMode(12);
        afterCheck(owned);
        assertGot(Arrays.asList());
        assertEquals(2, saved().getInt("t3_state", 0));
    }
}
