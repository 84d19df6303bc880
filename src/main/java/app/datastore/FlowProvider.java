/*
 * Supplies a Flow and runs a two-argument request block that takes a Continuation.
 */
package app.datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

public interface FlowProvider {
    Flow getFlow();

    Object handleRequest(Function2 block, Continuation continuation);
}
