// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity): a plain Activity
// that loads the game's native library and offers the engine members the app calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity current;
    private static Context earlyContext;
    private static boolean libraryLoaded;

    private FrameLayout rootLayout;
    private Cocos2dxGLSurfaceView surfaceView;
    private Cocos2dxLongOperationUI longOperationUI;
    private Cocos2dxPermissionRequester permissionRequester;
    private boolean useCustomKeyboard;

    /** The running game activity. */
    public static Cocos2dxActivity getInstance() {
        return current;
    }

    /** The game activity, or before it exists the activity that started the engine. */
    public static Context getContext() {
        return current != null ? current : earlyContext;
    }

    /** Early engine start from the splash, before the game activity exists. */
    public static void initEarly(Activity activity) {
        earlyContext = activity.getApplicationContext();
        loadNativeLibrary(activity);
    }

    private static synchronized void loadNativeLibrary(Activity activity) {
        if (libraryLoaded) {
            return;
        }
        String libName = "game";
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(
                    new android.content.ComponentName(activity, activity.getClass()), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("android.app.lib_name") != null) {
                libName = info.metaData.getString("android.app.lib_name");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        System.loadLibrary(libName);
        libraryLoaded = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        loadNativeLibrary(this);
        rootLayout = new FrameLayout(this);
        EditText editText = new EditText(this);
        rootLayout.addView(editText);
        surfaceView = new Cocos2dxGLSurfaceView(editText);
        longOperationUI = new Cocos2dxLongOperationUI();
        permissionRequester = new Cocos2dxPermissionRequester(this);
        setContentView(rootLayout);
        Cocos2dxHelper.init(this);
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
            Cocos2dxHelper.init(null);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionRequester.onResult(requestCode, grantResults);
    }

    /** Use the game's own keyboard instead of the system one. */
    public void setUseCustomKeyboard(boolean useCustomKeyboard) {
        this.useCustomKeyboard = useCustomKeyboard;
    }

    public boolean isUsingCustomKeyboard() {
        return useCustomKeyboard;
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return surfaceView;
    }

    public Cocos2dxLongOperationUI getLongOperationUI() {
        return longOperationUI;
    }

    public Cocos2dxPermissionRequester getPermissionRequester() {
        return permissionRequester;
    }

    /** The root view that overlays are added to. */
    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    /** Shows an engine dialog with a title and a message. */
    public void showDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create().show();
    }

    /** Keeps the screen on while the game wants it. */
    public void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
