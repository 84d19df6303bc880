// Stand-in for Firebase Auth (com.google.firebase.auth.FacebookAuthProvider): wraps a Facebook access token.
package com.google.firebase.auth;

public final class FacebookAuthProvider {
    private FacebookAuthProvider() {}

    public static AuthCredential getCredential(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return new AuthCredential("facebook.com");
    }
}
