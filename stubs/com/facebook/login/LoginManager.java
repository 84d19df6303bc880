// Stand-in for the Facebook SDK's LoginManager: nobody is signed in, so logging out has nothing to do.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
