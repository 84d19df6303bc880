package com.ralverex;

import com.ralverex.crashmanager.CrashManagerFacade;

/**
 * The shared onStop body of ActivityLifecycleListener implementations. A stopped app may be killed
 * without another callback, so the crash state recorded so far is handed on here.
 */
public abstract class CrashLifecycleHelper {

    /**
     * The listener is not read: whichever one stops, the facade's manager sends its pending reports.
     */
    public static void saveStateOnStop(ActivityLifecycleListener listener) {
        CrashManagerFacade.sendPendingReports();
    }
}
