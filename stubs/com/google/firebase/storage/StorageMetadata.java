// Stand-in for Firebase Storage (com.google.firebase.storage.StorageMetadata): an object's size.
package com.google.firebase.storage;

public class StorageMetadata {
    private final long sizeBytes;

    StorageMetadata(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
