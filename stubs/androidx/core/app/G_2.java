// Stand-in for androidx.core.app.NotificationManagerCompat (obfuscated as G_2): from() and notify() over NotificationManager.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class G_2 {
  private final NotificationManager manager;

  private G_2(Context context) {
    manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** from(Context) */
  public static G_2 b(Context context) {
    return new G_2(context);
  }

  /** notify(int id, Notification notification) */
  public void d(int id, Notification notification) {
    manager.notify(id, notification);
  }
}
