/*
 * Posts a reminder notification when an alarm broadcast arrives and the app is not in the
 * foreground. onReceive loads the shared NotificationInfo for the context into fields.
 * PostNotification then asks that info whether a notification is due, builds it through
 * PostCustomNotification, and records it with markFired only after posting. On Android O and
 * later, the receiver creates its notification channel before the first post from an instance.
 * Every notification reuses one id derived from the package name, so a new one replaces the
 * previous one instead of stacking.
 */
package com.ralverex.notification;

import logging.Logger;

import notifications.NotificationChannelFactory;
import notifications.NotificationInfo;
import notifications.NotificationInfoProvider;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralverex.FriendsApplication;
import com.ralverex.NotificationConfig;

@Keep
public class AlarmDailyReceiver extends BroadcastReceiver {
  static final private String TAG = "AlarmDailyReceiver";
  final private static Logger _log = Logger.getLogger(TAG);

  /**
   * onReceive sets _context and _notificationInfo, and the posting methods read them, so both must
   * be set before those methods run.
   */
  private Context _context;
  private NotificationInfo _notificationInfo;

  /**
   * This flag belongs to one instance and starts false, so a new receiver instance creates the
   * channel again; Android accepts that for an existing channel id.
   */
  private boolean _isChannelCreated;

  public AlarmDailyReceiver() {
    super();
  }

  private void PostCustomNotification(int messageIndex) {
    _log.info("PostCustomNotification, messageIndex = " + messageIndex);

    String pkgName = _context.getPackageName();
    // String.hashCode may be negative, but any int is a valid notification id. Because the id is
    // fixed, each reminder replaces the last one.
    final int notifId = pkgName.hashCode();
    final String notificationChannelId = pkgName + "_notificationAlarmId";
    final String notificationChannelName = pkgName + "_notificationName";

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (!_isChannelCreated) {
        // create channel if not created yet
        NotificationManager mNotificationManager =
            _context.getSystemService(NotificationManager.class);

        NotificationChannel mChannel =
            NotificationChannelFactory.create(
                notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.createNotificationChannel(mChannel);
        _isChannelCreated = true;
      }
    }

    final String title = _notificationInfo.getTitle();
    // The index that NotificationInfo chose selects which stored message text appears.
    String message = _notificationInfo.getMessage(messageIndex);
    final int smallIconId = _notificationInfo.getSmallIcon();
    final int color = _notificationInfo.getColor();

    final NotificationConfig notificationConfig =
        FriendsApplication.getNotificationConfig(_context);

    Intent intent = new Intent(_context, notificationConfig.getReceiverClass());

    // Android 12 and later require a mutability flag on PendingIntents. Request code 0 with the
    // same intent yields the same PendingIntent on every post.
    int intentFlags = PendingIntent.FLAG_IMMUTABLE;
    PendingIntent contentIntent =
        PendingIntent.getActivity(_context, 0, intent, intentFlags);

    // attach data to notification
    NotificationCompat.BigTextStyle style =
        new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message);

    // BigTextStyle lets a long message expand beyond the single collapsed line. setChannelId
    // repeats the builder's channel id, and versions before O ignore channels.
    NotificationCompat.Builder notif =
        new NotificationCompat.Builder(_context,  notificationChannelId)
            .setStyle(style)
            .setSmallIcon(smallIconId)
            .setColor(color)
            .setContentTitle(title)
            .setContentText(message)
            .setChannelId(notificationChannelId)
            // autocancel
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT);


    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_context);

    // Proceed notification
    Notification notification = notif.build();
    notificationManager.notify(notifId, notification);
  }

  private void PostNotification() {
    int messageIndex = _notificationInfo.getMessageIndex();
    boolean isNeedToFire = _notificationInfo.isNeedToFire();
    // When nothing is due, markFired is skipped as well, so the info stays unchanged.
    if (!isNeedToFire) {
      _log.info("isNeedToFire == false");
      return;
    }

    PostCustomNotification(messageIndex);

    // The fire is recorded only after notify returns, so an exception while posting leaves the
    // notification still due.
    _notificationInfo.markFired();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      return;
    }

    final String action = intent.getAction();
    _log.info("onReceive begin: " + action);

    // These are stored before any check because PostNotification and PostCustomNotification read
    // them from the fields.
    _context = context;
    _notificationInfo = NotificationInfoProvider.getInfo(context);

    final boolean isAppInForeground = _notificationInfo.isAppInForeground();
    _log.info("onReceive isAppInForeground: " + (isAppInForeground ? "1" : "0"));

    // Reminders are suppressed while the app is visible.
    if (isAppInForeground) {
      return;
    }

    PostNotification();
  }
}
