// Stand-in for the Facebook SDK (y0.F_2 = LoginResult): the token of a finished Facebook login.
package y0;

import com.facebook.AccessToken;

public class F_2 {
    private final AccessToken accessToken;

    F_2(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** = getAccessToken() */
    public AccessToken a() {
        return accessToken;
    }
}
