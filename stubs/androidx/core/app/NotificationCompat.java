// Stand-in for androidx.core.app.NotificationCompat: Style, BigTextStyle and Builder over android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationCompat {
  public static final int PRIORITY_DEFAULT = 0;

  private NotificationCompat() {
  }

  /** The framework style it stands for is made at build time. */
  public abstract static class Style {
    abstract Notification.Style toFrameworkStyle();
  }

  public static class BigTextStyle extends Style {
    private CharSequence bigContentTitle;
    private CharSequence bigText;

    public BigTextStyle bigText(CharSequence text) {
      bigText = text;
      return this;
    }

    public BigTextStyle setBigContentTitle(CharSequence title) {
      bigContentTitle = title;
      return this;
    }

    @Override
    Notification.Style toFrameworkStyle() {
      return new Notification.BigTextStyle().setBigContentTitle(bigContentTitle).bigText(bigText);
    }
  }

  public static class Builder {
    private final Notification.Builder builder;
    private Style style;

    public Builder(Context context, String channelId) {
      // Uses the framework constructor that takes a channel, which exists only from API 26,
      // whereas the library's Builder accepts a channel id on older levels too.
      builder = new Notification.Builder(context, channelId);
    }

    public Notification build() {
      if (style != null) {
        builder.setStyle(style.toFrameworkStyle());
      }
      return builder.build();
    }

    public Builder setAutoCancel(boolean autoCancel) {
      builder.setAutoCancel(autoCancel);
      return this;
    }

    public Builder setChannelId(String channelId) {
      builder.setChannelId(channelId);
      return this;
    }

    public Builder setColor(int argb) {
      builder.setColor(argb);
      return this;
    }

    public Builder setContentIntent(PendingIntent intent) {
      builder.setContentIntent(intent);
      return this;
    }

    public Builder setContentText(CharSequence text) {
      builder.setContentText(text);
      return this;
    }

    public Builder setContentTitle(CharSequence title) {
      builder.setContentTitle(title);
      return this;
    }

    @SuppressWarnings("deprecation")
    public Builder setPriority(int priority) {
      builder.setPriority(priority);
      return this;
    }

    public Builder setSmallIcon(int icon) {
      builder.setSmallIcon(icon);
      return this;
    }

    public Builder setStyle(Style style) {
      this.style = style;
      return this;
    }
  }
}
