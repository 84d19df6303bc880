/*
 * Lists what the native side asks of its host: saves, stored strings and data, network checks,
 * store and policy pages, email, rating, events, language, alerts and main-thread hand-off.
 * PlatformFactory supplies the implementation.
 */
package platform;

/**
 * What the native bridge asks of the platform it runs on.
 */
public interface Platform {
    String backupSaves(boolean fromExternal, boolean toInternal, boolean clearExisting);

    boolean canSendEmail();

    boolean ensureNetwork(boolean showAlert);

    String getBundleSuffix();

    String getConfigValue(String key);

    String getData(String key);

    String getExternalStoragePath();

    String getStoragePermissionStatus();

    String getText();

    boolean isNetworkAvailable();

    String loadString(String key);

    void onPause();

    void onRateTriggered();

    void onResume();

    void openAppPage(String url);

    void openPrivacyPolicy();

    void openStore();

    void openSupport();

    void openTerms();

    void putData(String key, String value);

    /**
     * Events arrive as EventType, whose only constant is GAME_HINT_REQUEST; this variant also
     * carries one string value, while reportSimpleEvent carries none.
     */
    void reportEventWithParam(EventType event, String paramValue);

    void reportSimpleEvent(EventType event);

    void runOnMainThread(Runnable runnable);

    void saveString(String key, String value);

    void sendEvent(String eventName, String paramValue, boolean flag);

    void sendFeedbackEmail(String address, String subject, String body);

    void setLanguage(int languageIndex);

    void setPendingReport(boolean pendingReport);

    void setText(String text);

    void showAlert(int messageId, int titleId);

    void showRateDialog();
}
