// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): one JSON tree
// per app in memory, loaded at first use from the file named by system property firebase.database.data.<appName>.
package com.google.firebase.database;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.FirebaseApp;
import com.ralverex.FriendsApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    final String url;
    /** The tree as maps, lists, Long, Double, Boolean and String; null when empty. */
    final Object root;
    /** Why the tree could not be loaded, or null; every read then fails with it. */
    final String loadError;

    private FirebaseDatabase(FirebaseApp app) {
        url = app.getOptions().getDatabaseUrl();
        String fileName = System.getProperty("firebase.database.data." + app.getName());
        Object tree = null;
        String error = null;
        if (fileName != null) {
            try {
                String text = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
                tree = fromJson(new JSONObject(text));
            } catch (Exception e) {
                error = "Cannot load " + fileName + ": " + e;
            }
        }
        root = tree;
        loadError = error;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        FirebaseDatabase database = instances.get(app.getName());
        if (database == null) {
            database = new FirebaseDatabase(app);
            instances.put(app.getName(), database);
        }
        return database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** The value at a path; .info/connected answers whether the device has a connected network. */
    Object valueAt(List<String> path) {
        // Only the device's network is checked here, unlike Firebase, where this path follows the
        // client's link to the database server, so it can read true while the server is
        // unreachable.
        if (String.join("/", path).equals(".info/connected")) {
            NetworkInfo network = ((ConnectivityManager) FriendsApplication.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return network != null && network.isConnected();
        }
        Object node = root;
        for (String key : path) {
            // A list node is not walked into, so a path through an array reads null, unlike
            // Firebase, which keeps array items as children keyed 0, 1, 2 and so on.
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = fromJson(object.get(key));
                if (value != null) {
                    map.put(key, value);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        return json == JSONObject.NULL ? null : json;
    }
}
