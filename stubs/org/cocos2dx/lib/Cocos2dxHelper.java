// Stand-in for the Cocos2d-x engine's helper: the game thread is the main looper here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    private static Activity activity;

    static void init(Activity engineActivity) {
        activity = engineActivity;
    }

    /** Runs the runnable on the game thread. */
    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The engine's activity, or null until the engine is up. */
    public static Activity getActivity() {
        return activity;
    }

    public static boolean openURL(String url) {
        Activity target = activity != null ? activity : Cocos2dxActivity.getInstance();
        if (target == null) {
            return false;
        }
        try {
            target.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
