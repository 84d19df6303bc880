/*
 * Stores the Application object in a static field in onCreate, and every static accessor reads
 * that field. The accessors therefore work only after onCreate: before it, getInstance and
 * getContext return null and the resource reads throw NullPointerException. Config is built once
 * and cached, but it reads every flag from resources again on each call. Several helpers are
 * aliases that return the same value: isDebugBuild and isDebugMode, isF2P and isNativeIapMode,
 * isGenericAndroid and isDefaultPlatform, and getFilesPath and getDataPath.
 */
package com.ralverex;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * The application singleton and the build settings, read from res/values/config.xml.
 */
public class FriendsApplication extends Application {
    private static FriendsApplication instance;
    /**
     * Built on the first getConfig call from the Resources of that moment, then reused.
     */
    private static Config config;

    /**
     * Build and flavour flags of this build.
     */
    public static class Config {
        private final Resources resources;

        Config(Resources resources) {
            this.resources = resources;
        }

        /**
         * Resources.getBoolean throws Resources.NotFoundException for an id that has no value.
         */
        private boolean flag(int id) {
            return resources.getBoolean(id);
        }

        public boolean isDebug() { return flag(R.bool.config_debug); }
        public boolean isDebugDefined() { return flag(R.bool.config_debug_defined); }
        public boolean isFullGame() { return flag(R.bool.config_full_game); }
        public boolean isVersionF2P() { return flag(R.bool.config_version_f2p); }
        public boolean isVersionSamsung() { return flag(R.bool.config_version_samsung); }
        public boolean isVersionHuawei() { return flag(R.bool.config_version_huawei); }
        public boolean isVersionAmazon() { return flag(R.bool.config_version_amazon); }
        /**
         * Same value as isVersionAmazon.
         */
        public boolean isAmazon() { return isVersionAmazon(); }
        public boolean isVersionStandalone() { return flag(R.bool.config_version_standalone); }
        public boolean isEnabledCryptedSavefiles() { return flag(R.bool.config_crypted_savefiles); }
        public boolean isUseExternalWritableDirectory() { return flag(R.bool.config_use_external_writable_directory); }
        public int getScriptPackingMode() { return resources.getInteger(R.integer.config_script_packing_mode); }
        public String getAudioEngineName() { return resources.getString(R.string.config_audio_engine_name); }
    }

    /**
     * The game's own settings.
     */
    public static class GameConfig {
        /**
         * The string is read through getInstance when called, not when the GameConfig is built.
         */
        public String getGameName() { return getInstance().getString(R.string.config_game_name); }
    }

    /**
     * Store listing keys.
     */
    public static class SecurityConfig {
        public String getPublicKey() { return getInstance().getString(R.string.security_public_key); }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is the only place instance is set, so static callers depend on this line having
        // run.
        instance = this;
    }

    public static FriendsApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Config getConfig() {
        if (config == null) {
            config = new Config(instance.getResources());
        }
        return config;
    }

    public static GameConfig getGameConfig() {
        return new GameConfig();
    }

    public static SecurityConfig getSecurityConfig() {
        return new SecurityConfig();
    }

    public static NotificationConfig getNotificationConfig(Context context) {
        return new NotificationConfig();
    }

    public Class<?> getMainActivityClass() {
        return GameActivity.class;
    }

    public boolean isPurchaseTrackingEnabled() {
        return getResources().getBoolean(R.bool.config_purchase_tracking);
    }

    /**
     * Brings up the default Firebase app from the google_services settings.
     */
    public static void initThirdPartySdks() {
        // FirebaseApp.getInstance() only returns the default app, which must already be
        // initialized; otherwise it throws IllegalStateException.
        FirebaseApp.getInstance();
    }

    public static boolean isDebugBuild() { return getConfig().isDebug(); }
    public static boolean isDebugMode() { return getConfig().isDebug(); }
    public static boolean isF2P() { return getConfig().isVersionF2P(); }
    public static boolean isNativeIapMode() { return getConfig().isVersionF2P(); }
    /**
     * The two flavour aliases map to Amazon (first) and Samsung (second).
     */
    public static boolean isFirstFlavor() { return getConfig().isVersionAmazon(); }
    public static boolean isSecondFlavor() { return getConfig().isVersionSamsung(); }
    public static boolean isHuaweiFlavor() { return getConfig().isVersionHuawei(); }
    /**
     * These helpers skip the Config cache and read resources from instance on each call.
     */
    public static boolean isCatalogDisabled() { return instance.getResources().getBoolean(R.bool.config_catalog_disabled); }
    public static boolean useCustomCrashManager() { return instance.getResources().getBoolean(R.bool.config_custom_crash_manager); }
    public static boolean useCustomFilesDir() { return instance.getResources().getBoolean(R.bool.config_use_custom_files_dir); }
    public static String getCustomFilesDir() { return instance.getString(R.string.config_custom_files_dir); }
    public static String getPlatformName() { return instance.getString(R.string.config_platform_name); }

    public static boolean isDefaultPlatform() {
        // The match is exact and case-sensitive, so "android" gives false.
        return "Android".equals(getPlatformName());
    }

    public static boolean isGenericAndroid() {
        return isDefaultPlatform();
    }

    /**
     * The folder that holds Log.txt, the Java logs and Saves/.
     */
    public static String getFilesPath() {
        // The app's internal files directory, which needs no storage permission.
        return instance.getFilesDir().getAbsolutePath();
    }

    public static String getDataPath() {
        return getFilesPath();
    }

    /**
     * The external folder that may hold Saves/, or null when there is none.
     */
    public static File getExternalDir(Context context) {
        // Asks the given context rather than instance, so it works before onCreate.
        return context.getExternalFilesDir(null);
    }
}
