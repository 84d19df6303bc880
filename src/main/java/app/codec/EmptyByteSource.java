/*
 * A ByteSource whose empty-bytes hook returns StringEncoder's encoding of an empty string.
 */
package app.codec;

final class EmptyByteSource extends ByteSource {
    EmptyByteSource(final byte[] array) {
        super(array);
    }

    @Override
    protected final byte[] getEmptyBytes() {
        return StringEncoder.encode("");
    }
}
