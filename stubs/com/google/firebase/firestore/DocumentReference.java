// Stand-in for Cloud Firestore (com.google.firebase.firestore.DocumentReference): a document in the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.checkPath(path, collectionPath, true));
    }

    public Task<DocumentSnapshot> get() {
        return firestore.run(() -> firestore.snapshot(path));
    }

    /** Writes a map of fields; SetOptions.merge() (the only option) keeps the fields it does not name. */
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = checkData(data);
        // The options argument is never read, so every set merges, even one given no merge option.
        return firestore.run(() -> {
            firestore.merge(path, fields);
            firestore.notifyListeners(Collections.singletonList(path));
            return null;
        });
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of "
                    + "arguments that alternate between field names and values");
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        Map<String, Object> copy = FirebaseFirestore.copyMap(fields);
        return firestore.run(() -> {
            firestore.update(path, copy);
            firestore.notifyListeners(Collections.singletonList(path));
            return null;
        });
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, listener);
    }

    static Map<String, Object> checkData(Object data) {
        // Only a Map is accepted, unlike Firestore, which also turns a plain Java object into
        // fields.
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Document data must be a Map, got " + data);
        }
        return FirebaseFirestore.copyMap((Map<?, ?>) data);
    }
}
