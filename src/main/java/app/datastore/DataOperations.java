/*
 * Declares fetch, save and update calls on a stored value; each takes a Continuation and returns
 * Object.
 */
package app.datastore;

import kotlin.coroutines.Continuation;

public interface DataOperations {
    Object fetchData(Continuation continuation);

    Object saveData(Object value, Continuation continuation);

    Object updateData(Object value, Continuation continuation);
}
