/*
 * A store component with a single readData call that takes a Continuation.
 */
package app.datastore;

import kotlin.coroutines.Continuation;

public interface DataReader extends StoreComponent {
    Object readData(Continuation continuation);
}
