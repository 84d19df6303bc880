// Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage): the bucket is the local
// folder named by system property firebase.storage.dir.<appName>.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

public class FirebaseStorage {
    private final FirebaseApp app;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseStorage getInstance(FirebaseApp app) {
        return new FirebaseStorage(app);
    }

    public StorageReference getReference() {
        return new StorageReference(System.getProperty("firebase.storage.dir." + app.getName()), "");
    }
}
