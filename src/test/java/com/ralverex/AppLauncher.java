/*
 * A single test that follows the app's started activities through ten half-second looper steps,
 * then prints the Java log file and the calls GameCalls recorded. It asserts nothing, so it passes
 * unless a launch or reading the log throws.
 */
package com.ralverex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import gamestub.GameCalls;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: the manifest's launcher activity, then whatever it starts, with
 * the main looper run in between. Prints the app's Java log and the calls that reached the game.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first launcher match and throws if the manifest declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<?> activityClass = Class.forName(launcher.activityInfo.name);
        // The launch intent is passed so that the activity sees it from getIntent().
        Activity activity = Robolectric.buildActivity(activityClass.asSubclass(Activity.class), main).setup().get();
        System.out.println("Started " + activity.getClass().getName());
        // Ten rounds of 500 ms give about five seconds of looper time in total, and at most one
        // new activity is followed per round.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Only the current activity is asked, so after a switch the next round reads from the
            // new one.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                Class<?> nextClass = Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(nextClass.asSubclass(Activity.class), next).setup().get();
                System.out.println("Started " + activity.getClass().getName());
            }
        }
        // Runs whatever is still queued before the log file is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("----- " + FriendsApplication.getFilesPath() + "/LogJava.txt -----");
        System.out.println(new String(Files.readAllBytes(new File(FriendsApplication.getFilesPath(), "LogJava.txt").toPath())));
        System.out.println("----- calls that reached the game -----");
        GameCalls.calls().forEach(System.out::println);
    }
}
