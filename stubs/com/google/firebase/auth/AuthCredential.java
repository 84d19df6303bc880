// Stand-in for Firebase Auth (com.google.firebase.auth.AuthCredential): a token from another sign-in provider.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }
}
