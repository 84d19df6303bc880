package login;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralverex.FriendsApplication;

/**
 * Short messages to the user about signing in.
 */
public final class LoginMessages {
    private LoginMessages() {
    }

    /** Shows text in a toast on the main thread; a null text (an exception without a message) shows nothing. */
    public static void showMessage(String text) {
        if (text == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(FriendsApplication.getAppContext(), text, Toast.LENGTH_SHORT).show());
    }
}
