package app.datastore;

/**
 * Single-method interface that applies an update block to the stored data.
 */
public interface UpdateApplier {
    Object applyUpdate(a4.p_2 block, S3.d_2 continuation);
}
