/*
 * Wraps a stored value together with its version and the hash code the value had when it was
 * stored. checkImmutable recomputes the hash, using 0 for null, and throws IllegalStateException
 * when it differs, which shows the value was changed in place.
 */
package app.datastore;

public final class ImmutableValue extends DataState {
    private final Object value;
    private final int valueHashCode;

    public ImmutableValue(Object value, int valueHashCode, int version) {
        super(version, null);
        this.value = value;
        this.valueHashCode = valueHashCode;
    }

    public final void checkImmutable() {
        int hashCode = this.value != null ? this.value.hashCode() : 0;
        if (hashCode != this.valueHashCode) {
            throw new IllegalStateException("Data in DataStore was mutated but DataStore is only compatible with Immutable types.");
        }
    }

    public final Object getValue() {
        return this.value;
    }
}
