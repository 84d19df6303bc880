// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore): documents kept in memory, one store
// per Firebase app. Its starting documents come from the JSON file named by the system property
// firebase.firestore.data ({"collection/doc": {fields}, "collection/doc/sub/doc": {...}}), read at first use.
// Reads, writes and listener calls all run on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final String DATA_PROPERTY = "firebase.firestore.data";
    private static final Map<String, FirebaseFirestore> instances = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<Registration>> listeners = new HashMap<>();
    private FirebaseFirestoreSettings settings;

    private FirebaseFirestore() {
        String fileName = System.getProperty(DATA_PROPERTY);
        if (fileName != null && !fileName.isEmpty()) {
            loadDocuments(fileName);
        }
    }

    public static synchronized FirebaseFirestore getInstance(FirebaseApp app) {
        FirebaseFirestore firestore = instances.get(app.getName());
        if (firestore == null) {
            firestore = new FirebaseFirestore();
            instances.put(app.getName(), firestore);
        }
        return firestore;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, checkPath(null, path, true));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        // The settings are stored but never read, and they may be replaced at any time, unlike
        // Firestore, which applies them and throws once the instance has already been used.
        this.settings = settings;
    }

    /* ---- used by the references, the batch and the snapshots ---- */

    interface Operation<T> {
        T run() throws FirebaseFirestoreException;
    }

    /** Runs an operation on the main looper and finishes its Task with the outcome. */
    <T> Task<T> run(Operation<T> operation) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        // Each Task completes as soon as the in-memory change is made, unlike Firestore, whose
        // write Tasks complete only after the backend acknowledges the write.
        mainHandler.post(() -> {
            T result;
            try {
                result = operation.run();
            } catch (FirebaseFirestoreException e) {
                source.setException(e);
                return;
            }
            source.setResult(result);
        });
        return source.getTask();
    }

    DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(data == null ? null : copyMap(data));
    }

    /** A set with merge: nested maps merge into the stored ones, increments add to the stored numbers. */
    @SuppressWarnings("unchecked")
    void merge(String path, Map<String, Object> data) {
        documents.put(path, (Map<String, Object>) resolve(data, documents.get(path), true));
    }

    /** Changes the given fields ("a.b" reaches into nested maps) of an existing document. */
    @SuppressWarnings("unchecked")
    void update(String path, Map<String, Object> fields) throws FirebaseFirestoreException {
        Map<String, Object> document = documents.get(path);
        if (document == null) {
            throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path);
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String[] names = field.getKey().split("\\.");
            Map<String, Object> parent = document;
            for (int i = 0; i < names.length - 1; i++) {
                Object child = parent.get(names[i]);
                if (!(child instanceof Map)) {
                    child = new HashMap<String, Object>();
                    parent.put(names[i], child);
                }
                parent = (Map<String, Object>) child;
            }
            String last = names[names.length - 1];
            parent.put(last, resolve(field.getValue(), parent.get(last), false));
        }
    }

    /** Tells the snapshot listeners of these documents their current state. */
    void notifyListeners(Collection<String> paths) {
        for (String path : new LinkedHashSet<>(paths)) {
            List<Registration> registered;
            synchronized (listeners) {
                registered = new ArrayList<>(listeners.getOrDefault(path, new ArrayList<>()));
            }
            for (Registration registration : registered) {
                registration.deliver();
            }
        }
    }

    /** Adds a snapshot listener; it hears the current state first, then the state after each write. */
    ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(path, listener);
        synchronized (listeners) {
            listeners.computeIfAbsent(path, key -> new ArrayList<>()).add(registration);
        }
        mainHandler.post(registration::deliver);
        return registration;
    }

    private final class Registration implements ListenerRegistration {
        private final String path;
        private final EventListener<DocumentSnapshot> listener;
        private boolean removed;

        Registration(String path, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.listener = listener;
        }

        void deliver() {
            if (!removed) {
                // The error argument is always null here, unlike Firestore, which passes an
                // exception when the read fails, for example when security rules deny it.
                listener.onEvent(snapshot(path), null);
            }
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (listeners) {
                listeners.get(path).remove(this);
            }
        }
    }

    static String checkPath(String parent, String child, boolean collection) {
        if (child == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        String path = (parent == null) ? child : parent + "/" + child;
        String[] segments = path.split("/", -1);
        boolean valid = segments.length % 2 == (collection ? 1 : 0);
        for (String segment : segments) {
            valid &= !segment.isEmpty();
        }
        if (!valid) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document") + " path: " + path);
        }
        return path;
    }

    /** A copy of the data given to a write, taken when it is called. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<?, ?> map) {
        return (Map<String, Object>) copy(map);
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                result.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) value) {
                result.add(copy(item));
            }
            return result;
        }
        return value;
    }

    /** The value to store for a written one, given what is stored there: whole numbers are kept as Long. */
    @SuppressWarnings("unchecked")
    private static Object resolve(Object value, Object stored, boolean merge) {
        if (value instanceof FieldValue) {
            return ((FieldValue) value).applyTo(stored);
        }
        if (value instanceof Map) {
            Map<String, Object> result = (merge && stored instanceof Map) ? (Map<String, Object>) stored : new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = (String) entry.getKey();
                result.put(key, resolve(entry.getValue(), result.get(key), merge));
            }
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) value) {
                // Items are not checked, so a nested list is stored as given and an increment
                // inside a list becomes its bare delta, unlike Firestore, which rejects both
                // inside arrays.
                result.add(resolve(item, null, false));
            }
            return result;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private void loadDocuments(String fileName) {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8));
            for (Iterator<String> paths = json.keys(); paths.hasNext(); ) {
                String path = paths.next();
                merge(checkPath(null, path, false), (Map<String, Object>) fromJson(json.getJSONObject(path)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the Firestore data file " + fileName, e);
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
