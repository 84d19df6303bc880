package notifications;

import android.content.Context;

/**
 * Keeps the stored "app in foreground" flag the reminder receiver reads: the game activity sets
 * it on resume and clears it on pause, WakeUpAlarmReceiver clears it in case the process died
 * while in the foreground.
 */
public class AppForegroundHelper {
  private AppForegroundHelper() {
  }

  public static void setAppInForeground(Context context, boolean isInForeground) {
    NotificationInfo.prefs(context).edit()
        .putBoolean(NotificationInfo.KEY_APP_IN_FOREGROUND, isInForeground).apply();
  }

  /** @return true if the flag was set and is now cleared */
  public static boolean setAppNotForeground(Context context) {
    if (!NotificationInfo.prefs(context).getBoolean(NotificationInfo.KEY_APP_IN_FOREGROUND, false)) {
      return false;
    }
    setAppInForeground(context, false);
    return true;
  }
}
