// Stand-in for the Facebook SDK (LoginButton): a click starts a login that cannot succeed, since
// no Facebook login is available; it ends in the registered callback's onError.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            FacebookCallback<LoginResult> target = callback;
            new Handler(Looper.getMainLooper()).post(() ->
                    target.onError(new FacebookException("Facebook login is not available")));
        }
        return handled;
    }
}
