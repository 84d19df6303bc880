/*
 * Signs the player in to the Firebase app named "Catalog" with Facebook or Google credentials, and
 * signs them out of both providers. Each Authenticate method checks connectivity, shows the
 * long-operation UI and ensures Firebase is initialized, then starts the provider's own login UI.
 * The provider's answer comes back through onActivityResult, which the host activity must forward,
 * and is turned into a Firebase credential. On success the controller registers the user in the
 * database; on failure the long-operation UI is hidden. The provider clients and the callback
 * manager are created lazily and kept in fields across calls.
 */
package com.ralverex.firebase;

import auth.AuthPlatform;

import logging.Logger;

import login.LoginMessages;
import account.FirestoreHelper;
import account.LoginType;

import android.content.Intent;
import android.content.IntentSender;

import androidx.annotation.Keep;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.ralverex.bridge.NativeBridge;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.cocos2dx.lib.Cocos2dxActivity;

@Keep
public class FirebaseAuthPlatform implements AuthPlatform {
    /**
     * Created together with _loginButton on the first Facebook login that needs the UI; until then
     * onActivityResult forwards nothing to Facebook.
     */
    private CallbackManager _facebookCallbackManager;
    private LoginButton _loginButton;
    private final FirebaseAuthController _authController;
    private final Logger _log = Logger.getLogger("FirebaseAuthPlatform");
    /**
     * Created lazily by AuthenticateViaGoogle or LogOut; HandleGoogleAccessToken uses it without a
     * null check, so it relies on the One Tap flow having created it first.
     */
    private SignInClient _googleOneTapClient;
    private BeginSignInRequest _googleSignInRequest;
    /**
     * Request code that tags the One Tap intent, so onActivityResult can tell its result apart
     * from Facebook's.
     */
    private final int REQ_ONE_TAP = 421;

    public FirebaseAuthPlatform(FirebaseAuthController authController) {
        _authController = authController;
    }

