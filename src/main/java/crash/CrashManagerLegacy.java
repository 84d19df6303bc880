package crash;

import android.app.Activity;

/**
 * The older crash manager: every start is a new session. It keeps the base's isCrashReportingEnabled
 * (false), so the splash still shows for 1000 ms after the crash check.
 */
public class CrashManagerLegacy extends LocalCrashManager {
    public CrashManagerLegacy(Activity activity, Runnable onCheckForCrashesCallback) {
        super(activity, true, onCheckForCrashesCallback);
    }
}
