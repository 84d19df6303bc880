// Stand-in for Google One Tap (j1.k_2 = SignInClient).
package j1;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public interface k_2 {
    Task<c_2> beginSignIn(b_2 request);

    l_2 getSignInCredentialFromIntent(Intent data) throws ApiException;

    Task<Void> signOut();
}
