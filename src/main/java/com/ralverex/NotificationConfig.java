package com.ralverex;

/**
 * Settings of the daily reminder notification.
 */
public class NotificationConfig {
  /** @return the activity a tap on the notification opens: the launcher. */
  public Class<?> getReceiverClass() {
    return SplashActivity.class;
  }
}
