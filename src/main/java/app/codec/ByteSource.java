package app.codec;

/**
 * Holds a byte array; subclasses say what their empty content is.
 */
abstract class ByteSource {
    private final byte[] bytes;

    ByteSource(final byte[] bytes) {
        this.bytes = bytes;
    }

    protected abstract byte[] getEmptyBytes();
}
