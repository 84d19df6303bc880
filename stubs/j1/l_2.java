// Stand-in for Google One Tap (j1.l_2 = SignInCredential).
package j1;

public class l_2 {
    private final String googleIdToken;

    l_2(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }

    /** = getGoogleIdToken() */
    public String D() {
        return googleIdToken;
    }
}
