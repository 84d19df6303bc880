package app.datastore;

/**
 * Reading side of a store component; DataWriter extends it to add writing.
 */
public interface DataReader extends StoreComponent {
    Object readData(S3.d_2 continuation);
}
