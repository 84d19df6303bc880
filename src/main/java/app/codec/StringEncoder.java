package app.codec;

import java.nio.charset.StandardCharsets;

abstract class StringEncoder {

    /**
     * The UTF-8 bytes of the string.
     */
    static byte[] encode(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
