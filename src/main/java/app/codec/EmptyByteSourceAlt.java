/*
 * Another ByteSource that answers the empty-bytes hook by encoding an empty string with
 * StringEncoder.
 */
package app.codec;

final class EmptyByteSourceAlt extends ByteSource {
    EmptyByteSourceAlt(final byte[] array) {
        super(array);
    }

    @Override
    protected final byte[] getEmptyBytes() {
        return StringEncoder.encode("");
    }
}