    // Facebook sign in
    private void HandleFacebookAccessToken(AccessToken token) {
        // Uses the named "Catalog" app instance rather than the default one;
        // AuthenticateViaFacebook calls ensureFirebaseInitialized before reaching here.
        FirebaseAuth mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog"));
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential).addOnCompleteListener(task -> {
            // The failure path hides the long-operation UI, the success path does not, and
            // LoginManager.getInstance().logOut() runs on both paths.
            if (FirestoreHelper.hasError(task, "HandleFacebookAccessToken. ")) {
                LoginManager.getInstance().logOut();
                NativeBridge.HideLongOperationUI();
                return;
            }

            _log.info("HandleFacebookAccessToken:success");
            LoginMessages.showMessage("Facebook log-in success!");
            _authController.RegisterUserInDBIfNeeded(LoginType.Facebook);
            // After logOut the SDK has no current token, so the next AuthenticateViaFacebook
            // always goes through the Facebook login UI again.
            LoginManager.getInstance().logOut();
        });
    }

    @Override
    public void AuthenticateViaFacebook() {
        // Without a connection the game gets "NO_CONNECTION" through g_LoginErrorWithCode, and the
        // long-operation UI is never shown.
        if (!NativeBridge.IsInternetConnectionPresent()) {
            NativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            return;
        }

        NativeBridge.ShowLongOperationUI();
        FirestoreCatalog.ensureFirebaseInitialized();

        AccessToken token = AccessToken.getCurrentAccessToken();
        // An existing token is reused only while token.isExpired() is false, which skips the Facebook
        // login UI entirely.
        if (token != null && !token.isExpired()) {
            HandleFacebookAccessToken(token);
            return;
        }

        // The button is never added to a layout; it is built once and reused, so the callback is
        // registered only once and not again on every attempt.
        if (_loginButton == null) {
            _loginButton = new LoginButton(Cocos2dxActivity.getInstance());
            _loginButton.setReadPermissions("email", "public_profile");
            _facebookCallbackManager = CallbackManager.Factory.create();
            _loginButton.registerCallback(_facebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    _log.info("onCancel");
                    NativeBridge.HideLongOperationUI();
                }

                @Override
                public void onError(FacebookException error) {
                    NativeBridge.HideLongOperationUI();
                    _log.error(error.getLocalizedMessage());
                    LoginMessages.showMessage(error.getLocalizedMessage());
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    HandleFacebookAccessToken(loginResult.getAccessToken());
                }
            });
        }

        // Clicking the button from code starts the Facebook login; its result returns through
        // onActivityResult into _facebookCallbackManager, which then calls one of the three
        // callbacks above.
        _loginButton.performClick();
    }

    // Google sign in
    @Override
    public void AuthenticateViaGoogle() {
        if (!NativeBridge.IsInternetConnectionPresent()) {
            NativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            return;
        }

        NativeBridge.ShowLongOperationUI();
        FirestoreCatalog.ensureFirebaseInitialized();

        if (_googleOneTapClient == null)
            _googleOneTapClient = Identity.getSignInClient(Cocos2dxActivity.getInstance());

        // Built once and reused. It allows saved passwords and Google ID tokens, and
        // setFilterByAuthorizedAccounts(false) offers any Google account on the device, not only
        // ones used here before.
        if (_googleSignInRequest == null)
            _googleSignInRequest = BeginSignInRequest.builder()
                    .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                            .setSupported(true)
                            .build())
                    .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                            .setSupported(true)
                            .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                            .setFilterByAuthorizedAccounts(false)
                            .build())
                    .build();

        _googleOneTapClient.beginSignIn(_googleSignInRequest)
                .addOnSuccessListener(result -> {
                    try {
                        // Starts the One Tap UI with REQ_ONE_TAP; the chosen credential returns
                        // through onActivityResult to HandleGoogleAccessToken.
                        Cocos2dxActivity.getInstance()
                                .startIntentSenderForResult(
                                        result.getPendingIntent().getIntentSender(),
                                        REQ_ONE_TAP,
                                        null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        _log.error("Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        LoginMessages.showMessage(e.getLocalizedMessage());
                        NativeBridge.HideLongOperationUI();
                    }
                })
                .addOnFailureListener(e -> {
                    // When beginSignIn fails, no intent is started, so the UI must be hidden here.
                    _log.info(e.getLocalizedMessage());
                    LoginMessages.showMessage(e.getLocalizedMessage());
                    NativeBridge.HideLongOperationUI();
                });
    }

    private void HandleGoogleAccessToken(Intent data) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog"));

        SignInCredential credentials;
        try {
            // Reads the credential out of the One Tap result intent; if that fails, the
            // ApiException branch shows its message and hides the UI.
            credentials = _googleOneTapClient.getSignInCredentialFromIntent(data);
        } catch (ApiException e) {
            LoginMessages.showMessage(e.getLocalizedMessage());
            NativeBridge.HideLongOperationUI();
            return;
        }

        String idToken = credentials.getGoogleIdToken();
        // A null ID token ends the method with no sign-in attempt and hides the long-operation UI.
        if (idToken != null) {
            // The access token is null, so the One Tap ID token alone makes up the Firebase
            // credential.
            AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(idToken, null);
            mAuth.signInWithCredential(firebaseCredential)
                    .addOnCompleteListener(task -> {
                        if (FirestoreHelper.hasError(task, "HandleGoogleAccessToken. ")) {
                            NativeBridge.HideLongOperationUI();
                            return;
                        }

                        _log.info("HandleGoogleAccessToken:success");
                        LoginMessages.showMessage("Google log-in success!");
                        _authController.RegisterUserInDBIfNeeded(LoginType.Google);
                    });
        } else {
            NativeBridge.HideLongOperationUI();
        }
    }

    @Override
    public void LogOut() {
        // Each provider is signed out only when it appears signed in; FirebaseAuth itself is not
        // signed out here.
        if (AccessToken.getCurrentAccessToken() != null)
            LoginManager.getInstance().logOut();

        if (GoogleSignIn.getLastSignedInAccount(Cocos2dxActivity.getInstance()) != null) {
            // The client may not exist yet if no Google login ran in this session, so it is
            // created just to sign out.
            if (_googleOneTapClient == null)
                _googleOneTapClient = Identity.getSignInClient(Cocos2dxActivity.getInstance());
            _googleOneTapClient.signOut();
        }
    }

    // Handles the One Tap result, other results go to the Facebook callback manager
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked for One Tap; HandleGoogleAccessToken judges the outcome from
        // the intent alone.
        if (requestCode == REQ_ONE_TAP) {
            HandleGoogleAccessToken(data);
        } else if (_facebookCallbackManager != null) {
            _facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
