/*
 * Compares the runtime check result with PERMISSION_GRANTED, so any other result, such as denied,
 * gives false.
 */
package app.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether WRITE_EXTERNAL_STORAGE is granted.
 */
public abstract class StoragePermission {
    public static boolean isGranted(Context context) {
        return context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }
}
