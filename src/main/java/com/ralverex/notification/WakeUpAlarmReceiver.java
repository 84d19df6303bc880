/*
 * Handles wake-up broadcasts. Any non-null intent clears the stored app-in-foreground flag. A
 * boot-completed broadcast also reschedules the reminder alarm from the saved NotificationInfo,
 * since Android drops scheduled alarms on reboot.
 */
package com.ralverex.notification;

import logging.Logger;

import notifications.AppForegroundHelper;
import notifications.NotificationInfo;
import notifications.NotificationInfoProvider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

@Keep
public class WakeUpAlarmReceiver extends BroadcastReceiver {
  static final private String TAG = "WakeUpAlarmReceiver";
  final private static Logger _log = Logger.getLogger(TAG);

  public WakeUpAlarmReceiver() {
    super();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      return;
    }

    final String action = intent.getAction();
    _log.info("onReceive begin: " + action);

    // The flag is cleared first so that AlarmDailyReceiver, which skips posting while the app is
    // in the foreground, can post again. The log line runs only when the helper returns true.
    if (AppForegroundHelper.setAppNotForeground(context)) {
      _log.info("onReceive SetIsAppInForeground false");
    }

    // Restore alarms on boot complete event
    if (action != null && action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
      _log.info("onReceive " + action);

      NotificationInfo info = NotificationInfoProvider.getInfo(context);
      int alarmType = NotificationInfoProvider.getDefaultAlarmType();
      NotificationInfoProvider.scheduleAlarm(info, context, alarmType, 10631);
    }
  }
}
