package app.datastore;

/**
 * Fetch, save and update of stored data, each completing through its continuation.
 */
public interface DataOperations {
    Object fetchData(S3.d_2 continuation);

    Object saveData(Object value, S3.d_2 continuation);

    Object updateData(Object value, S3.d_2 continuation);
}
