// Stand-in for Google One Tap: the sign-in client of a device where no Google account is signed in.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

class SignInClientStandIn implements SignInClient {
    private static final String NO_ACCOUNT = "No Google account is signed in on this device";

    @Override
    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        return Tasks.forException(new ApiException(NO_ACCOUNT));
    }

    @Override
    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        throw new ApiException(NO_ACCOUNT);
    }

    @Override
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
