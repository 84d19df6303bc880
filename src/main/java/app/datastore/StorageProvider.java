/*
 * Gives access to the ActionHandler that serves as the store's storage.
 */
package app.datastore;

public interface StorageProvider {
    ActionHandler getStorage();
}
