/*
 * Takes a CorruptionException and handles it as a call that takes a Continuation and returns
 * Object.
 */
package app.datastore;

import androidx.datastore.core.CorruptionException;
import kotlin.coroutines.Continuation;

public interface CorruptionHandler {
    Object handleCorruption(CorruptionException corruptionException, Continuation continuation);
}
