// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestoreException): a failed Firestore operation.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
