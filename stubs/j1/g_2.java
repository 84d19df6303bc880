// Stand-in for Google One Tap (j1.g_2 = Identity): hands out the sign-in client.
package j1;

import android.app.Activity;

public final class g_2 {
    private g_2() {
    }

    /** = getSignInClient(Activity) */
    public static k_2 b(Activity activity) {
        return new SignInClientStandIn();
    }
}
