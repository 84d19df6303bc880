package notifications;

import logging.Logger;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ralverex.FriendsApplication;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's local notifications: one reminder, kept in NotificationInfo and delivered by an
 * alarm to AlarmDailyReceiver.
 */
public class LocalNotificationManager {
  static final private String TAG = "LocalNotificationManager";
  final private static Logger _log = Logger.getLogger(TAG);

  /** The reminder alarm's request code; WakeUpAlarmReceiver re-arms it with the same one. */
  private static final int ALARM_REQUEST_CODE = 10631;
  private static final int PERMISSION_REQUEST_CODE = 10632;

  private static LocalNotificationManager _instance;

  private LocalNotificationManager() {
  }

  public static synchronized LocalNotificationManager getInstance() {
    if (_instance == null) {
      _instance = new LocalNotificationManager();
    }
    return _instance;
  }

  /** Repeating trigger: its message is shown daily from td on, in turn with the others added. */
  public void addTrigger(NotificationTrigger.Data data) {
    arm(data, true);
  }

  /** One-off trigger: replaces the reminder and fires once at td. */
  public void setTrigger(NotificationTrigger.Data data) {
    arm(data, false);
  }

  public void removeTrigger() {
    Context context = FriendsApplication.getAppContext();
    NotificationInfo info = NotificationInfoProvider.getInfo(context);
    info.clearTrigger();
    NotificationInfoProvider.scheduleAlarm(
        info, context, NotificationInfoProvider.getDefaultAlarmType(), ALARM_REQUEST_CODE);
  }

  /** Asks for the notification permission where the platform has one (API 33+). */
  public void requestAccess() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      return;
    }
    Activity activity = Cocos2dxActivity.getInstance();
    if (activity == null) {
      _log.warn("requestAccess: no activity to ask from");
      return;
    }
    if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
        == PackageManager.PERMISSION_GRANTED) {
      return;
    }
    activity.requestPermissions(
        new String[] {Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
  }

  private void arm(NotificationTrigger.Data data, boolean isRepeat) {
    long dueTime = data.getTimeMillis();
    if (dueTime < 0) {
      _log.error("Trigger " + data.identifier + ": date-time not in form yyyy-MM-dd HH:mm:ss: " + data.td);
      return;
    }
    Context context = FriendsApplication.getAppContext();
    NotificationInfo info = NotificationInfoProvider.getInfo(context);
    info.setTrigger(data, dueTime, isRepeat);
    NotificationInfoProvider.scheduleAlarm(
        info, context, NotificationInfoProvider.getDefaultAlarmType(), ALARM_REQUEST_CODE);
  }
}
