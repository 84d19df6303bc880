/*
 * Drives the native bridge's static entry points against a running game activity and checks what
 * each one changes on the Android side. The areas covered are build and device facts, stored
 * defaults, opened links, dialogs, permissions, locale, keyboard and window flags, file copying
 * and console logging. startGame builds a fresh GameActivity before each test, drains the main
 * looper and clears the recorded game calls, so calls made during startup do not count. nextUrl
 * pops the next started activity, requires it to be a view intent and returns its data.
 * grantStorage grants the storage write permission through the application's shadow.
 */
package com.ralverex.bridge;

import static com.ralverex.TestStatics.setStatic;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralverex.GameActivity;

import gamestub.GameCalls;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    private GameActivity activity;

    @Before
    public void startGame() {
        // setup takes the activity through create, start and resume; the idle afterwards runs work
        // it posted before the recorded calls are cleared.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GameCalls.clear();
    }

    private String nextUrl() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started activities in the order the bridge calls made them.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void buildAndDeviceFactsComeFromTheSettingsAndDevice() {
        assertTrue(NativeBridge.IsFullGame());
        assertTrue(NativeBridge.IsVersionF2P());
        assertFalse(NativeBridge.IsVersionSamsung() || NativeBridge.IsVersionHuawei() || NativeBridge.IsVersionAmazon());
        assertFalse(NativeBridge.IsVersionStandalone() || NativeBridge.IsDebugDefined() || NativeBridge.IsUseExternalWritableDirectory());
        assertTrue(NativeBridge.IsEnabledCryptedSavefiles());
        assertEquals(1, NativeBridge.GetScriptPackingMode());
        assertEquals("OpenSLES", NativeBridge.AudioStreamFactory_GetAudioEngineName());
        // The reported OS version must equal the SDK level Robolectric runs under.
        assertEquals(Build.VERSION.SDK_INT, NativeBridge.GetAndroidOSVersion());
        assertEquals("1.0.0 (1)", NativeBridge.GetGameVersion());
        assertTrue(NativeBridge.GetMemoryUsageInKb() >= 0);
        assertTrue(NativeBridge.GetDeviceInfo().contains("API " + Build.VERSION.SDK_INT));
        assertEquals("game", NativeBridge.GetCurrentGameAlias());
        assertFalse(NativeBridge.IsRunningOnGooglePlayGamesOnPC());
        // The PC flag follows a system feature, so turning that feature on in the package manager
        // shadow flips the result from false to true.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertTrue(NativeBridge.IsRunningOnGooglePlayGamesOnPC());
    }

    @Test
    public void userDefaultsPersistAndRuntimeMapKeepsValues() {
        NativeBridge.UserDefaults_Save("Volume", "7");
        assertEquals("7", NativeBridge.UserDefaults_Get("Volume"));
        // The saved value must also appear in the UserDefaults shared preferences. A key never
        // saved reads as an empty string, not null.
        assertEquals("7", activity.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE).getString("Volume", null));
        assertEquals("", NativeBridge.UserDefaults_Get("Missing"));
        // The runtime map is only checked for a put-then-get round trip.
        NativeBridge.RuntimePlatformMap_Put("Scene", "Shop");
        assertEquals("Shop", NativeBridge.RuntimePlatformMap_Get("Scene"));
    }

    @Test
    public void linksOpenTheirPages() {
        NativeBridge.OnMoreGamesPressed();
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", nextUrl());
        NativeBridge.OpenGameStoreURL("https://example.store/apps/com.example.store.OtherGame");
        assertEquals("market://details?id=com.example.store.OtherGame", nextUrl());
        NativeBridge.OpenGameStoreURL("https://developer.example/news");
        assertEquals("https://developer.example/news", nextUrl());
        NativeBridge.OnTermsOfUsePressed();
        assertEquals("http://developer.example/terms-and-conditions/", nextUrl());
        NativeBridge.OnPrivacyPolicyPressed();
        assertEquals("http://developer.example/privacy-policy/", nextUrl());
        NativeBridge.OnSupportPressed();
        assertEquals("http://developer.example/support/", nextUrl());
    }

    @Test
    public void storeLinkWithoutConnectionShowsTheNoConnectionAlert() {
        // Clearing the active network makes the connection check report none. The store link then
        // starts no activity and shows the no-connection alert instead.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(NativeBridge.IsInternetConnectionPresent());
        NativeBridge.OpenGameStoreURL("https://example.store/apps/com.example.store.OtherGame");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(com.ralverex.R.string.no_connection_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void wallpaperAsksForStorageFirstThenSaves() {
        NativeBridge.SaveWallpaperJpg(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        // Without the storage permission, the save requests it first and shows no dialog yet.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The request code is read back from the shadow, so the reply below answers the very
        // request the save made; a grant then lets the save finish and show the saved alert.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(com.ralverex.R.string.wallpaper_saved_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void localeSwitchesToTheGamesLanguage() {
        // Starting from English makes the switch visible. Index 2 must give German for both the
        // default locale and the application configuration, and index 7 must bring back English.
        Locale.setDefault(Locale.ENGLISH);
        NativeBridge.SetNativeLocale(2);
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", activity.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        NativeBridge.SetNativeLocale(7);
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void keyboardScreenAndLongOperationSettingsReachTheEngine() {
        NativeBridge.SetKeyboardProperties(2, true);
        TextView editText = Cocos2dxActivity.getInstance().getGLSurfaceView().getCocos2dxEditText();
        editText.setText("a1\n2");
        // With these keyboard properties the edit text keeps only digits, so the typed a1,
        // newline, 2 ends up as 12.
        assertEquals("12", editText.getText().toString());
        NativeBridge.SetIsUseFriendsKeyboard(true);
        assertTrue(activity.isUsingCustomKeyboard());
        NativeBridge.PreventDeviceFromSleeping(true);
        // The window's flags field packs many flags together, so FLAG_KEEP_SCREEN_ON is tested
        // with a bit mask.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        NativeBridge.ShowLongOperationUI();
        assertTrue(activity.getLongOperationUI().isShown());
        NativeBridge.HideLongOperationUI();
        assertFalse(activity.getLongOperationUI().isShown());
    }

    @Test
    public void externalSavesNeedThePermission() {
        // Without the permission, both the folder path and the copy answer NO_PERMISSION. The
        // request call answers In process and leaves a pending request for WRITE_EXTERNAL_STORAGE.
        assertEquals("NO_PERMISSION", NativeBridge.GetExternalFolderPath());
        assertEquals("NO_PERMISSION", NativeBridge.CopyUserFilesInternal(true, true, false));
        assertEquals("In process: WRITE_EXTERNAL_STORAGE", NativeBridge.RequestExternalWritePermission());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grantStorage();
        // Once granted, the request answers already granted, and the folder path becomes the app's
        // external files directory.
        assertEquals("WRITE_EXTERNAL_STORAGE is already granted", NativeBridge.RequestExternalWritePermission());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), NativeBridge.GetExternalFolderPath());
    }

    @Test
    public void copyUserFilesBringsExternalSavesIn() throws Exception {
        grantStorage();
        File external = new File(activity.getExternalFilesDir(null), "Saves");
        File internal = new File(activity.getFilesDir(), "Saves");
        external.mkdirs();
        Files.write(new File(external, "notes.txt").toPath(), "skip".getBytes());
        // Only .xml files count, so an external Saves folder holding just notes.txt reports No xml
        // files found.
        assertTrue(NativeBridge.CopyUserFilesInternal(true, true, false).startsWith("No xml files found in external"));
        Files.write(new File(external, "slot.xml").toPath(), "new".getBytes());
        // An empty string means success; afterwards the internal Saves holds only slot.xml.
        assertEquals("", NativeBridge.CopyUserFilesInternal(true, true, false));
        assertArrayEquals(new String[]{"slot.xml"}, internal.list());
        Files.write(new File(internal, "slot.xml").toPath(), "old".getBytes());
        Files.write(new File(internal, "other.xml").toPath(), "kept".getBytes());

        // The internal slot.xml was changed to old and other.xml added. The copy must put back the
        // external content new, keep other.xml, and still not bring notes.txt in.
        assertEquals("", NativeBridge.CopyUserFilesInternal(true, true, false));
        assertEquals("new", new String(Files.readAllBytes(new File(internal, "slot.xml").toPath())));
        assertTrue(new File(internal, "other.xml").exists());
        assertFalse(new File(internal, "notes.txt").exists());
        // With the third argument true, the copy leaves only slot.xml, so other.xml is gone.
        assertEquals("", NativeBridge.CopyUserFilesInternal(true, true, true));
        assertArrayEquals(new String[]{"slot.xml"}, internal.list());
    }

    @Test
    public void consoleLinesWaitForTheEngineAndKeepTheirOrder() throws Exception {
        // Finishing the activity and clearing the helper's static activity leaves no running
        // engine, so lines logged now must be held rather than sent.
        activity.finish();
        setStatic(Cocos2dxHelper.class, "activity", null);
        shadowOf(Looper.getMainLooper()).idle();
        GameCalls.clear();
        NativeBridge.logToConsole("first", false);
        NativeBridge.logToConsole("second", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing reaches the game while there is no engine, even after the looper idles.
        assertEquals(0, GameCalls.calls().size());

        // With a new game activity the held lines are delivered in the order logged, both through
        // nativeLogToConsole whatever flag they carried. A line logged with true once the engine
        // is up arrives through nativeLogToConsoleOnly.
        Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter drops the startup calls of the new activity and keeps just the two held
        // lines.
        assertEquals(Arrays.asList("nativeLogToConsole(first)", "nativeLogToConsole(second)"), GameCalls.calls().stream()
                .filter(c -> c.endsWith("(first)") || c.endsWith("(second)")).collect(java.util.stream.Collectors.toList()));
        NativeBridge.logToConsole("third", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(-1, GameCalls.calls().indexOf("nativeLogToConsoleOnly(third)"));
    }
}
