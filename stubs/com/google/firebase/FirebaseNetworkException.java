// Stand-in for Firebase core (com.google.firebase.FirebaseNetworkException): a request failed for want of a network.
package com.google.firebase;

public class FirebaseNetworkException extends Exception {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
