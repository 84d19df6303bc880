// Stand-in for Firebase core (com.google.firebase.FirebaseApp): named apps with their options; the default app
// is made on first use from the app's string resources, as the real library makes it at start-up.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

import com.ralverex.FriendsApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no delete, isDefaultApp or single-argument initializeApp, all of which Firebase's
 * FirebaseApp has.
 */
public class FirebaseApp {
    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> apps = new LinkedHashMap<>();

    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    public static synchronized FirebaseApp getInstance() {
        FirebaseApp app = defaultApp();
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process: "
                    + "the string resource google_app_id is missing");
        }
        return app;
    }

    public static synchronized FirebaseApp getInstance(String name) {
        if (DEFAULT_APP_NAME.equals(name)) {
            return getInstance();
        }
        FirebaseApp app = apps.get(name.trim());
        if (app == null) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist. Available app names: "
                    + apps.keySet());
        }
        return app;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        defaultApp();
        return new ArrayList<>(apps.values());
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        String normalizedName = name.trim();
        if (apps.containsKey(normalizedName)) {
            throw new IllegalStateException("FirebaseApp name " + normalizedName + " already exists!");
        }
        FirebaseApp app = new FirebaseApp(normalizedName, options);
        apps.put(normalizedName, app);
        return app;
    }

    private static FirebaseApp defaultApp() {
        FirebaseApp app = apps.get(DEFAULT_APP_NAME);
        if (app == null) {
            Context context = FriendsApplication.getContext();
            String applicationId = readString(context, "google_app_id");
            // Only a missing resource gives null, so an empty google_app_id still makes an app,
            // whereas Firebase's fromResource gives null for an empty id too.
            if (applicationId == null) {
                return null;
            }
            FirebaseOptions options = new FirebaseOptions(readString(context, "google_api_key"), applicationId,
                    readString(context, "firebase_database_url"), readString(context, "ga_trackingId"),
                    readString(context, "gcm_defaultSenderId"), readString(context, "google_storage_bucket"),
                    readString(context, "project_id"));
            app = new FirebaseApp(DEFAULT_APP_NAME, options);
            apps.put(DEFAULT_APP_NAME, app);
        }
        return app;
    }

    private static String readString(Context context, String resourceName) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(resourceName, "string", context.getPackageName());
        return (id == 0) ? null : resources.getString(id);
    }
}
