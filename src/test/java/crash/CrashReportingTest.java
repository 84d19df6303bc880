/*
 * Robolectric tests that call NativeBridge entry points the way native code would and check the
 * report files under crash-reports in the activity's files directory. Each test resets
 * CrashManagerFacade's statics and builds a fresh GameActivity. The tests check three cases: a Lua
 * crash report carrying keys and log lines sits in pending until the activity stops and then
 * appears in sent; a game report goes straight to sent; and log lines sent before any manager
 * exists reach log.txt in their original order.
 */
package crash;

import static com.ralverex.TestStatics.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralverex.GameActivity;
import com.ralverex.bridge.NativeBridge;
import com.ralverex.crashmanager.CrashManagerFacade;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {
    private ActivityController<GameActivity> game;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Clearing the static manager and emptying the early-log queue keeps each test from seeing
        // a manager or log lines left by an earlier test.
        setStatic(CrashManagerFacade.class, "instance", null);
        setStatic(CrashManagerFacade.class, "pendingLogs", new ArrayList<>());
        game = Robolectric.buildActivity(GameActivity.class).setup();
        dir = new File(game.get().getFilesDir(), "crash-reports");
    }

    @Test
    public void luaCrashIsRecordedWithKeysAndLogAndSentOnStop() throws Exception {
        CrashManagerFacade.getOrCreate(game.get(), true, () -> {});
        NativeBridge.Firebase_OnCatalogAppKeysPassed();
        // Runs whatever the previous calls queued on the main looper before the crash steps begin.
        ShadowLooper.idleMainLooper();
        NativeBridge.ScriptManager_OnBeforeLuaCrash();
        NativeBridge.SaveJavaDummyException();

        String report = readOnly(new File(dir, "pending"));
        assertTrue(report, report.startsWith("java.lang.Exception: LUA CRASH"));
        assertTrue(report, report.contains("CatalogAppKeysPassed=true"));
        assertTrue(report, report.endsWith("--- log\nOnBeforeLuaCrash\n"));

        // Pausing and stopping the activity must leave a byte-identical copy of the report as the
        // only file in sent.
        game.pause().stop();
        assertEquals(report, readOnly(new File(dir, "sent")));
    }

    @Test
    public void gameReportIsSentAtOnce() throws Exception {
        CrashManagerFacade.getOrCreate(game.get(), true, () -> {});
        NativeBridge.CrashReporter_SendReport("attempt to index nil", "main.lua:12");
        ShadowLooper.idleMainLooper();

        assertTrue(readOnly(new File(dir, "sent")).startsWith("java.lang.Exception: attempt to index nil\nmain.lua:12\n"));
    }

    @Test
    public void logsBeforeTheManagerAreReplayedInOrder() throws Exception {
        NativeBridge.SendLogFromCppToJava("first");
        NativeBridge.SendLogFromCppToJava("second");
        File log = new File(dir, "log.txt");
        // Before a manager exists, the lines are held back rather than written to log.txt.
        assertTrue(!log.exists());

        CrashManagerFacade.getOrCreate(game.get(), true, () -> {});
        NativeBridge.SendLogFromCppToJava("third");

        assertEquals("first\nsecond\nthird\n", new String(Files.readAllBytes(log.toPath())));
    }

    /**
     * Asserts that the folder holds exactly one file and returns its text. A missing folder makes
     * listFiles return null, so the test fails with a NullPointerException.
     */
    private static String readOnly(File folder) throws Exception {
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()));
    }
}
