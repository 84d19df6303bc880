// Stand-in for androidx.core.app.NotificationCompat (obfuscated as j_2): Style, BigTextStyle (b_2) and Builder (d_2) over android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class j_2 {
  private j_2() {
  }

  /** NotificationCompat.Style: the framework style it stands for is made at build time. */
  public abstract static class Style {
    abstract Notification.Style a();
  }

  /** NotificationCompat.BigTextStyle */
  public static class b_2 extends Style {
    private CharSequence bigContentTitle;
    private CharSequence bigText;

    /** bigText(CharSequence) */
    public b_2 h(CharSequence text) {
      bigText = text;
      return this;
    }

    /** setBigContentTitle(CharSequence) */
    public b_2 i(CharSequence title) {
      bigContentTitle = title;
      return this;
    }

    @Override
    Notification.Style a() {
      return new Notification.BigTextStyle().setBigContentTitle(bigContentTitle).bigText(bigText);
    }
  }

  /** NotificationCompat.Builder */
  public static class d_2 {
    private final Notification.Builder builder;
    private Style style;

    public d_2(Context context, String channelId) {
      builder = new Notification.Builder(context, channelId);
    }

    /** build() */
    public Notification b() {
      if (style != null) {
        builder.setStyle(style.a());
      }
      return builder.build();
    }

    /** setAutoCancel(boolean) */
    public d_2 e(boolean autoCancel) {
      builder.setAutoCancel(autoCancel);
      return this;
    }

    /** setChannelId(String) */
    public d_2 f(String channelId) {
      builder.setChannelId(channelId);
      return this;
    }

    /** setColor(int) */
    public d_2 g(int argb) {
      builder.setColor(argb);
      return this;
    }

    /** setContentIntent(PendingIntent) */
    public d_2 h(PendingIntent intent) {
      builder.setContentIntent(intent);
      return this;
    }

    /** setContentText(CharSequence) */
    public d_2 i(CharSequence text) {
      builder.setContentText(text);
      return this;
    }

    /** setContentTitle(CharSequence) */
    public d_2 j(CharSequence title) {
      builder.setContentTitle(title);
      return this;
    }

    /** setPriority(int) */
    @SuppressWarnings("deprecation")
    public d_2 m(int priority) {
      builder.setPriority(priority);
      return this;
    }

    /** setSmallIcon(int) */
    public d_2 n(int icon) {
      builder.setSmallIcon(icon);
      return this;
    }

    /** setStyle(Style) */
    public d_2 o(Style style) {
      this.style = style;
      return this;
    }
  }
}
