package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The one id of this install: a random UUID made on first use and kept in SharedPreferences, so it
 * stays the same until the app's data is cleared. It keys this device's Firestore documents.
 */
public final class DeviceIdProvider {
    private static final String PREFS_NAME = "device_id";
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceIdProvider() {
    }

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
