// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseReference): a path in
// the stand-in's tree; reads complete and value listeners fire once, on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;


public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        List<String> childKeys = new ArrayList<>(path);
        for (String key : childPath.split("/")) {
            if (!key.isEmpty()) {
                childKeys.add(key);
            }
        }
        return new DatabaseReference(database, childKeys);
    }

    public Task<DataSnapshot> get() {
        if (database.loadError != null) {
            return Tasks.forException(new Exception(database.loadError));
        }
        return Tasks.forResult(snapshot());
    }

    /** The listener gets the current value once. */
    public void addValueEventListener(ValueEventListener listener) {
        // The listener is neither kept nor returned, unlike Firebase, which returns it and calls
        // it again after each change until it is removed.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (database.loadError != null) {
                listener.onCancelled(new DatabaseError(database.loadError));
            } else {
                listener.onDataChange(snapshot());
            }
        });
    }

    private DataSnapshot snapshot() {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), database.valueAt(path));
    }

    @Override
    public String toString() {
        return path.isEmpty() ? database.url : database.url + "/" + String.join("/", path);
    }
}
