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

import y0.F_2;

public class LoginButton extends Button {
    private FacebookCallback<F_2> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<F_2> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            FacebookCallback<F_2> target = callback;
            new Handler(Looper.getMainLooper()).post(() ->
                    target.onError(new FacebookException("Facebook login is not available")));
        }
        return handled;
    }
}
