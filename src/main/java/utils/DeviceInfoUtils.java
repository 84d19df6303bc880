package utils;

import android.os.Build;

/**
 * A one-line description of the device for the game's reports.
 */
public abstract class DeviceInfoUtils {
    public static String getDeviceInfo() {
        return String.format("%s %s (%s), Android %s (API %d)", Build.MANUFACTURER, Build.MODEL, Build.DEVICE,
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }
}
