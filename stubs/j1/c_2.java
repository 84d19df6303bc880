// Stand-in for Google One Tap (j1.c_2 = BeginSignInResult): the intent that opens the One Tap UI.
package j1;

import android.app.PendingIntent;

public class c_2 {
    private final PendingIntent pendingIntent;

    c_2(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /** = getPendingIntent() */
    public PendingIntent A() {
        return pendingIntent;
    }
}
