/*
 * Routes calls both ways between the native game engine and Android services. Native code calls
 * the static methods marked @CalledFromNative, and Java code calls the public call/notify methods
 * to reach native functions. Work that touches UI, purchases, analytics, auth, notifications or
 * storage is posted to the main thread through platform.runOnMainThread. Calls into native game
 * code are posted to the engine's GL thread with Cocos2dxHelper.runOnGLThread. Methods that return
 * a value get it on the caller's thread. One Platform instance, fetched when the class loads,
 * backs the platform work, and pendingLogs holds console lines logged before an activity exists
 * until flushPendingLogs resends them.
 */
package com.ralverex.bridge;

import app.feedback.AppInfoProvider;
import platform.EventType;
import platform.Platform;
import platform.PlatformFactory;
import app.feedback.SdkInitializer;

import utils.DeviceInfoUtils;
import utils.StringUtils;

import logging.Logger;

import notifications.LocalNotificationManager;
import notifications.NotificationTrigger;

import wallpaper.WallpaperSaver;

import app.permissions.StoragePermission;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverex.FriendsApplication;
import com.ralverex.R;
import com.ralverex.InputFilterFactory;
import com.ralverex.crashmanager.CrashManagerFacade;
import com.ralverex.firebase.AuthProvider;
import com.ralverex.firebase.CatalogProvider;
import com.ralverex.firebase.F2PPricesProvider;
import com.ralverex.helpers.CalledFromNative;
import com.ralverex.purchase.StorePurchaseHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Центральный мост между Java-частью приложения и нативной C++ логикой игры/движка.
 * <p>
 * Обеспечивает доступ к платформенным функциям, вызываемым из C++ через JNI,
 * передаёт выполнение на игровой поток и предоставляет API
 * для взаимодействия с движком, консолью логов, покупками, уведомлениями и аналитикой.
 * </p>
 */
public class NativeBridge {
    // Для отложенной записи в лог (на случай, если внутриигровая консоль еще не готова).
    // Set up first: a line logged while the fields below are set up is queued here.
    private static final ArrayList<String> pendingLogs = new ArrayList<>();

    /** Логгер для этого класса */
    private static final Logger logger = Logger.getLogger("NativeBridge");

    // Платформа
    private static final Platform platform = PlatformFactory.getPlatform();

    // Пустые заглушки
    @SuppressWarnings("unused")
    private static void stubAction() {
    }

    /**
     * Empty bodies: postStubAction and postNoArgsStubAction queue stubAction and stubNoArgsAction
     * on the GL thread, so the post happens but the queued work does nothing.
     */
    @SuppressWarnings("unused")
    private static void stubNoArgsAction() {
    }

    @SuppressWarnings("unused")
    private static void setUseCustomKeyboard(boolean flag) {
        // Reached only through SetIsUseFriendsKeyboard, which posts it to the main thread, and it
        // relies on Cocos2dxActivity.getInstance() returning the running activity.
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        activity.setUseCustomKeyboard(flag);
    }

    @SuppressWarnings("unused")
    private static void setKeepScreenOn(boolean isOn) {
        // Main-thread side of PreventDeviceFromSleeping; the flag goes straight to the activity
        // with no state kept in this class.
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        activity.setKeepScreenOn(isOn);
    }

    @SuppressWarnings("unused")
    private static void setEmailProperties(boolean isAttachLog) {
        // Native code reaches this through EmailSetProps. The attach-log choice is stored by
        // platform, not by this class, and it is read by platform when a report is sent.
        platform.setPendingReport(isAttachLog);
    }

    @SuppressWarnings("unused")
    private static void sendEmail(String toAddress, String subject, String message) {
        // Posted by OpenEmail; address, subject and message reach platform.sendFeedbackEmail
        // unchanged and in the same order.
        platform.sendFeedbackEmail(toAddress, subject, message);
    }

    @SuppressWarnings("unused")
    private static void setCurrentSceneName(String value) {
        // The scene name from PlayField_SetCurrentSceneName is handed to platform.setText with no
        // processing here.
        platform.setText(value);
    }

    @SuppressWarnings("unused")
    private static void openGameStoreUrl(String url) {
        // Posted by OpenGameStoreURL; the URL is passed on exactly as native code sent it.
        platform.openAppPage(url);
    }

    /**
     * Показать индикатор длительной операции
     */
    public static void showLoadingIndicator(boolean receiveTouches) {
        // Logs on the calling thread, then posts the view change to the main thread, because
        // Android views in the activity layout may only be touched on that thread.
        logger.info("ShowLongOperationUI");
        runOnPlatformThread(() -> displayLoadingIndicator(receiveTouches));
    }

    private static void displayLoadingIndicator(boolean receiveTouches) {
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        // Shows the overlay on the activity's root layout. receiveTouches is forwarded as is, and
        // the native entry ShowLongOperationUI always passes true.
        activity.getLongOperationUI().show(activity, activity.getRootLayout(), receiveTouches);
    }

    /**
     * Сохранить обои и показать сообщение о результате
     */
    private static void saveWallpaperToGallery(final byte[] data) {
        // Runs on the main thread, reached only through SaveWallpaperJpg via
        // runWithStoragePermission, so the dialog below is shown from the UI thread.
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        // Success and failure each show their own title and message through activity.showDialog.
        if (WallpaperSaver.save(data, activity)) {
            Resources resources = activity.getResources();
            activity.showDialog(resources.getString(R.string.wallpaper_saved_title), resources.getString(R.string.wallpaper_saved_message));
        } else {
            Resources resources = activity.getResources();
            activity.showDialog(resources.getString(R.string.wallpaper_failed_title), resources.getString(R.string.wallpaper_failed_message));
        }
    }

