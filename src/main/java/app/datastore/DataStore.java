package app.datastore;

/**
 * Store contract covering initial and final reads, update requests, deltas and the observable data
 * flow.
 */
public interface DataStore {
    Object applyDelta(a4.l_2 block, S3.d_2 continuation);

    Object applyUpdateRequest(a4.p_2 block, S3.d_2 continuation);

    n4.c_2 getDataFlow();

    Object readFinal(S3.d_2 continuation);

    Object readInitial(S3.d_2 continuation);
}
