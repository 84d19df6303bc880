/*
 * Every level method, instance or static, ends in one write that sends the line to three places in
 * a fixed order: logcat, then the file, then the native console. The file step is synchronized on
 * the class and does nothing until FriendsApplication has an instance. Because fileStarted is
 * static, the first call that gets past that check handles the old file once for the whole
 * process.
 */
package logging;

import android.util.Log;

import com.ralverex.FriendsApplication;
import com.ralverex.bridge.NativeBridge;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tagged logging to logcat, to the Java log file LogJava.txt in FriendsApplication.getFilesPath()
 * and, as "tag: message", to the game's console through NativeBridge.logToConsole.
 * The first write of a run keeps the previous run's file as LogJava.old.txt.
 */
public class Logger {
    /**
     * Set by the first file write that finds an application instance and never reset, so rotation
     * is tried at most once per process even if the rename fails.
     */
    private static boolean fileStarted;

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public void info(String message) {
        write(Log.INFO, tag, message);
    }

    public void debug(String message) {
        write(Log.DEBUG, tag, message);
    }

    public void warn(String message) {
        write(Log.WARN, tag, message);
    }

    public void error(String message) {
        write(Log.ERROR, tag, message);
    }

    public void error(String message, Exception e) {
        write(Log.ERROR, tag, message + ": " + Log.getStackTraceString(e));
    }

    /**
     * A forced line is written even in builds that log nothing else at info level.
     */
    public void log(boolean force, String message) {
        write(force ? Log.INFO : Log.DEBUG, tag, message);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message);
    }

    public static void log(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    private static void write(int priority, String tag, String message) {
        // String.valueOf turns a null message into "null" for logcat; the file and console lines
        // use string concatenation, which gives the same text.
        Log.println(priority, tag, String.valueOf(message));
        appendToFile(priority, tag, message);
        NativeBridge.logToConsole(tag + ": " + message, true);
    }

    private static synchronized void appendToFile(int priority, String tag, String message) {
        if (FriendsApplication.getInstance() == null) {
            return;
        }
        File file = new File(FriendsApplication.getFilesPath(), "LogJava.txt");
        if (!fileStarted) {
            fileStarted = true;
            File old = new File(file.getParentFile(), "LogJava.old.txt");
            // The old copy is replaced only when it is absent or can be deleted; if the delete
            // fails, the current file is not renamed and new lines are appended to it.
            if (file.exists() && (!old.exists() || old.delete())) {
                file.renameTo(old);
            }
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Picks the letter at the priority's index. android.util.Log priorities run from VERBOSE=2
        // to ASSERT=7, so INFO (4) gives "I" and ERROR (6) gives "E"; the two dashes fill indexes
        // 0 and 1.
        String level = "--VDIWEA".substring(priority, priority + 1);
        // The file is reopened in append mode for each line. An IOException from opening it is
        // swallowed, and the line still goes on to the console.
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
            writer.println(time + " " + level + "/" + tag + ": " + message);
        } catch (IOException ignored) {
        }
    }
}
