/*
 * Extends DataReader with writeData, so anything that writes can also read.
 */
package app.datastore;

import kotlin.coroutines.Continuation;

public interface DataWriter extends DataReader {
    Object writeData(Object value, Continuation continuation);
}
