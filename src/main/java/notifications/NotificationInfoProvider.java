package notifications;

import logging.Logger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralverex.notification.AlarmDailyReceiver;

/**
 * Reads the reminder's stored state and arms the alarm that delivers it to AlarmDailyReceiver.
 */
public class NotificationInfoProvider {
  static final private String TAG = "NotificationInfoProvider";
  final private static Logger _log = Logger.getLogger(TAG);

  private NotificationInfoProvider() {
  }

  public static NotificationInfo getInfo(Context context) {
    return new NotificationInfo(context);
  }

  /** Due times are wall-clock times, and the reminder may wake the device. */
  public static int getDefaultAlarmType() {
    return AlarmManager.RTC_WAKEUP;
  }

  /**
   * Arms the alarm for the info's next time (daily for a repeating trigger), or cancels it when
   * there is nothing to fire. The same requestCode replaces the earlier alarm.
   */
  public static void scheduleAlarm(NotificationInfo info, Context context, int alarmType, int requestCode) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent operation = PendingIntent.getBroadcast(context, requestCode,
        new Intent(context, AlarmDailyReceiver.class),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    long alarmTime = info.getAlarmTime(System.currentTimeMillis());
    if (alarmTime <= 0) {
      _log.info("scheduleAlarm: nothing to fire, alarm cancelled");
      alarmManager.cancel(operation);
      return;
    }
    _log.info("scheduleAlarm at " + alarmTime + (info.isRepeat() ? " daily" : " once"));
    if (info.isRepeat()) {
      alarmManager.setRepeating(alarmType, alarmTime, AlarmManager.INTERVAL_DAY, operation);
    } else {
      alarmManager.set(alarmType, alarmTime, operation);
    }
  }
}
