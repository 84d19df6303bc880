/*
 * Declares the store's operations as calls that take a Continuation: applyDelta with a Function1
 * block, applyUpdateRequest with a Function2 block, readInitial and readFinal, plus a Flow from
 * getDataFlow.
 */
package app.datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

public interface DataStore {
    Object applyDelta(Function1 block, Continuation continuation);

    Object applyUpdateRequest(Function2 block, Continuation continuation);

    Flow getDataFlow();

    Object readFinal(Continuation continuation);

    Object readInitial(Continuation continuation);
}
