// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): logs each event it gets and
// keeps it in memory (getLoggedEvents) instead of sending it; names the real service rejects are logged and dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};
    private static final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (!isValidName(name)) {
            Log.w(TAG, "Event dropped, invalid name: " + name);
            return;
        }
        Bundle copy = (params == null) ? new Bundle() : new Bundle(params);
        Log.i(TAG, "Logging event: " + name + " " + copy);
        synchronized (loggedEvents) {
            loggedEvents.add(Pair.create(name, copy));
        }
    }

    /** The events logged so far in this process (name, parameters), oldest first; the list itself, so it can be cleared. */
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        return loggedEvents;
    }

    private static boolean isValidName(String name) {
        if (name == null || !EVENT_NAME.matcher(name).matches()) {
            return false;
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }
}
