// Stand-in for Cloud Firestore (com.google.firebase.firestore.DocumentSnapshot): a copy of a document as it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;
    private final SnapshotMetadata metadata = new SnapshotMetadata();

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** The document's fields, or null when it does not exist. */
    public Map<String, Object> getData() {
        return data;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
