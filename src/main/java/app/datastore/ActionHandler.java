/*
 * Declares a store component that exposes its DataStore and runs read and update blocks as calls
 * that take a Continuation.
 */
package app.datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public interface ActionHandler extends StoreComponent {
    DataStore getStore();

    Object handleRead(Function3 block, Continuation continuation);

    Object handleUpdate(Function2 block, Continuation continuation);
}
