package app.datastore;

/**
 * Exposes the data flow and runs request blocks against the stored data.
 */
public interface FlowProvider {
    n4.c_2 getFlow();

    Object handleRequest(a4.p_2 block, S3.d_2 continuation);
}
