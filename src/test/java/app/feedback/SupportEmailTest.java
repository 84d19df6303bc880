/*
 * Robolectric tests of the support e-mail that the game opens through NativeBridge.OpenEmail. Each
 * test installs a mail app when it needs one, writes save and log files under the app's files
 * path, calls the bridge and runs the main looper. It then reads the send intent wrapped in the
 * chooser. With EmailSetProps(true) the mail is a bug report whose files are served from the
 * external cache dir through a content provider. Without it, a plain single-message send goes out.
 */
package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ralverex.FriendsApplication;
import com.ralverex.GameActivity;
import com.ralverex.bridge.NativeBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SupportEmailTest {
    /** A device whose external storage is missing, so no file can be attached. */
    public static class NoExternalStorageActivity extends GameActivity {
        @Override
        public File getExternalCacheDir() {
            // A null cache dir means nothing can be copied for attaching, so the tests expect the
            // file contents to land in the e-mail body instead.
            return null;
        }
    }

    /**
     * The no-storage test replaces this activity, and cached() resolves files against whichever
     * activity is current.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Without this reset, a test using openEmail(false) could inherit a true switch left by an
        // earlier test.
        NativeBridge.EmailSetProps(false); // the platform outlives a test
    }

    /**
     * Registers one activity that answers both a mailto SENDTO and a message/rfc822 SEND or
     * SEND_MULTIPLE, so the package manager reports a mail app; the tests expect the e-mail to be
     * pinned to its package, org.mail.
     */
    private static void installMailApp() throws Exception {
        ComponentName mail = new ComponentName("org.mail", "org.mail.Compose");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(mail);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, sendTo);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "message/rfc822");
        send.addAction(Intent.ACTION_SEND_MULTIPLE);
        pm.addIntentFilterForActivity(mail, send);
    }

    /**
     * Creates parent folders first, so nested names such as Saves/slot1.xml work on a fresh files
     * dir; an existing file is overwritten.
     */
    private static void write(String name, String text) throws Exception {
        File file = new File(FriendsApplication.getFilesPath(), name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /**
     * Writes a profile index pointing at key p1, that profile, slots 1 to slots (none for 0), the
     * native log and a previous Java log.
     */
    private static void writeSaves(int slots) throws Exception {
        write("Saves/Players.xml", "<Players><CurrentProfile Key=\"p1\"/></Players>");
        write("Saves/p1_profile.xml", "<Profile gold=\"7\"/>");
        for (int n = 1; n <= slots; n++) {
            write("Saves/slot" + n + ".xml", "<Slot/>");
        }
        write("Log.txt", "native log");
        write("LogJava.old.txt", "previous run\n");
    }

    /** Opens the support e-mail as the game does; returns the e-mail intent the chooser offers. */
    private Intent openEmail(boolean report) {
        if (report) {
            NativeBridge.EmailSetProps(true);
        }
        NativeBridge.OpenEmail("support@example.org", "Bug", "Hello");
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so a second openEmail in one test
        // sees only its own chooser.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    private static List<Uri> streams(Intent email) {
        // Gives null when the intent has no EXTRA_STREAM, so tests that expect no attachments
        // check hasExtra instead.
        return email.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
    }

    /**
     * A sorted set makes each assertion one fixed string whatever the attachment order; equal
     * names collapse into one entry.
     */
    private static TreeSet<String> names(Intent email) {
        TreeSet<String> names = new TreeSet<>();
        for (Uri uri : streams(email)) {
            names.add(uri.getLastPathSegment());
        }
        return names;
    }

    private File cached(String name) {
        // This copy is what was really sent, for example the trimmed Log.txt.
        return new File(activity.getExternalCacheDir(), name);
    }

    @Test
    public void bugReportAttachesMainSaveLogsAndSaves() throws Exception {
        installMailApp();
        writeSaves(2);
        write("Saves/players.corrupted.xml", "x");
        write("Saves/slot.corrupted", "x");

        Intent email = openEmail(true);

        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("org.mail", email.getPackage());
        assertEquals("support@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));
        // Players.xml and the slot files appear only under other names: main__ for the profile,
        // and save3 and save4 for two slots.
        assertEquals("[Log.txt, LogJava.txt, main__, players.corrupted, save3, save4, save_corrupted_1]",
                names(email).toString());
        Uri mergedLog = new ArrayList<>(streams(email)).stream()
                .filter(uri -> uri.getPath().endsWith("/LogJava.txt")).findFirst().get();
        String merged = new String(activity.getContentResolver().openInputStream(mergedLog).readAllBytes());
        // The Java log sent is a merge: the old log's name line and its text come first, then the
        // current log's name line.
        assertTrue(merged, merged.startsWith("LogJava.old.txt\nprevious run\nLogJava.txt\n"));
        assertEquals("<Profile gold=\"7\"/>", new String(activity.getContentResolver()
                .openInputStream(Uri.parse("content://com.example.store.game.provider/cache/main__")).readAllBytes()));
    }

    @Test
    public void normalReportCapsLogAndSavesWhileTheQaFlagMakesOneFullReport() throws Exception {
        installMailApp();
        writeSaves(3);
        // 10 'a' followed by 500000 'b' gives 500010 characters.
        write("Log.txt", "a".repeat(10) + "b".repeat(500000));

        // A normal report carries only save3 and save4, although three slots exist.
        assertEquals("[Log.txt, LogJava.txt, main__, save3, save4]", names(openEmail(true)).toString());
        // The 10 leading 'a' are dropped, so the last 500000 characters are kept.
        assertEquals("b".repeat(500000), Files.readString(cached("Log.txt").toPath()));

        NativeBridge.RuntimePlatformMap_Put("ReportABug_QA", "1");
        // With the QA flag set, files keep their own names and every slot is attached.
        assertEquals("[Log.txt, LogJava.txt, Players.xml, p1_profile.xml, slot1.xml, slot2.xml, slot3.xml]",
                names(openEmail(true)).toString());
        assertEquals(500010, cached("Log.txt").length());
        // After one full report the flag reads "0".
        assertEquals("0", NativeBridge.RuntimePlatformMap_Get("ReportABug_QA"));
    }

    @Test
    public void withNothingAttachedTheBodyCarriesTheFiles() throws Exception {
        installMailApp();
        activity = Robolectric.buildActivity(NoExternalStorageActivity.class).setup().get();
        writeSaves(0);

        Intent email = openEmail(true);

        assertFalse(email.hasExtra(Intent.EXTRA_STREAM));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Hello\n[[Please describe a problem here]]"));
        // Each file in the body follows a header line [[[[name]]]] and a blank line.
        assertTrue(body, body.contains("[[[[main__.xml]]]]\n\n<Profile gold=\"7\"/>\n\n\n[[[[Log.txt]]]]\n\nnative log"));
        assertTrue(body, body.contains("[[[[LogJava.txt]]]]"));

        // With Players.xml gone, no profile section appears, so Log.txt directly follows the
        // attachment information header.
        new File(FriendsApplication.getFilesPath(), "Saves/Players.xml").delete();
        body = openEmail(true).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("]]\n\n-------------------------\nAttachment information:\n\n[[[[Log.txt]]]]"));
    }

    @Test
    public void withoutEmailSetPropsAPlainEmailGoesOut() throws Exception {
        installMailApp();
        writeSaves(1);
        Intent email = openEmail(false);

        // A plain mail is a single ACTION_SEND with the body unchanged.
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertFalse(email.hasExtra(Intent.EXTRA_STREAM));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void canSendEmailOnlyWithAMailApp() throws Exception {
        // False until installMailApp registers an activity for the mail intents.
        assertFalse(NativeBridge.IsCanSendEmail());
        installMailApp();
        assertTrue(NativeBridge.IsCanSendEmail());
    }
}
