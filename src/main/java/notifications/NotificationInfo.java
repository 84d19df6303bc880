package notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralverex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored state of the reminder: the trigger the game set (title, messages by identifier,
 * due time, repeating or not), which message comes next, whether a one-off has fired, and the
 * "app in foreground" flag. Icon, colour and the texts used when the game sends none are
 * settings (res/values/notifications.xml, res/drawable/ic_notification.xml).
 */
public class NotificationInfo {
  private static final String PREFS_NAME = "local_notifications";
  static final String KEY_APP_IN_FOREGROUND = "app_in_foreground";
  private static final String KEY_TITLE = "title";
  private static final String KEY_MESSAGES = "messages";
  private static final String KEY_MESSAGE_INDEX = "message_index";
  private static final String KEY_DUE_TIME = "due_time";
  private static final String KEY_REPEAT = "repeat";
  private static final String KEY_FIRED = "fired";
  private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

  private final Context _context;
  private final SharedPreferences _prefs;

  NotificationInfo(Context context) {
    _context = context;
    _prefs = prefs(context);
  }

  static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public String getTitle() {
    String title = _prefs.getString(KEY_TITLE, "");
    return title.isEmpty() ? _context.getString(R.string.notification_title) : title;
  }

  /** The messages are shown in turn; an empty one is replaced by the default message. */
  public String getMessage(int index) {
    JSONObject messages = getMessages();
    JSONArray ids = messages.names();
    String message = ids == null ? "" : messages.optString(ids.optString(index % ids.length()));
    return message.isEmpty() ? _context.getString(R.string.notification_message) : message;
  }

  public int getMessageIndex() {
    return _prefs.getInt(KEY_MESSAGE_INDEX, 0);
  }

  public int getSmallIcon() {
    return R.drawable.ic_notification;
  }

  public int getColor() {
    return _context.getColor(R.color.notification_color);
  }

  public boolean isAppInForeground() {
    return _prefs.getBoolean(KEY_APP_IN_FOREGROUND, false);
  }

  public boolean isNeedToFire() {
    long dueTime = _prefs.getLong(KEY_DUE_TIME, 0);
    return dueTime > 0 && !_prefs.getBoolean(KEY_FIRED, false) && System.currentTimeMillis() >= dueTime;
  }

  /** A daily reminder moves on to its next day and next message; a one-off is done. */
  public void markFired() {
    JSONArray ids = getMessages().names();
    SharedPreferences.Editor editor = _prefs.edit()
        .putInt(KEY_MESSAGE_INDEX, ids == null ? 0 : (getMessageIndex() + 1) % ids.length());
    if (isRepeat()) {
      editor.putLong(KEY_DUE_TIME, getAlarmTime(System.currentTimeMillis()));
    } else {
      editor.putBoolean(KEY_FIRED, true);
    }
    editor.apply();
  }

  /**
   * A repeating trigger adds its message to the daily ones (one per identifier); a one-off, or a
   * repeating trigger after a one-off, starts over. Title and time are the latest trigger's.
   */
  void setTrigger(NotificationTrigger.Data data, long dueTime, boolean isRepeat) {
    boolean isAdding = isRepeat && isRepeat();
    JSONObject messages = isAdding ? getMessages() : new JSONObject();
    try {
      messages.put(String.valueOf(data.identifier), data.text == null ? "" : data.text);
    } catch (JSONException e) {
      // not thrown for a non-null name and a string value
    }
    _prefs.edit()
        .putString(KEY_TITLE, data.title == null ? "" : data.title)
        .putString(KEY_MESSAGES, messages.toString())
        .putInt(KEY_MESSAGE_INDEX, isAdding ? getMessageIndex() : 0)
        .putLong(KEY_DUE_TIME, dueTime)
        .putBoolean(KEY_REPEAT, isRepeat)
        .putBoolean(KEY_FIRED, false)
        .apply();
  }

  /** Forgets the trigger; the foreground flag stays. */
  void clearTrigger() {
    _prefs.edit().remove(KEY_TITLE).remove(KEY_MESSAGES).remove(KEY_MESSAGE_INDEX)
        .remove(KEY_DUE_TIME).remove(KEY_REPEAT).remove(KEY_FIRED).apply();
  }

  boolean isRepeat() {
    return _prefs.getBoolean(KEY_REPEAT, false);
  }

  /**
   * @return when the alarm should go off next: the due time, or for a daily reminder whose due
   *     time has passed the same time of day after now; 0 when there is nothing to fire
   */
  long getAlarmTime(long now) {
    long dueTime = _prefs.getLong(KEY_DUE_TIME, 0);
    if (dueTime <= 0 || _prefs.getBoolean(KEY_FIRED, false)) {
      return 0;
    }
    if (!isRepeat() || dueTime > now) {
      return dueTime;
    }
    return dueTime + ((now - dueTime) / DAY_MILLIS + 1) * DAY_MILLIS;
  }

  private JSONObject getMessages() {
    try {
      return new JSONObject(_prefs.getString(KEY_MESSAGES, "{}"));
    } catch (JSONException e) {
      return new JSONObject();
    }
  }
}
