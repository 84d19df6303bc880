package crash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralverex.crashmanager.CrashManagerBase;

import crashservice.ReportSender;

import logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.TreeMap;

/**
 * What both crash managers keep under files/crash-reports: the session's log (log.txt, the previous
 * session's kept as log.old.txt), its keys and user data (keys.properties, user.properties), and one
 * report per recorded exception in pending/ until the report service takes it.
 */
abstract class LocalCrashManager extends CrashManagerBase {
    private final Logger logger = Logger.getLogger("CrashManager");

    private final File logFile;
    private final File keysFile;
    private final File userDataFile;
    private final File pendingDir;
    private final ReportSender sender;
    private final Properties keys = new Properties();
    private final Properties userData = new Properties();
    private int reportCount;
    private Runnable onCheckForCrashesCallback;

    /**
     * Keys and user data start empty. A new session also moves the last log aside; otherwise the
     * log goes on.
     */
    protected LocalCrashManager(Activity activity, boolean newSession, Runnable onCheckForCrashesCallback) {
        this.onCheckForCrashesCallback = onCheckForCrashesCallback;
        File dir = new File(activity.getFilesDir(), "crash-reports");
        logFile = new File(dir, "log.txt");
        keysFile = new File(dir, "keys.properties");
        userDataFile = new File(dir, "user.properties");
        pendingDir = new File(dir, "pending");
        sender = new ReportSender(new File(dir, "sent"));
        pendingDir.mkdirs();

        keysFile.delete();
        userDataFile.delete();
        if (newSession) {
            logFile.renameTo(new File(dir, "log.old.txt"));
        }
    }

    /**
     * Reports left pending by an earlier run are sent first. The callback then runs once, posted
     * to the main looper.
     */
    @Override
    public void checkForCrashes() {
        sendPendingReports();
        Runnable callback = onCheckForCrashesCallback;
        onCheckForCrashesCallback = null;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    /**
     * A report the service does not take stays pending for the next check.
     */
    @Override
    public synchronized void sendPendingReports() {
        File[] reports = pendingDir.listFiles();
        if (reports == null) {
            return;
        }
        for (File report : reports) {
            if (!sender.send(report)) {
                logger.warn("Crash report not sent: " + report.getName());
            }
        }
    }

    @Override
    public synchronized void log(String message) {
        write(logFile, (message + "\n").getBytes(StandardCharsets.UTF_8), true);
    }

    @Override
    protected synchronized void setKeyValue(String key, String value) {
        keys.setProperty(key, value);
        store(keys, keysFile);
    }

    @Override
    public synchronized void setUserData(String key, String value) {
        userData.setProperty(key, value);
        store(userData, userDataFile);
    }

    /**
     * The report holds the message with the Java stack it was recorded from, then the keys, the
     * user data and the session's log.
     */
    @Override
    protected synchronized void recordException(String message) {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        new Exception(message).printStackTrace(out);
        out.println("--- keys");
        new TreeMap<>(keys).forEach((key, value) -> out.println(key + "=" + value));
        out.println("--- user data");
        new TreeMap<>(userData).forEach((key, value) -> out.println(key + "=" + value));
        out.println("--- log");
        out.flush();
        try {
            if (logFile.exists()) {
                text.append(new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            logger.error("Crash log not read", e);
        }

        String name = "report-" + System.currentTimeMillis() + "-" + (++reportCount) + ".txt";
        write(new File(pendingDir, name), text.toString().getBytes(StandardCharsets.UTF_8), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        checkForCrashes();
    }

    @Override
    public void onStart() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    private void write(File file, byte[] bytes, boolean append) {
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(bytes);
        } catch (IOException e) {
            logger.error("Crash record not written: " + file.getName(), e);
        }
    }

    private void store(Properties properties, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            logger.error("Crash record not written: " + file.getName(), e);
        }
    }
}
