/*
 * Robolectric tests that drive the game's local-notification bridge calls and check the alarms,
 * posted notifications and stored NotificationInfo that result. Triggers carry a yyyy-MM-dd
 * HH:mm:ss string relative to now. Each bridge call or alarm is followed by idling the main
 * looper, so queued work has run before the assertions. The GameActivity built for each test keeps
 * the game in the foreground, and leaveGame moves it to the background, which decides whether a
 * firing alarm posts anything.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.ralverex.GameActivity;
import com.ralverex.SplashActivity;
import com.ralverex.bridge.NativeBridge;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
  /**
   * One hour in milliseconds, 3,600,000. Tests pass it, or its negative, to td to get a time an
   * hour ahead or an hour past.
   */
  private static final long HOUR = 60 * 60 * 1000L;

  private Application app;
  private ShadowAlarmManager alarms;
  private NotificationManager notifications;
  /** The game runs in its activity: the bridge calls come while it is up. */
  private ActivityController<GameActivity> game;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    notifications = app.getSystemService(NotificationManager.class);
    game = Robolectric.buildActivity(GameActivity.class).setup();
  }

  private void leaveGame() {
    game.pause().stop();
  }

  /** The game's date-time form, at a whole second from now. */
  private static String td(long fromNow) {
    // Dividing by 1000 and multiplying back drops the milliseconds, which the format cannot hold:
    // 1,000,003,600,250 becomes 1,000,003,600,000. Because of this, millis of the string equals
    // the value that was formatted.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .format((System.currentTimeMillis() + fromNow) / 1000 * 1000);
  }

  /**
   * Parses with the same pattern and the same default time zone that td formatted in, so it gives
   * back the exact millisecond the string stands for.
   */
  private static long millis(String td) throws Exception {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(td).getTime();
  }

  private void addTrigger(boolean repeat, String text, String td, String id) {
    NativeBridge.LocalNotifications_AddTrigger(repeat, "Title", text, td, id);
    ShadowLooper.idleMainLooper();
  }

  private void fireAlarm() {
    // Fires whichever alarm is scheduled soonest, then runs the main looper so the work it starts
    // completes.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void addTrigger_repeating_armsDailyAlarmAtItsTime() throws Exception {
    String td = td(HOUR);
    addTrigger(true, "Hello", td, "n1");

    ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(millis(td), alarm.triggerAtTime);
    // A repeating trigger is expected to recur daily as a wall-clock alarm that wakes the device.
    assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
  }

  @Test
  public void addTrigger_oneOff_armsSingleAlarmAtItsTime() throws Exception {
    String td = td(HOUR);
    addTrigger(false, "Hello", td, "n1");

    ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(millis(td), alarm.triggerAtTime);
    assertEquals(0, alarm.interval);
  }

  @Test
  public void addTrigger_dateInAnotherForm_armsNothing() {
    // A dotted, day-first date does not match the expected pattern, so no alarm may be set.
    addTrigger(false, "Hello", "01.03.2031 19:30", "n1");
    assertNull(alarms.peekNextScheduledAlarm());
  }

  @Test
  public void removeTrigger_cancelsAlarm() {
    addTrigger(true, "Hello", td(HOUR), "n1");
    NativeBridge.LocalNotifications_RemoveTrigger();
    ShadowLooper.idleMainLooper();
    assertNull(alarms.peekNextScheduledAlarm());
  }

  @Test
  public void requestAccess_asksForNotificationPermission() {
    NativeBridge.LocalNotifications_RequestAccess();
    ShadowLooper.idleMainLooper();
    assertEquals(Manifest.permission.POST_NOTIFICATIONS,
        shadowOf(game.get()).getLastRequestedPermission().requestedPermissions[0]);
  }

  @Test
  public void alarm_dueInBackground_postsNotificationOnceAndMarksFired() {
    // td(-HOUR) puts the time an hour in the past, so the alarm counts as due when it fires.
    addTrigger(false, "Come back", td(-HOUR), "n1");
    leaveGame();
    fireAlarm();

    Notification posted = shadowOf(notifications).getAllNotifications().get(0);
    // The channel id is the package name plus a fixed suffix, and the channel must exist once the
    // notification is posted.
    String channel = app.getPackageName() + "_notificationAlarmId";
    assertEquals(channel, posted.getChannelId());
    assertNotNull(notifications.getNotificationChannel(channel));
    assertEquals("Title", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(SplashActivity.class.getName(),
        shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    // After a one-off notification is shown, the stored info must no longer ask to fire.
    assertFalse(NotificationInfoProvider.getInfo(app).isNeedToFire());
  }

  @Test
  public void alarm_repeating_postsOncePerDayAndMovesToNextMessage() {
    String td = td(-HOUR);
    addTrigger(true, "First", td, "n1");
    addTrigger(true, "Second", td, "n2");
    leaveGame();

    fireAlarm();
    assertEquals("First", shadowOf(notifications).getAllNotifications().get(0)
        .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // Clearing the posted notifications lets the second firing be checked alone. On the same day
    // it must post nothing, while the stored index moves on to the second message.
    notifications.cancelAll();
    fireAlarm();
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    NotificationInfo next = NotificationInfoProvider.getInfo(app);
    assertEquals("Second", next.getMessage(next.getMessageIndex()));
  }

  @Test
  public void alarm_inForeground_postsNothing() {
    addTrigger(false, "Come back", td(-HOUR), "n1");
    // Without leaveGame the activity is still resumed, so the due alarm must be suppressed.
    fireAlarm();
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
  }

  @Test
  public void alarm_notDue_postsNothing() {
    addTrigger(false, "Come back", td(HOUR), "n1");
    leaveGame();
    fireAlarm();
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
  }

  @Test
  public void boot_clearsForegroundFlagAndRearmsAlarm() throws Exception {
    String td = td(HOUR);
    addTrigger(false, "Come back", td, "n1");
    // Cancelling through the AlarmManager empties the shadow's schedule, as a reboot does to
    // alarms.
    app.getSystemService(AlarmManager.class).cancelAll();
    assertNull(alarms.peekNextScheduledAlarm());

    // The boot broadcast must clear the stored foreground flag and arm the alarm again from the
    // saved time.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    ShadowLooper.idleMainLooper();

    assertFalse(NotificationInfoProvider.getInfo(app).isAppInForeground());
    assertEquals(millis(td), alarms.peekNextScheduledAlarm().triggerAtTime);
  }
}
