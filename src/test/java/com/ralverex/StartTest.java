/*
 * Runs the splash and game activities under Robolectric and checks the startup path. A splash that
 * is task root records installer data for crash reports, starts the game and finishes. A splash
 * that is not task root finishes with no setup at all. newProcess clears the static crash manager
 * instance, the helper's activity and the recorded game calls, so each test begins as a fresh
 * process would. idle drains two seconds of main-looper time so delayed starts and posted console
 * lines run before the assertions. An error dialog holds back the start, and a delayed start fires
 * only once its full delay has passed.
 */
package com.ralverex;

import static com.ralverex.TestStatics.getStatic;
import static com.ralverex.TestStatics.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralverex.bridge.NativeBridge;
import com.ralverex.crashmanager.CrashManagerFacade;

import gamestub.GameCalls;

import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Resetting these statics keeps a crash manager or activity set up by one test from still
     * being there when the next test runs.
     */
    @Before
    public void newProcess() throws Exception {
        setStatic(CrashManagerFacade.class, "instance", null);
        setStatic(Cocos2dxHelper.class, "activity", null);
        GameCalls.clear();
    }

    /**
     * Two seconds of simulated time on the main looper covers the posted and delayed work these
     * tests wait on; idleFor runs every task that falls due within that window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void splashSetsUpCrashManagerAndStartsGame() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Sets the installer name for this app's own package, which the assertion at the end
        // expects to find under InstallerPackageName in crash-reports/user.properties.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Properties userData = new Properties();
        userData.load(new FileReader(new File(app.getFilesDir(), "crash-reports/user.properties")));
        assertEquals("com.android.vending", userData.getProperty("InstallerPackageName"));
    }

    @Test
    public void javaLogLinesReachTheGameConsole() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        String splashLine = "nativeLogToConsole(SplashActivity: ShowMainActivity runActivity end)";
        // The splash alone must not have sent this line yet; it should reach the console only
        // after the game activity below is set up.
        assertFalse(GameCalls.calls().contains(splashLine));

        Robolectric.buildActivity(GameActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        idle();
        assertTrue(GameCalls.calls().toString(), GameCalls.calls().contains(splashLine));

        // With the engine up, a line goes to the console on the game thread (the main looper here).
        NativeBridge.ReportEvent(99);
        // The warning is posted rather than sent at once, so it is absent right after ReportEvent
        // and present only after the looper idles.
        String warning = "nativeLogToConsoleOnly(NativeBridge: ReportEvent doesn't exists with id = 99)";
        assertFalse(GameCalls.calls().contains(warning));
        idle();
        assertTrue(GameCalls.calls().toString(), GameCalls.calls().contains(warning));
    }

    @Test
    public void splashThatIsNotTaskRootFinishesWithoutSetup() throws Exception {
        // This first splash is only created and stays the task root, so the second one built below
        // can be marked as not root.
        ActivityController<SplashActivity> root = Robolectric.buildActivity(SplashActivity.class).create();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        shadowOf(controller.get()).setIsTaskRoot(false);
        Activity splash = controller.setup().get();
        idle();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A null instance shows the finishing splash never set up the crash manager.
        assertNull(getStatic(CrashManagerFacade.class, "instance"));

        // An error still reaches the running splash and holds its start.
        SplashBaseActivity.showErrorDialog("Storage is full");
        // The error was raised after the root splash was created but before it started; starting
        // and resuming it now must not start the game.
        root.start().resume();
        idle();
        assertNull(shadowOf(root.get()).getNextStartedActivity());
    }

    @Test
    public void errorDialogBlocksTheStart() {
        // Created but not started, so the error dialog can be raised before the start step runs.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashBaseActivity.showErrorDialog("Storage is full");
        Activity splash = controller.start().resume().get();
        idle();

        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void delayedStartWaitsItsTime() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // The 1000 ms delay is checked at its edge: after 999 ms nothing has started, and the last
        // 1 ms lets the handler run the posted start.
        SplashBaseActivity.startMainDelayed(splash, new Handler(Looper.getMainLooper()), 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