    /**
     * Выполнить действие, при необходимости сначала запросив разрешение на запись
     */
    private static void runWithStoragePermission(Runnable runnable) {
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        // With permission already granted the action runs at once, on this same thread; otherwise
        // it is handed to the permission requester and this method returns before the action has
        // run.
        if (StoragePermission.isGranted(activity)) {
            runnable.run();
        } else {
            // Запросить разрешение; действие выполняется после ответа пользователя
            activity.getPermissionRequester().requestPermission((isGranted) -> runAfterStoragePermission(runnable, isGranted));
        }
    }

    @SuppressWarnings("unused")
    private static void runAfterStoragePermission(final Runnable runnable, boolean granted) {
        // Runs the action from inside the permission callback, on whichever thread the requester
        // calls back on.
        runnable.run();
    }

    /**
     * Скрыть индикатор длительной операции
     */
    public static void hideLoadingIndicator(boolean receiveTouches) {
        // Mirrors showLoadingIndicator: logs here and hides on the main thread, and
        // HideLongOperationUI passes true.
        logger.info("HideLongOperationUI");
        runOnPlatformThread(() -> setLoadingIndicatorVisible(receiveTouches));
    }

    private static void setLoadingIndicatorVisible(boolean receiveTouches) {
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        // receiveTouches is forwarded to hide, the same kind of flag the show path passes to show.
        activity.getLongOperationUI().hide(receiveTouches);
    }

    /**
     * Вывести этот лог в консоли
     */
    private static void writeLog(boolean onlyConsole, final String text) {
        // onlyConsole picks the native target: true calls nativeLogToConsoleOnly, false calls
        // nativeLogToConsole. This runs inside the GL-thread post made by logToConsole, so the
        // native call happens on the engine thread.
        if (onlyConsole) {
            nativeLogToConsoleOnly(text);
        } else {
            nativeLogToConsole(text);
        }
    }

    /**
     * Сохранить пользовательские настройки в хранилище
     */
    private static void saveUserDefaults(final String key, final String value) {
        // Main-thread side of UserDefaults_Save. Reads through UserDefaults_Get go to
        // platform.loadString directly on the native caller's thread instead.
        platform.saveString(key, value);
    }

    @SuppressWarnings("unused")
    private static void putRuntimePlatformValue(String key, String value) {
        // Main-thread side of RuntimePlatformMap_Put. RuntimePlatformMap_Get reads
        // platform.getData directly on the calling thread.
        platform.putData(key, value);
    }

    private static void sendCrashReport(String name, String error) {
        // CrashReporter_SendReport passes (errorMessage, stackTrace); they arrive here as (name,
        // error) and are forwarded in that order to CrashManagerFacade.sendReport.
        CrashManagerFacade.sendReport(name, error);
    }

    @SuppressWarnings("unused")
    private static void logCustomEvent(String eventName, String value) {
        // Single name/value event. The fixed false third argument is also what reportEventWithMap
        // and reportEventWithParams pass to SdkInitializer.reportEvent.
        platform.sendEvent(eventName, value, false);
    }

    @SuppressWarnings("unused")
    private static void reportEventWithMap(String eventName, Map map) {
        // The raw Map delivered by ReportCustomEventWithMap is passed on as the same object, with
        // no type checks on its keys or values here.
        SdkInitializer.getInstance().reportEvent(eventName, map, false);
    }

    private static void reportEventWithParams(String paramName, String paramValue, String eventName) {
        // Arguments arrive reordered from the native entry:
        // ReportCustomEventWithParameterName(eventName, paramName, paramValue) calls this as
        // (paramName, paramValue, eventName). For example, native ("level_end", "level", "12")
        // builds StringUtils.mapOf("level", "12") and reports it under "level_end".
        Map hashMap = StringUtils.mapOf(paramName, paramValue);
        SdkInitializer.getInstance().reportEvent(eventName, hashMap, false);
    }

    @SuppressWarnings("unused")
    private static void reportEventById(int eventId) {
        // EventType.fromId gives null for an id it does not know; that case only logs a warning
        // and reports nothing.
        EventType eventType = EventType.fromId(eventId);
        if (eventType == null) {
            Logger.warn("NativeBridge", "ReportEvent doesn't exists with id = " + eventId);
            return;
        }
        // Запрос подсказки не отправляется
        if (eventType != EventType.GAME_HINT_REQUEST) {
            // Every other known type goes through platform.reportSimpleEvent. reportEventWithId
            // has no such filter, so a hint request sent together with a value is still reported
            // there.
            platform.reportSimpleEvent(eventType);
        }
    }

    @SuppressWarnings("unused")
    private static void reportEarnVirtualCurrency(int currencyAmount, String currencyName) {
        // Posted from ReportEventEarnVirtualCurrency; amount and currency name pass unchanged,
        // with no range check on the amount at this level.
        SdkInitializer.getInstance().reportEarnVirtualCurrency(currencyAmount, currencyName);
    }

    @SuppressWarnings("unused")
    private static void reportSpendVirtualCurrency(int currencyAmount, String itemName) {
        // Posted from ReportEventSpendVirtualCurrency; the int amount and item name pass to
        // SdkInitializer unchanged.
        SdkInitializer.getInstance().reportSpendVirtualCurrency(currencyAmount, itemName);
    }

    @SuppressWarnings("unused")
    private static void reportEventWithId(int eventId, String value) {
        // Same unknown-id handling as reportEventById; a known type and its value then go to
        // platform.reportEventWithParam.
        EventType eventType = EventType.fromId(eventId);
        if (eventType == null) {
            Logger.warn("NativeBridge", "ReportEvent doesn't exists with id = " + eventId);
            return;
        }
        platform.reportEventWithParam(eventType, value);
    }

    @SuppressWarnings("unused")
    private static void unlockAllPurchases() {
        // OnUnlockNowPressed posts this to the main thread. The purchase controller is fetched
        // from AppInfoProvider at each call, never held in a field here.
        AppInfoProvider.getInstance().getPurchaseController().OnUnlockAllPressed();
    }

