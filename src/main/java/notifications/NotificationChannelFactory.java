package notifications;

import android.app.NotificationChannel;

/**
 * Makes the notification channel the reminder is posted on (API 26+).
 */
public class NotificationChannelFactory {
  private NotificationChannelFactory() {
  }

  public static NotificationChannel create(String id, String name, int importance) {
    return new NotificationChannel(id, name, importance);
  }
}
