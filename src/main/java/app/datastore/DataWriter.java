package app.datastore;

/**
 * Adds writing to DataReader, so every writer can also read.
 */
public interface DataWriter extends DataReader {
    Object writeData(Object value, S3.d_2 continuation);
}
