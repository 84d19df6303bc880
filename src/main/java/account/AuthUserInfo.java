package account;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * The signed-in user: the uid is that of the current user of the "Catalog" Firebase app, so it is
 * never set here and becomes null as soon as Firebase signs the user out.
 */
public class AuthUserInfo {
    private LoginType loginType;

    /**
     * @return the uid, or null when nobody is signed in; throws IllegalStateException while the
     * "Catalog" app is not initialized yet
     */
    public String getUid() {
        FirebaseUser user = FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog")).getCurrentUser();
        return (user == null) ? null : user.getUid();
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    /** Forgets how the user signed in; signing out of Firebase is the caller's part. */
    public void clear() {
        loginType = null;
    }
}