    @SuppressWarnings("unused")
    private static void testSamsungOperationMode() {
        StorePurchaseHandler handler = AppInfoProvider.getInstance().getPurchaseController();
        // getMethod finds only a public method with no parameters, declared or inherited; any
        // failure in lookup or invocation lands in the catch, which logs at info level and skips
        // the toast.
        try {
            // Метод есть только у реализации для Samsung, поэтому вызывается по имени
            Method method = handler.getClass().getMethod("Samsung_SetOperationModeTest");
            method.invoke(handler);
            // The toast is shown only after invoke returns normally. Toast.makeText needs a thread
            // with a Looper, and Purchase_SamsungSetOperationModeTest posts this method to the
            // main thread.
            Toast.makeText(Cocos2dxActivity.getInstance(), "Samsung: OPERATION_MODE_TEST is set successfully!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            logger.info("IPurchaseController has no method Samsung_SetOperationModeTest");
        }
    }

    @SuppressWarnings("unused")
    private static void restorePurchase() {
        // Non-silent restore, the same call restorePurchases(false) makes; reached from
        // OnAlreadyPurchasedPressed.
        AppInfoProvider.getInstance().getPurchaseController().RestorePurchase(true);
    }

    @SuppressWarnings("unused")
    private static void restorePurchases(boolean silently) {
        // true uses RestorePurchasesSilently; false falls back to RestorePurchase(true), matching
        // restorePurchase.
        if (silently) {
            AppInfoProvider.getInstance().getPurchaseController().RestorePurchasesSilently();
        } else {
            AppInfoProvider.getInstance().getPurchaseController().RestorePurchase(true);
        }
    }

    @SuppressWarnings("unused")
    private static void showMoreGames() {
        // This and the open/show helpers that follow are posted to the main thread by their
        // matching On... native entries, and each one makes a single platform call.
        platform.openStore();
    }

    @SuppressWarnings("unused")
    private static void openTermsOfUse() {
        platform.openTerms();
    }

    @SuppressWarnings("unused")
    private static void openPrivacyPolicy() {
        platform.openPrivacyPolicy();
    }

    @SuppressWarnings("unused")
    private static void openRateNow() {
        platform.showRateDialog();
    }

    @SuppressWarnings("unused")
    private static void openRateTriggered() {
        // Unlike openRateNow, which calls showRateDialog, this calls platform.onRateTriggered, so
        // whether anything is shown is decided inside Platform.
        platform.onRateTriggered();
    }

    @SuppressWarnings("unused")
    private static void openSupport() {
        platform.openSupport();
    }

    @SuppressWarnings("unused")
    private static void loadF2PDatabasePrices() {
        // Starts the price load on the main thread. Firebase_GetF2PPrice later reads prices
        // through F2PPricesProvider.getInstance() on the caller's thread.
        F2PPricesProvider.getInstance().LoadF2PDatabasePrices();
    }

    @SuppressWarnings("unused")
    private static void setUserData(String userData) {
        // This and the user-document writers below run on the main thread, posted by the matching
        // Firestore_ entries, and pass their arguments unchanged to CatalogProvider.
        CatalogProvider.getInstance().ensureUserDocument(userData);
    }

    @SuppressWarnings("unused")
    private static void incUserDocumentNumField(String fieldName) {
        CatalogProvider.getInstance().incrementUserCounter(fieldName);
    }

    @SuppressWarnings("unused")
    private static void setUserDocumentBoolField(String fieldName, boolean fieldValue) {
        CatalogProvider.getInstance().setUserBoolean(fieldName, fieldValue);
    }

    @SuppressWarnings("unused")
    private static void setUserDocumentStringField(String fieldName, String fieldValue) {
        CatalogProvider.getInstance().setUserString(fieldName, fieldValue);
    }

    /**
     * Применить фильтры ввода к полю редактирования текста
     */
    @SuppressWarnings("unused")
    private static void applyKeyboardProperties(int keyboardType, boolean needSend) {
        // getCocos2dxEditText can return null when no edit field exists; then nothing is applied,
        // and the properties are not stored for a field created later.
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        TextView editText = activity.getGLSurfaceView().getCocos2dxEditText();
        if (editText != null) {
            // TextView.setFilters replaces the whole filter array, so any filters set earlier on
            // this field are dropped in favour of those built from keyboardType and needSend.
            editText.setFilters(InputFilterFactory.createFilters(keyboardType, needSend));
        }
    }

    @SuppressWarnings("unused")
    private static void loadGamesCatalog() {
        // Firestore_LoadGamesCatalog reaches this method, and Firebase_LoadGamesCatalogVersion2
        // reaches loadCatalog below. Game items are read later through Firestore_GetGamesDataCount
        // and Firestore_GetGamesDataElement.
        CatalogProvider.getInstance().loadGamesCatalog();
    }

    @SuppressWarnings("unused")
    private static void loadGamesCatalogV2() {
        CatalogProvider.getInstance().loadCatalog();
    }

    @SuppressWarnings("unused")
    private static void reportCatalogAppKeysPassed() {
        // Despite its catalog name, this notifies CrashManagerFacade, not CatalogProvider.
        CrashManagerFacade.onCatalogAppKeysPassed();
    }

    @SuppressWarnings("unused")
    private static void authenticateUser() {
        // Starts authentication on the main thread. Firebase_AuthenticateUser has already returned
        // to native code by the time this runs.
        AuthProvider.getInstance().AuthenticateUser();
    }

    @SuppressWarnings("unused")
    private static void getDbWalletValue(boolean local) {
        // The flag passes straight to GetDBWalletValue; no value comes back through this path.
        AuthProvider.getInstance().GetDBWalletValue(local);
    }

    @SuppressWarnings("unused")
    private static void updateDbWalletValue(int walletValue, int oldValue, int newValue) {
        // walletValue, oldValue and newValue keep the order in which they arrived from
        // Firestore_UpdateDBWalletValue.
        AuthProvider.getInstance().UpdateDBWalletValue(walletValue, oldValue, newValue);
    }

    @SuppressWarnings("unused")
    private static void signOutCurrentUser() {
        AuthProvider.getInstance().SignOutCurrentUserFromUI();
    }

    @SuppressWarnings("unused")
    private static void authenticateViaFacebook() {
        // Each sign-in helper from authenticateViaFacebook through authenticateViaMail runs on the
        // main thread and hands off to one AuthProvider method.
        AuthProvider.getInstance().AuthenticateViaFacebook();
    }

    @SuppressWarnings("unused")
    private static void authenticateViaGoogle() {
        AuthProvider.getInstance().AuthenticateViaGoogle();
    }

    @SuppressWarnings("unused")
    private static void authenticateViaApple() {
        AuthProvider.getInstance().AuthenticateViaApple();
    }

    @SuppressWarnings("unused")
    private static void authenticateViaMail(String email, String password) {
        // Email and password are forwarded as received, and neither is logged in this class.
        AuthProvider.getInstance().AuthenticateViaMail(email, password);
    }

    @SuppressWarnings("unused")
    private static void purchaseNonConsumable(String productId) {
        // Reached through InAppPurchaseManager_PurchaseNonConsumableIAP after that entry logs; the
        // product id passes unchanged.
        AppInfoProvider.getInstance().getPurchaseController().PurchaseNonConsumableIAP(productId);
    }

    @SuppressWarnings("unused")
    private static void purchaseConsumable(String productId) {
        // Consumable counterpart of purchaseNonConsumable, posted from
        // InAppPurchaseManager_PurchaseConsumableIAP.
        AppInfoProvider.getInstance().getPurchaseController().PurchaseConsumableIAP(productId);
    }

    @SuppressWarnings("unused")
    private static void initPricesCompleted() {
        // Posted by InAppPurchaseManager_InitPricesCompleted, and it forwards the completion
        // signal to the purchase controller.
        AppInfoProvider.getInstance().getPurchaseController().InitPricesCompleted();
    }

    @SuppressWarnings("unused")
    private static void addLocalNotificationTrigger(boolean isRepeat, String title, String text, String td, String identifier) {
        // isRepeat true hands the data to addTrigger and returns early; false uses setTrigger.
        // Both build the same NotificationTrigger.Data from title, text, td and identifier, in
        // that order.
        if (isRepeat) {
            LocalNotificationManager.getInstance().addTrigger(new NotificationTrigger.Data(title, text, td, identifier));
            return;
        }
        LocalNotificationManager.getInstance().setTrigger(new NotificationTrigger.Data(title, text, td, identifier));
    }

    @SuppressWarnings("unused")
    private static void removeLocalNotificationTrigger() {
        // Takes no identifier, so from this class no single trigger can be chosen by id for
        // removal.
        LocalNotificationManager.getInstance().removeTrigger();
    }

    /**
     * Запрос разрешения у пользователя на оповещения
     */
    @SuppressWarnings("unused")
    private static void requestNotificationAccess() {
        // Posted to the main thread by LocalNotifications_RequestAccess.
        LocalNotificationManager.getInstance().requestAccess();
    }

    /**
     * Empty targets for the deprecated LocalNotifications_DebugTriggerNotification and
     * LocalNotifications_SetBehavior entries; their int arguments reach no other code.
     */
    @SuppressWarnings("unused")
    private static void stubDebugNotification() {
    }

    @SuppressWarnings("unused")
    private static void stubNotificationBehavior() {
    }

    /**
     * Выполнить действие через платформу
     */
    private static void runOnPlatformThread(Runnable runnable) {
        // Single funnel for main-thread work here. Posted lambdas run later, so callers return to
        // native code before the work happens, and an exception thrown there surfaces on that
        // thread, not in the native caller.
        platform.runOnMainThread(runnable);
    }

    public static Platform getPlatform() {
        // Exposes the Platform instance created during class initialization, the same one used by
        // every platform call in this class.
        return platform;
    }

    /**
     * @param productIdentifier ID товара/покупки
     */
    @SuppressWarnings("unused")
    @CalledFromNative
    public static String IAPHandler_GetIAPProperty(String productIdentifier, int propertyEnumValue) {
        // Runs synchronously on the native caller's thread because the string has to be returned;
        // propertyEnumValue passes through without being interpreted here.
        return AppInfoProvider.getInstance().getPurchaseController().IAPHandler_GetIAPProperty(productIdentifier, propertyEnumValue);
    }

    @CalledFromNative
    public static void Purchase_RestoreInterruptedPurchases() {
        // Not posted: the controller call runs on whatever thread native code uses, as do
        // SetTestMode and HandledInAppFromLuaSide below.
        AppInfoProvider.getInstance().getPurchaseController().RestoreInterruptedPurchases();
    }

    @CalledFromNative
    public static void Purchase_SetTestMode(int androidTestMode) {
        AppInfoProvider.getInstance().getPurchaseController().SetTestMode(androidTestMode);
    }

    @CalledFromNative
    public static void Purchase_SamsungSetOperationModeTest() {
        // Posted to the main thread because the helper may show a toast.
        runOnPlatformThread(() -> testSamsungOperationMode());
    }

    @CalledFromNative
    public static void Purchase_HandledInAppFromLuaSide(String productId, String data) {
        AppInfoProvider.getInstance().getPurchaseController().HandledInAppFromLuaSide(productId, data);
    }

    public static void callGameFunctionOnGameThread(String funcName) {
        // Posts to the engine's GL thread so the native game function runs there; this method
        // returns before funcName is executed.
        Cocos2dxHelper.runOnGLThread(() -> {
            callGameFunction(funcName);
        });
    }

    private static void callGameFunction(String funcName) {
        nativeGameAppCallFunction(funcName);
    }

    public static void callGameFunctionWithString(String funcName, String argString) {
        // Same GL-thread hop as callGameFunctionOnGameThread, carrying one string argument.
        Cocos2dxHelper.runOnGLThread(() -> {
            invokeGameFunctionWithString(funcName, argString);
        });
    }

    private static void invokeGameFunctionWithString(String funcName, String argString) {
        nativeGameAppCallFunctionWithString(funcName, argString);
    }

    public static void setGameWalletValue(int value) {
        // The value is captured by the lambda and delivered to nativeGameAppSetWalletValue on the
        // GL thread.
        Cocos2dxHelper.runOnGLThread(() -> {
            applyGameWalletValue(value);
        });
    }

    private static void applyGameWalletValue(int value) {
        nativeGameAppSetWalletValue(value);
    }

    public static void postStubAction(boolean flag) {
        // Queues the empty stubAction on the GL thread.
        Cocos2dxHelper.runOnGLThread(() -> {
            stubAction();
        });
    }

    public static void postNoArgsStubAction() {
        Cocos2dxHelper.runOnGLThread(() -> {
            stubNoArgsAction();
        });
    }

    // IAP BEGIN

    public static void confirmIapId(String id) {
        // The void IAP notifications below, confirm, purchase callback, inited, completed and
        // failed, all hop to the GL thread before calling native code.
        Cocos2dxHelper.runOnGLThread(() -> {
            confirmIapIdInternal(id);
        });
    }

    private static void confirmIapIdInternal(String id) {
        nativeIAPHandlerConfirmId(id);
    }

    public static String[] getAllIapIds() {
        // Unlike the void IAP calls, this and isIapIdConsumable call native code directly on the
        // caller's thread, because they return a value.
        return nativeIAPHandlerGetAllIds();
    }

    public static boolean isIapIdConsumable(String id) {
        return nativeIAPHandlerIsIdConsumable(id);
    }

    public static void notifyIapPurchase(String id, boolean isPurchased, String extendedId, String price) {
        Cocos2dxHelper.runOnGLThread(() -> {
            // Arguments map in order onto
            // nativeIAPHandlerOnPurchaseCallback(playableProductStringID, isPurchasedOk,
            // purrisInnerStringID, purchasedPriceString); the price travels as a string, not a
            // number.
            notifyIapPurchaseCallbackInternal(id, isPurchased, extendedId, price);
        });
    }

    private static void notifyIapPurchaseCallbackInternal(String id, boolean isPurchased, String extendedId, String price) {
        nativeIAPHandlerOnPurchaseCallback(id, isPurchased, extendedId, price);
    }

    public static void notifyIapInited() {
        Cocos2dxHelper.runOnGLThread(() -> {
            notifyIapInitedInternal();
        });
    }

    public static void notifyPurchaseCompleted(String id) {
        Cocos2dxHelper.runOnGLThread(() -> {
            dispatchPurchaseCompleted(id);
        });
    }

    public static void notifyPurchaseFailed(String id) {
        Cocos2dxHelper.runOnGLThread(() -> {
            dispatchPurchaseFailed(id);
        });
    }

    private static void dispatchPurchaseCompleted(String id) {
        nativeOnPurchaseCompleted(id);
    }

    private static void dispatchPurchaseFailed(String id) {
        nativeOnPurchaseFailed(id);
    }

    private static void notifyIapInitedInternal() {
        nativeIAPHandlerOnInAppPurchaseManagerInited();
    }

    /**
     * Bodies come from native code; calling any of these before the native library is loaded
     * throws UnsatisfiedLinkError.
     */
    private static native void nativeIAPHandlerConfirmId(String id);

    private static native String[] nativeIAPHandlerGetAllIds();

    private static native boolean nativeIAPHandlerIsIdConsumable(String id);

    private static native void nativeIAPHandlerOnPurchaseCallback(String playableProductStringID, boolean isPurchasedOk, String purrisInnerStringID, String purchasedPriceString);

    public static native boolean nativeIsPurchased();

    private static native void nativeIAPHandlerOnInAppPurchaseManagerInited();

    private static native void nativeOnPurchaseCompleted(String id);

    private static native void nativeOnPurchaseFailed(String id);

    public static native void nativeGameAppCallFunction(String funcName);

    public static native void nativeGameAppCallFunctionWithString(String funcName, String argString);

    public static native void nativeGameAppSetWalletValue(int value);

    public static native void nativeLogToConsole(String text);

    public static native void nativeLogToConsoleOnly(String text);


    public static void logToConsole(String text, boolean onlyConsole) {
        if (Cocos2dxHelper.getActivity() == null) {
            // While Cocos2dxHelper.getActivity() is null, the text is queued instead of dispatched. Only the
            // text is kept, so the onlyConsole choice is lost for queued entries.
            pendingLogs.add(text);
            return;
        }
        // With an activity present, the text and flag are captured and written on the GL thread by
        // writeLog; this call returns before the write.
        Cocos2dxHelper.runOnGLThread(() -> {
            writeLog(onlyConsole, text);
        });
    }

    public static void flushPendingLogs() {
        // Each queued line is resent through logToConsole with onlyConsole false, so with an
        // activity present it reaches nativeLogToConsole on the GL thread. Example: two lines
        // queued before startup become two GL-thread posts, made in queue order.
        if (pendingLogs.isEmpty()) {
            return;
        }

        for (String log : pendingLogs) {
            logToConsole(log, false);
        }

        // Cleared only after every entry has been resent, so a later flush does not resend them.
        pendingLogs.clear();
    }


    // ---------------------------------------------------------------------------------------------------------------
    // В этом блоке методы вызываются из C++ через JNI
    // ---------------------------------------------------------------------------------------------------------------
    // BEGIN

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String AudioStreamFactory_GetAudioEngineName() {
        // Native code looks these methods up by name and signature, so renaming one or changing
        // its parameters breaks the native caller. The config getters read
        // FriendsApplication.getConfig() at each call, and nothing is cached here.
        return FriendsApplication.getConfig().getAudioEngineName();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static int GetAndroidOSVersion() {
        // Returns the API level as a plain int, for example 30.
        return Build.VERSION.SDK_INT;
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String GetCurrentGameAlias() {
        // Returned synchronously from Platform.
        return platform.getBundleSuffix();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static int GetMemoryUsageInKb() {
        // Stays 0 if anything in the lookup throws, so a result of 0 also covers the failure case.
        int totalPssKb = 0;
        try {
            int pid = android.os.Process.myPid();
            Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // getProcessMemoryInfo returns one entry per pid passed, so with a single pid index 0
            // is this process. getTotalPss is in kilobytes, for example 153600 KB is 150 MB.
            android.os.Debug.MemoryInfo memoryInfo = activityManager.getProcessMemoryInfo(new int[]{pid})[0];
            totalPssKb = memoryInfo.getTotalPss();
        } catch (Exception ignored) {
        }
        return totalPssKb;
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static int GetScriptPackingMode() {
        return FriendsApplication.getConfig().getScriptPackingMode();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsDebugDefined() {
        return FriendsApplication.getConfig().isDebugDefined();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsEnableSaveDocumentCorruptionCheck() {
        // Constant true: unlike the neighbouring flags, this one is not read from the config.
        return true;
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsEnabledCryptedSavefiles() {
        return FriendsApplication.getConfig().isEnabledCryptedSavefiles();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsFullGame() {
        // Each flag from IsFullGame through IsVersionAmazon reads one field of the app config on
        // the caller's thread.
        return FriendsApplication.getConfig().isFullGame();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsVersionSamsung() {
        return FriendsApplication.getConfig().isVersionSamsung();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsVersionF2P() {
        return FriendsApplication.getConfig().isVersionF2P();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsUseExternalWritableDirectory() {
        return FriendsApplication.getConfig().isUseExternalWritableDirectory();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsVersionStandalone() {
        return FriendsApplication.getConfig().isVersionStandalone();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsVersionHuawei() {
        return FriendsApplication.getConfig().isVersionHuawei();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsVersionAmazon() {
        return FriendsApplication.getConfig().isVersionAmazon();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsRunningOnGooglePlayGamesOnPC() {
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        PackageManager packageManager = activity.getPackageManager();
        // True only when the package manager reports the feature string given here.
        return packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String GetDeviceInfo() {
        return DeviceInfoUtils.getDeviceInfo();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String GetDeviceUDID() {
        // Synchronous read from AuthProvider, unlike the auth actions, which are posted.
        return AuthProvider.getInstance().GetDeviceUDID();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String GetExternalFolderPath() {
        // Path string returned as given by Platform.
        return platform.getExternalStoragePath();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String GetGameVersion() {
        try {
            Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            // From API 28 (P) getLongVersionCode is used and cast to int, which keeps only its low
            // 32 bits; older devices read the int versionCode field.
            int versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
            // For example, versionName "2.4.0" with code 57 gives "2.4.0 (57)".
            return String.format("%s (%d)", packageInfo.versionName, versionCode);
        } catch (Exception ignored) {
        }

        // Any failure above, such as getPackageInfo not finding the package, yields the fixed
        // string "1.0.0" with no code in parentheses.
        return "1.0.0";
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String RequestExternalWritePermission() {
        // Returns platform.getStoragePermissionStatus() on the caller's thread; the meaning of the
        // string is set by Platform.
        return platform.getStoragePermissionStatus();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void RestorePurchases(boolean silently) {
        // silently is captured and applied on the main thread by restorePurchases.
        runOnPlatformThread(() -> restorePurchases(silently));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OpenGameStoreURL(String url) {
        runOnPlatformThread(() -> openGameStoreUrl(url));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OnMainMenuAppeared() {
        // Only logs at debug level; neither menu event triggers further work.
        Logger.debug("NativeBridge", "OnMainMenuAppeared");
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OnMainMenuDisappeared() {
        Logger.debug("NativeBridge", "OnMainMenuDisappeared");
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OnAlreadyPurchasedPressed() {
        Logger.debug("NativeBridge", "OnAlreadyPurchasedPressed");
        // The debug log runs on the native caller's thread; the non-silent restore is posted.
        runOnPlatformThread(() -> restorePurchase());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OnGuidePressed() {
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OnMoreGamesPressed() {
        Logger.debug("NativeBridge", "OnMoreGamesPressed");
        // Each handler from here to OnSupportPressed logs on the caller's thread and then posts
        // one helper to the main thread.
        runOnPlatformThread(() -> showMoreGames());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OnTermsOfUsePressed() {
        Logger.debug("NativeBridge", "OnTermsOfUsePressed");
        runOnPlatformThread(() -> openTermsOfUse());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OnPrivacyPolicyPressed() {
        Logger.debug("NativeBridge", "OnPrivacyPolicyPressed");
        runOnPlatformThread(() -> openPrivacyPolicy());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OnRateNowPressed() {
        Logger.debug("NativeBridge", "OnRateNowPressed");
        runOnPlatformThread(() -> openRateNow());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OnRateTriggered() {
        Logger.debug("NativeBridge", "OnRateTriggered");
        runOnPlatformThread(() -> openRateTriggered());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OnUnlockNowPressed() {
        Logger.debug("NativeBridge", "OnUnlockNowPressed");
        runOnPlatformThread(() -> unlockAllPurchases());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OnSupportPressed() {
        Logger.debug("NativeBridge", "OnSupportPressed");
        runOnPlatformThread(() -> openSupport());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void LocalNotifications_AddTrigger(boolean repeatable, String title, String msg, String datetime, String nid) {
        // Native argument names map to the helper's: repeatable to isRepeat, msg to text, datetime
        // to td, nid to identifier.
        runOnPlatformThread(() -> addLocalNotificationTrigger(repeatable, title, msg, datetime, nid));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void LocalNotifications_RemoveTrigger() {
        runOnPlatformThread(() -> removeLocalNotificationTrigger());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void LocalNotifications_RequestAccess() {
        runOnPlatformThread(() -> requestNotificationAccess());
    }

    @Deprecated
    @SuppressWarnings("unused")
    @CalledFromNative
    public static void LocalNotifications_SetBehavior(int behavior) {
        // behavior is not passed on; the posted work is an empty stub.
        runOnPlatformThread(() -> stubNotificationBehavior());
    }

    @Deprecated
    @SuppressWarnings("unused")
    @CalledFromNative
    public static void LocalNotifications_DebugTriggerNotification(int triggerState) {
        // triggerState is not passed on; the posted work is an empty stub.
        runOnPlatformThread(() -> stubDebugNotification());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void CrashReporter_SendReport(String errorMessage, String stackTrace) {
        // Posted, so the report is sent after this returns to native code.
        runOnPlatformThread(() -> sendCrashReport(errorMessage, stackTrace));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void ScriptManager_OnBeforeLuaCrash() {
        // Called synchronously, not posted, so the facade is notified before control returns to
        // the native side.
        CrashManagerFacade.onBeforeLuaCrash();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void ReportCustomEvent(String eventName, String value) {
        // Analytics entries from here to ReportEventWithID post their work, so events are sent
        // after native code continues.
        runOnPlatformThread(() -> logCustomEvent(eventName, value));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void ReportCustomEventWithMap(String eventName, Map<String, String> map) {
        // The map reference is captured by the lambda and read later on the main thread.
        runOnPlatformThread(() -> reportEventWithMap(eventName, map));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void ReportCustomEventWithParameterName(String eventName, String paramName, String paramValue) {
        runOnPlatformThread(() -> reportEventWithParams(paramName, paramValue, eventName));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void ReportEvent(int eventType) {
        // The int id is resolved to an EventType only later, on the main thread, in
        // reportEventById.
        runOnPlatformThread(() -> reportEventById(eventType));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void ReportEventEarnVirtualCurrency(int currencyAmount, String currencyName) {
        runOnPlatformThread(() -> reportEarnVirtualCurrency(currencyAmount, currencyName));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void ReportEventSpendVirtualCurrency(int currencyAmount, String itemName) {
        runOnPlatformThread(() -> reportSpendVirtualCurrency(currencyAmount, itemName));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void ReportEventWithID(int eventType, String eventName) {
        // The string native passes here as eventName becomes the value argument of
        // reportEventWithId, not an event name.
        runOnPlatformThread(() -> reportEventWithId(eventType, eventName));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String RuntimePlatformMap_Get(String key) {
        // Synchronous read on the native caller's thread, while RuntimePlatformMap_Put posts its
        // write.
        return platform.getData(key);
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void RuntimePlatformMap_Put(String key, String value) {
        runOnPlatformThread(() -> putRuntimePlatformValue(key, value));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void InAppPurchaseManager_PurchaseNonConsumableIAP(String productId) {
        // Logs on the caller's thread; the purchase flow itself starts on the main thread.
        Logger.debug("NativeBridge", "InAppPurchaseManager_PurchaseNonConsumableIAP");
        runOnPlatformThread(() -> purchaseNonConsumable(productId));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void InAppPurchaseManager_PurchaseConsumableIAP(String productId) {
        Logger.debug("NativeBridge", "InAppPurchaseManager_PurchaseConsumableIAP");
        runOnPlatformThread(() -> purchaseConsumable(productId));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void InAppPurchaseManager_InitPricesCompleted() {
        // Posted, so the controller learns of completion after this returns.
        runOnPlatformThread(() -> initPricesCompleted());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void SaveJavaDummyException() {
        // Records a fixed label with CrashManagerFacade on the caller's thread; no exception
        // object comes from native code.
        CrashManagerFacade.recordException("LUA CRASH");
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void UserDefaults_Save(String key, String value) {
        // Posted write; see UserDefaults_Get for the synchronous read.
        runOnPlatformThread(() -> saveUserDefaults(key, value));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String UserDefaults_Get(String key) {
        // Read directly from Platform on the caller's thread.
        return platform.loadString(key);
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void SaveWallpaperJpg(final byte[] data) {
        Logger.debug("NativeBridge", "SaveWallpaperJpg");
        // Two runnables: the outer runs on the main thread and checks permission, while the inner
        // saves and shows a dialog, either right away or from the permission callback. The same
        // byte array object is held until the save runs.
        Runnable runnable = () -> saveWallpaperToGallery(data);
        runOnPlatformThread(() -> runWithStoragePermission(runnable));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void SetNativeLocale(int langId) {
        // langId is applied on the main thread by setLocale.
        runOnPlatformThread(() -> setLocale(langId));
    }

    @SuppressWarnings("unused")
    private static void setLocale(int langId) {
        // langId passes to platform.setLanguage unchanged; its numbering is defined by the native
        // caller.
        platform.setLanguage(langId);
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void SendLogFromCppToJava(String message) {
        // Synchronous, so the message reaches the crash log before the native call returns.
        CrashManagerFacade.log(message);
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void PlayField_SetCurrentSceneName(String sceneName) {
        runOnPlatformThread(() -> setCurrentSceneName(sceneName));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void SetIsUseFriendsKeyboard(boolean isUse) {
        // Posted because the activity's keyboard setting is changed from the main thread.
        runOnPlatformThread(() -> setUseCustomKeyboard(isUse));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void SetKeyboardProperties(int keyboardType, boolean needSend) {
        // Both values are captured and applied on the main thread to the current edit field.
        runOnPlatformThread(() -> applyKeyboardProperties(keyboardType, needSend));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void PreventDeviceFromSleeping(boolean isOn) {
        // Posted; the activity's keep-screen-on state changes on the main thread.
        runOnPlatformThread(() -> setKeepScreenOn(isOn));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void ShowLongOperationUI() {
        // Native entries fix receiveTouches to true; the public Java show and hide methods accept
        // either value.
        showLoadingIndicator(true);
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void HideLongOperationUI() {
        hideLoadingIndicator(true);
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void EmailSetProps(boolean isAttachAppLog) {
        // Posted; the stored attach-log flag is set on the main thread.
        runOnPlatformThread(() -> setEmailProperties(isAttachAppLog));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsCanSendEmail() {
        // Synchronous check answered by Platform.
        return platform.canSendEmail();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void OpenEmail(String toAddress, String subject, String message) {
        // Posted; the email is composed on the main thread through sendEmail.
        runOnPlatformThread(() -> sendEmail(toAddress, subject, message));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String CopyUserFilesInternal(boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        // The three flags pass positionally to platform.backupSaves, which defines their meaning,
        // and its string result goes back to native code as is.
        return platform.backupSaves(firstFlag, secondFlag, thirdFlag);
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean IsInternetConnectionPresent() {
        // Synchronous network check answered by Platform.
        return platform.isNetworkAvailable();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static boolean Firebase_AuthenticateUser() {
        // Posts authentication and returns the constant false right away, so the return value
        // never reflects the outcome.
        runOnPlatformThread(() -> authenticateUser());
        return false;
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firestore_GetDBWalletValue(boolean callbackResult) {
        // callbackResult becomes the local flag of getDbWalletValue.
        runOnPlatformThread(() -> getDbWalletValue(callbackResult));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firestore_UpdateDBWalletValue(int walletValue, int oldValue, int newValue) {
        runOnPlatformThread(() -> updateDbWalletValue(walletValue, oldValue, newValue));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firebase_SignOutCurrentUser() {
        runOnPlatformThread(() -> signOutCurrentUser());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firebase_AuthenticateViaFacebook() {
        runOnPlatformThread(() -> authenticateViaFacebook());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firebase_AuthenticateViaGoogle() {
        runOnPlatformThread(() -> authenticateViaGoogle());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firebase_AuthenticateViaApple() {
        runOnPlatformThread(() -> authenticateViaApple());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firebase_AuthenticateViaMail(String email, String password) {
        runOnPlatformThread(() -> authenticateViaMail(email, password));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String Firebase_GetUsersUID() {
        // Synchronous read from AuthProvider on the native caller's thread.
        return AuthProvider.getInstance().GetUsersUID();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static int Firestore_GetUserDataCount() {
        // Native code reads the user list by asking for the count here and then for elements by
        // index through Firestore_GetUserDataElement; no bounds check is made in this class.
        return CatalogProvider.getInstance().getListCount();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String Firestore_GetUserDataElement(int userDataIndex) {
        return CatalogProvider.getInstance().getListItemAt(userDataIndex);
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static int Firestore_GetGamesDataCount() {
        // Games list counterpart of Firestore_GetUserDataCount, also read synchronously, with
        // indexes passed to Firestore_GetGamesDataElement.
        return CatalogProvider.getInstance().getItemCount();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String Firestore_GetGamesDataElement(int gamesDataIndex) {
        return CatalogProvider.getInstance().getItemAt(gamesDataIndex);
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firestore_LoadGamesCatalog() {
        runOnPlatformThread(() -> loadGamesCatalog());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firebase_LoadGamesCatalogVersion2() {
        runOnPlatformThread(() -> loadGamesCatalogV2());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firebase_OnCatalogAppKeysPassed() {
        runOnPlatformThread(() -> reportCatalogAppKeysPassed());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firestore_SetUserData(String userData) {
        runOnPlatformThread(() -> setUserData(userData));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firestore_IncUserDocumentNumField(String fieldName) {
        runOnPlatformThread(() -> incUserDocumentNumField(fieldName));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firestore_SetUserDocumentBoolField(String fieldName, boolean fieldValue) {
        runOnPlatformThread(() -> setUserDocumentBoolField(fieldName, fieldValue));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firestore_SetUserDocumentStringField(String fieldName, String fieldValue) {
        runOnPlatformThread(() -> setUserDocumentStringField(fieldName, fieldValue));
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String Firebase_GetOptions(String optionsName) {
        // Synchronous lookup through SdkInitializer.getOption; optionsName passes unchanged.
        return SdkInitializer.getInstance().getOption(optionsName);
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firebase_LoadF2PDatabasePrices() {
        runOnPlatformThread(() -> loadF2PDatabasePrices());
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static int Firebase_GetF2PPrice(String productId) {
        // Read synchronously; if Firebase_LoadF2PDatabasePrices was just called, its posted load
        // may not have run yet.
        return F2PPricesProvider.getInstance().GetF2PPrice(productId);
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static void Firebase_RequestDatabaseMessageInfoConnection() {
        // Unlike the other void Firebase_ entries, this one is not posted: the request starts on
        // the native caller's thread.
        F2PPricesProvider.getInstance().RequestDatabaseMessageInfoConnection();
    }

    @SuppressWarnings("unused")
    @CalledFromNative
    public static String Firebase_GetDatabaseMessageURL() {
        // Synchronous read from F2PPricesProvider, returned to native code as given.
        return F2PPricesProvider.getInstance().GetDatabaseMessageURL();
    }

    // END
}
