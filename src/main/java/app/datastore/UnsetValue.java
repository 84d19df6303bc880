/*
 * A DataState with version -1; the private constructor makes UNSET the only instance.
 */
package app.datastore;

public final class UnsetValue extends DataState {
    public static final UnsetValue UNSET = new UnsetValue();

    private UnsetValue() {
        super(-1, null);
    }
}
