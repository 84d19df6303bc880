/*
 * Robolectric tests of the rate dialog opened through NativeBridge.OnRateNowPressed or
 * OnRateTriggered. The tests click its buttons and check the dontshowagain flag in the apprater
 * preferences. Rating opens the store and sets the flag, Later leaves it, and No thanks sets it.
 * The ON_RATE_TRIGGERED_DEBUG platform key shows the dialog once even when the flag is set, and it
 * never sets the flag.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralverex.bridge.NativeBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Asks for the rate prompt as the game does; returns the dialog it opened, or null. */
    private static AlertDialog rateNow() {
        // ShadowDialog keeps dialogs shown earlier in the same test, so comparing counts is what
        // tells a new dialog from a stale latest one.
        int shown = ShadowDialog.getShownDialogs().size();
        NativeBridge.OnRateNowPressed();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getShownDialogs().size() > shown ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets anything the button's listener posted finish before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private boolean dontShowAgain() {
        // Mode 0 is MODE_PRIVATE, and a missing key reads as false.
        return activity.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false);
    }

    @Test
    public void rateNowShowsTheDialogAndRatingOpensTheStore() {
        AlertDialog dialog = rateNow();

        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.store.game", store.getDataString());
        assertTrue(dontShowAgain());
        // Choosing to rate also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void laterLeavesTheFlagAndNoThanksSetsIt() {
        click(rateNow(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dontShowAgain());

        click(rateNow(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dontShowAgain());
        // Once No thanks has set the flag, further requests open nothing.
        assertNull(rateNow());
    }

    @Test
    public void debugTriggerShowsTheDialogOnceAndLeavesTheFlag() {
        NativeBridge.RuntimePlatformMap_Put("ON_RATE_TRIGGERED_DEBUG", "1");
        click(rateNow(), DialogInterface.BUTTON_NEGATIVE);
        // The debug key is removed after use, not set to "0".
        assertNull(NativeBridge.RuntimePlatformMap_Get("ON_RATE_TRIGGERED_DEBUG"));
        assertFalse(dontShowAgain());

        activity.getSharedPreferences("apprater", 0).edit().putBoolean("dontshowagain", true).commit();
        assertNull(rateNow());
        NativeBridge.RuntimePlatformMap_Put("ON_RATE_TRIGGERED_DEBUG", "1");
        // The debug key overrides a set flag.
        assertTrue(rateNow().isShowing());
    }

    @Test
    public void rateTriggeredTakesTheSameRoad() {
        NativeBridge.OnRateTriggered();
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAConnectionNothingShows() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the prompt is not shown at all.
        shadowOf(cm).setActiveNetworkInfo(null);

        assertNull(rateNow());
    }
}
