package crash;

import android.app.Activity;

/**
 * The app's own crash manager. Its reporting is on, so the splash moves on as soon as the crash
 * check is done.
 */
public class CrashManagerCustom extends LocalCrashManager {
    /**
     * The first launch of the process starts a new session; a later one goes on with the log.
     */
    public CrashManagerCustom(Activity activity, boolean firstApplicationLaunch, Runnable onCheckForCrashesCallback) {
        super(activity, firstApplicationLaunch, onCheckForCrashesCallback);
    }

    @Override
    public boolean isCrashReportingEnabled() {
        return true;
    }
}
