package account;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.SetOptions;

import java.util.Map;

import logging.Logger;

/**
 * Small helpers for Firebase tasks and Firestore document data.
 */
public final class FirestoreHelper {
    private static final Logger _log = Logger.getLogger("FirestoreHelper");

    private FirestoreHelper() {
    }

    /**
     * @return true when the finished task failed; the failure is logged after logPrefix
     */
    public static boolean hasError(Task<?> task, String logPrefix) {
        if (task.isSuccessful()) {
            return false;
        }
        Exception exception = task.getException();
        _log.error(logPrefix + ((exception != null) ? exception.getLocalizedMessage() : "task failed"));
        return true;
    }

    /**
     * @return true when the finished task succeeded (the opposite of hasError)
     */
    public static boolean checkTask(Task<?> task, String logPrefix) {
        return !hasError(task, logPrefix + ": ");
    }

    /**
     * @return the value under key, or null when data is null or has no such key
     */
    public static Object getValue(Map<String, Object> data, String key) {
        return (data == null) ? null : data.get(key);
    }

    /**
     * @return the number under key as a long, or 0 when it is missing or not a number
     */
    public static long getLong(Map<String, Object> data, String key) {
        Object value = getValue(data, key);
        return (value instanceof Number) ? ((Number) value).longValue() : 0;
    }

    public static void reportError(String message) {
        _log.error("Firebase error: " + message);
    }

    /**
     * Merges data into the document; a failure is logged after logPrefix.
     */
    public static void write(DocumentReference document, Map<String, Object> data, String logPrefix) {
        document.set(data, SetOptions.merge())
                .addOnCompleteListener(task -> hasError(task, logPrefix));
    }
}
