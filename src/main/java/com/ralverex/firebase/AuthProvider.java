/*
 * Provides one shared authentication controller behind the AuthController interface, which covers
 * provider sign-in, sign-out, user and device identifiers, activity-result forwarding, and reads
 * and writes of a wallet value. getInstance creates the controller on its first call and keeps it
 * in a static field, so later callers share it. NoOpAuthController gives every method either an
 * empty body or an empty-string result.
 */
package com.ralverex.firebase;

import util.InstanceFactory;

import android.content.Intent;

public abstract class AuthProvider {
    private static AuthProvider.AuthController instance;

    private static AuthProvider.AuthController createAuthController() {
        // The concrete controller is named only as a class-name string. InstanceFactory receives
        // that name together with a NoOpAuthController constructor reference, and the result is
        // cast to AuthController.
        return (AuthProvider.AuthController) InstanceFactory.create(
                "com.ralverex.firebase.FirebaseAuthController",
                AuthProvider.NoOpAuthController::new
        );
    }

    public static AuthProvider.AuthController getInstance() {
        if (instance == null)
            instance = createAuthController();
        return instance;
    }

    public interface AuthController {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void SignOutCurrentUserFromUI();

        void AuthenticateViaFacebook();

        void AuthenticateViaGoogle();

        void AuthenticateViaMail(String email, String password);

        void AuthenticateViaApple();

        void AuthenticateUser();

        String GetUsersUID();

        String GetDeviceUDID();

        void GetDBWalletValue(boolean flag);

        void UpdateDBWalletValue(int first, int second, int third);
    }

    public static class NoOpAuthController implements AuthProvider.AuthController {
        public NoOpAuthController() {
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        public void SignOutCurrentUserFromUI() {
        }

        public void AuthenticateViaFacebook() {
        }

        public void AuthenticateViaGoogle() {
        }

        public void AuthenticateViaMail(String email, String password) {
        }

        public void AuthenticateViaApple() {
        }

        public void AuthenticateUser() {
        }

        public String GetUsersUID() {
            return "";
        }

        public String GetDeviceUDID() {
            return "";
        }

        public void GetDBWalletValue(boolean flag) {
        }

        public void UpdateDBWalletValue(int first, int second, int third) {
        }
    }
}
