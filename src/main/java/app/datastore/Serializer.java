/*
 * Converts the stored value to and from streams. getDefaultValue supplies a value, readFrom may
 * throw CorruptionException on bad input, and writeTo may throw IOException.
 */
package app.datastore;

import androidx.datastore.core.CorruptionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.coroutines.Continuation;

public interface Serializer {
    Object getDefaultValue();

    Object readFrom(InputStream inputStream, Continuation continuation) throws CorruptionException;

    Object writeTo(Object value, OutputStream outputStream, Continuation continuation) throws IOException;
}
