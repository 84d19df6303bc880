package account;

import com.ralverex.firebase.FirebaseAuthController;

/**
 * Builds the Autologin of an auth controller.
 */
public final class AutologinFactory {
    private AutologinFactory() {
    }

    /** The controller is still being constructed here, so Autologin only keeps it. */
    public static Autologin create(FirebaseAuthController controller) {
        return new Autologin(controller);
    }
}
