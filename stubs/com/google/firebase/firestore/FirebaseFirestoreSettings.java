// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestoreSettings): the store's settings.
// Persistence has no effect here: the store is in memory and serves no cached snapshots.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private final boolean persistenceEnabled;

    private FirebaseFirestoreSettings(boolean persistenceEnabled) {
        this.persistenceEnabled = persistenceEnabled;
    }

    public static final class Builder {
        private boolean persistenceEnabled = true;

        /** setPersistenceEnabled */
        public Builder g(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(persistenceEnabled);
        }
    }
}
