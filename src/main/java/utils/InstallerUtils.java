package utils;

import android.content.Context;
import android.os.Build;

/**
 * Which store installed the app.
 */
public abstract class InstallerUtils {
    /**
     * Null when the app was not installed by a store.
     */
    public static String getInstallerPackageName(Context context) throws Exception {
        String packageName = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return context.getPackageManager().getInstallSourceInfo(packageName).getInstallingPackageName();
        }
        return context.getPackageManager().getInstallerPackageName(packageName);
    }
}
