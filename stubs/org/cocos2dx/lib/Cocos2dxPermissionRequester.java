// Stand-in for the Cocos2d-x engine's storage-permission requester.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;

public class Cocos2dxPermissionRequester {
    public interface Callback {
        void onResult(boolean granted);
    }

    private static final String PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final int REQUEST_CODE = 7301;

    private final Activity activity;
    private Callback pending;

    Cocos2dxPermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted; otherwise asks for it, answers
     * later through the callback (which may be null) and returns false.
     */
    public boolean requestPermission(Callback callback) {
        if (activity.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        pending = callback;
        activity.requestPermissions(new String[]{PERMISSION}, REQUEST_CODE);
        return false;
    }

    void onResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Callback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
