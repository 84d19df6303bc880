package util;

/**
 * Callback types shared by the Firebase code.
 */
public final class Callbacks {
    private Callbacks() {
    }

    /** Receives one value, which may be null. */
    public interface ValueCallback<T> {
        void apply(T value);
    }
}
