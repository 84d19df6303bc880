/*
 * Gives static access to a single crash manager. getOrCreate builds it once, choosing the custom
 * or legacy implementation from an application flag, then replays any logs queued before it
 * existed. Every other call forwards to that instance and is silently dropped while none exists.
 * The exception is log, which buffers messages until creation. sendReport records an exception and
 * then sends pending reports at once.
 */
package com.ralverex.crashmanager;

import crash.CrashManagerCustom;
import crash.CrashManagerLegacy;

import android.app.Activity;

import com.ralverex.FriendsApplication;

import java.util.ArrayList;

public abstract class CrashManagerFacade {
    /**
     * Assigned once and never reset, so arguments to later getOrCreate calls are ignored.
     */
    private static CrashManagerBase instance;

    public static CrashManagerBase getOrCreate(Activity activity, boolean firstApplicationLaunch, Runnable onCheckForCrashesCallback) {
        if (instance != null) {
            return instance;
        }

        if (FriendsApplication.useCustomCrashManager()) {
            // Only the custom implementation receives firstApplicationLaunch.
            instance = new CrashManagerCustom(activity, firstApplicationLaunch, onCheckForCrashesCallback);
        } else {
            instance = new CrashManagerLegacy(activity, onCheckForCrashesCallback);
        }
        // Runs after assignment, so queued messages reach the new instance in the order they were
        // logged.
        flushPendingLogs();

        return instance;
    }



    public static void sendPendingReports() {
        if (instance == null) {
            return;
        }

        instance.sendPendingReports();
    }

    public static void checkForCrashes() {
        if (instance == null) {
            return;
        }

        instance.checkForCrashes();
    }

    public static void recordException(String message) {
        if (instance == null) {
            return;
        }

        instance.recordException(message);
    }

    /**
     * Raw list of String messages logged before creation; it grows without limit until an instance
     * exists.
     */
    private static ArrayList pendingLogs = new ArrayList();
    public static void log(String message) {
        if (instance == null) {
            pendingLogs.add(message);
            return;
        }

        instance.log(message);
    }

    private static void flushPendingLogs() {
        if (instance == null) {
            return;
        }

        for (Object log : pendingLogs) {
            String logString = (String) log;
            instance.log(logString);
        }
        // Cleared after the replay so that no message is sent twice.
        pendingLogs.clear();
    }

    public static void setKeyValue(String key, String value) {
        if (instance == null) {
            return;
        }

        instance.setKeyValue(key, value);
    }

    public static void setUserData(String key, String value) {
        if (instance == null) {
            return;
        }

        instance.setUserData(key, value);
    }

    /**
     * A report the game sends is recorded as an exception and sent at once.
     */
    public static void sendReport(String name, String error) {
        if (instance == null) {
            return;
        }

        // For example, sendReport("LuaError", "stack") records "LuaError\nstack" and then sends it
        // straight away.
        instance.recordException(name + "\n" + error);
        instance.sendPendingReports();
    }

    public static void onBeforeLuaCrash() {
        if (instance == null) {
            return;
        }

        instance.log("OnBeforeLuaCrash");
    }

    public static void onCatalogAppKeysPassed() {
        if (instance == null) {
            return;
        }

        instance.setKeyValue("CatalogAppKeysPassed", "true");
    }
}
