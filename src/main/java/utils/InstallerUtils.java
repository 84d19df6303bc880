package utils;

import android.content.Context;

/**
 * Which store installed the app.
 */
public abstract class InstallerUtils {
    /**
     * Null when the app was not installed by a store.
     */
    public static String getInstallerPackageName(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }
}
