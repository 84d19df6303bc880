package app.datastore;

import androidx.datastore.core.CorruptionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * readFrom signals unreadable input with CorruptionException, and writeTo can fail with
 * IOException.
 */
public interface Serializer {
    Object getDefaultValue();

    Object readFrom(InputStream inputStream, S3.d_2 continuation) throws CorruptionException;

    Object writeTo(Object value, OutputStream outputStream, S3.d_2 continuation) throws IOException;
}
