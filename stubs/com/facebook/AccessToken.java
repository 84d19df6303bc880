// Stand-in for the Facebook SDK (AccessToken): nobody is signed in to Facebook, so there is no current token.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private final String token;
    private final Date expires;

    AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
