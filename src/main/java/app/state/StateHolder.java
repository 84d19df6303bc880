/*
 * Holds one shared State, a DefaultState built once in the static initializer from five empty
 * lists and false; getInstance returns that same object on every call.
 */
package app.state;

import kotlin.collections.CollectionsKt;

public abstract class StateHolder {
    private static final State instance;

    static {
        instance = new DefaultState(CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), false);
    }

    public static final State getInstance() {
        return instance;
    }
}
