// Stand-in for Google One Tap's Identity: hands out the sign-in client.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public final class Identity {
    private Identity() {
    }

    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClientStandIn();
    }
}
