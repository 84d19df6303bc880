package auth;

import android.content.Intent;

/**
 * Sign-in through the platform's identity providers (Facebook, Google); the signed-in account is
 * then passed on to Firebase Auth.
 */
public interface AuthPlatform {
    void AuthenticateViaFacebook();

    void AuthenticateViaGoogle();

    /** Signs out of every provider that reports a signed-in state. */
    void LogOut();

    /** Receives the provider's sign-in activity result. */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
