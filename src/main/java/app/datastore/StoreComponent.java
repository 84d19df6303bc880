package app.datastore;

/**
 * A store part that holds resources for as long as it is open (the reader and the action handler).
 */
public interface StoreComponent {
}
