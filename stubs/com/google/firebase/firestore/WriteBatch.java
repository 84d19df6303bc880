// Stand-in for Cloud Firestore (com.google.firebase.firestore.WriteBatch): writes applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ignores the SetOptions passed to set, unlike Firestore, which applies the options given, so
 * every queued write reaches the store's merge call the same way.
 */
public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, Object>> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference document, Object data, SetOptions options) {
        checkNotCommitted();
        writes.add(DocumentReference.checkData(data));
        paths.add(document.path);
        return this;
    }

    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        return firestore.run(() -> {
            for (int i = 0; i < paths.size(); i++) {
                firestore.merge(paths.get(i), writes.get(i));
            }
            firestore.notifyListeners(paths);
            return null;
        });
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }
}
