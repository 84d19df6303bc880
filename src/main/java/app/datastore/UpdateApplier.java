/*
 * Applies one two-argument update block as a call that takes a Continuation.
 */
package app.datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface UpdateApplier {
    Object applyUpdate(Function2 block, Continuation continuation);
}
