package notifications;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A reminder the game asks for: title, text, date-time and identifier.
 */
public class NotificationTrigger {
  private NotificationTrigger() {
  }

  public static class Data {
    final String title;
    final String text;
    final String td;
    final String identifier;

    public Data(String title, String text, String td, String identifier) {
      this.title = title;
      this.text = text;
      this.td = td;
      this.identifier = identifier;
    }

    /**
     * The game sends td as local wall-clock time in the plain form "yyyy-MM-dd HH:mm:ss"
     * (e.g. "2025-03-01 19:30:00"); that is the one form read here.
     *
     * @return the time in milliseconds since the epoch, or -1 when td is not in that form
     */
    long getTimeMillis() {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      format.setLenient(false);
      try {
        return format.parse(td).getTime();
      } catch (ParseException | NullPointerException e) {
        return -1;
      }
    }
  }
}
