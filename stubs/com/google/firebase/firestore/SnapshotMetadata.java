// Stand-in for Cloud Firestore (com.google.firebase.firestore.SnapshotMetadata): where a snapshot came from.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    SnapshotMetadata() {}

    /** Snapshots here are always read from the store itself, never from an offline cache. */
    public boolean isFromCache() {
        return false;
    }
}
