package app.datastore;

/**
 * A stored state with its version. The second constructor argument is a constructor marker and is
 * not kept.
 */
public abstract class DataState {
    private final int version;

    protected DataState(int version, Object marker) {
        this.version = version;
    }

    public final int getVersion() {
        return version;
    }
}
