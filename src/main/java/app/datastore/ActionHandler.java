package app.datastore;

/**
 * Reads and updates are routed through this handler, which also exposes its DataStore.
 */
public interface ActionHandler extends StoreComponent {
    DataStore getStore();

    Object handleRead(a4.q_2 block, S3.d_2 continuation);

    Object handleUpdate(a4.p_2 block, S3.d_2 continuation);
}
