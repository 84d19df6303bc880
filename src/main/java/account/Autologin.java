package account;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;
import com.ralverex.FriendsApplication;
import com.ralverex.firebase.FirebaseAuthController;

import java.util.Collections;

import logging.Logger;
import util.Callbacks;
import util.DeviceIdProvider;

/**
 * Keeps how the user last signed in, signs in again from it on the next start, and prepares the
 * sign-out batch.
 */
public class Autologin {
    private static final String PREFS_NAME = "firebase_autologin";
    private static final String KEY_LOGIN_TYPE = "login_type";

    private final Logger _log = Logger.getLogger("Autologin");
    private final FirebaseAuthController _controller;

    Autologin(FirebaseAuthController controller) {
        _controller = controller;
    }

    private SharedPreferences getPrefs() {
        return FriendsApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveLoginType(LoginType loginType) {
        getPrefs().edit().putString(KEY_LOGIN_TYPE, loginType.name()).apply();
    }

    public void clear() {
        getPrefs().edit().remove(KEY_LOGIN_TYPE).apply();
    }

    private LoginType getLoginType() {
        String name = getPrefs().getString(KEY_LOGIN_TYPE, null);
        try {
            return (name == null) ? null : LoginType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Runs onDone once the user is signed in again or cannot be: Firebase keeps a signed-in user
     * itself; otherwise a Facebook or Google account still signed in on the device is passed on
     * to Firebase. A mail login needs its password, so it ends signed out.
     */
    public void tryAutologin(Runnable onDone) {
        LoginType loginType = getLoginType();
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog"));
        if (loginType == null || firebaseAuth.getCurrentUser() != null) {
            onDone.run();
            return;
        }

        AuthCredential credential = getProviderCredential(loginType);
        if (credential == null) {
            _log.info("tryAutologin: no " + loginType + " account to sign in with");
            clear();
            onDone.run();
            return;
        }

        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(task -> {
            if (FirestoreHelper.hasError(task, "tryAutologin: ")) {
                clear();
            }
            onDone.run();
        });
    }

    private AuthCredential getProviderCredential(LoginType loginType) {
        if (loginType == LoginType.Facebook) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            return (token != null && !token.isExpired()) ? FacebookAuthProvider.getCredential(token.getToken()) : null;
        }
        if (loginType == LoginType.Google) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(FriendsApplication.getAppContext());
            String idToken = (account != null) ? account.getIdToken() : null;
            return (idToken != null) ? GoogleAuthProvider.getCredential(idToken, null) : null;
        }
        return null;
    }

    /**
     * Hands onReady a batch that marks this device as no longer playing the game as the user (the
     * flag RegisterDeviceInDB sets); onFailure gets the error when nobody is signed in.
     */
    public void prepareSignOut(OnFailureListener onFailure, Callbacks.ValueCallback<WriteBatch> onReady) {
        if (_controller.GetAuthUserInfo().getUid() == null) {
            onFailure.onFailure(new IllegalStateException("prepareSignOut: no user"));
            return;
        }

        Context context = FriendsApplication.getAppContext();
        String appGameId = context.getPackageName().replace("com.example.studio.", "");
        DocumentReference deviceReference = _controller.GetDocumentCurrentUserId()
                .collection("devices").document(DeviceIdProvider.getDeviceId(context));

        WriteBatch batch = _controller.GetFirestore().batch();
        batch.set(deviceReference, Collections.singletonMap(appGameId, "False"), SetOptions.merge());
        onReady.apply(batch);
    }
}
