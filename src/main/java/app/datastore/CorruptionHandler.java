package app.datastore;

import androidx.datastore.core.CorruptionException;

/**
 * Receives the CorruptionException for unreadable data; its result comes back through the
 * continuation.
 */
public interface CorruptionHandler {
    Object handleCorruption(CorruptionException corruptionException, S3.d_2 continuation);
}
