// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth): a sign-in service kept in memory, one per
// Firebase app. It keeps e-mail/password accounts, signs in, creates accounts, signs out and tells its listeners;
// sign-in with a Google or Facebook credential fails, as no such provider is served here.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> instances = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * Starts as null in each process because nothing is persisted, unlike Firebase, which restores
     * the last signed-in user after the app restarts.
     */
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final class Account {
        final FirebaseUser user;
        final String password;

        Account(FirebaseUser user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    private FirebaseAuth() {}

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = instances.get(app.getName());
        if (auth == null) {
            auth = new FirebaseAuth();
            instances.put(app.getName(), auth);
        }
        return auth;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        return run(() -> {
            if (!isValidEmail(email)) {
                throw new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
            }
            Account account = accounts.get(email.toLowerCase(Locale.ROOT));
            if (account == null) {
                // Every failure here is a plain FirebaseAuthException, unlike Firebase, which
                // throws subclasses such as FirebaseAuthInvalidUserException,
                // FirebaseAuthInvalidCredentialsException and FirebaseAuthUserCollisionException,
                // so instanceof checks on those never match in this stub.
                throw new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier.");
            }
            if (!account.password.equals(password)) {
                throw new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid.");
            }
            return account.user;
        });
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        // Any non-empty password is accepted, unlike Firebase, which rejects passwords shorter
        // than six characters with a weak-password error.
        return run(() -> {
            if (!isValidEmail(email)) {
                throw new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
            }
            String key = email.toLowerCase(Locale.ROOT);
            if (accounts.containsKey(key)) {
                throw new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            }
            String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
            FirebaseUser user = new FirebaseUser(uid, key);
            accounts.put(key, new Account(user, password));
            return user;
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return run(() -> {
            throw new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "Sign-in with " + credential.provider + " is not available here.");
        });
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> listener.onAuthStateChanged(this));
    }

    private interface SignIn {
        FirebaseUser attempt() throws FirebaseAuthException;
    }

    /** Runs a sign-in on the main looper; a success makes its user the current one. */
    private Task<AuthResult> run(SignIn signIn) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            FirebaseUser user;
            try {
                synchronized (this) {
                    user = signIn.attempt();
                    currentUser = user;
                }
            } catch (FirebaseAuthException e) {
                source.setException(e);
                return;
            }
            notifyListeners();
            source.setResult(() -> user);
        });
        return source.getTask();
    }

    private synchronized void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            mainHandler.post(() -> listener.onAuthStateChanged(this));
        }
    }

    private static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static void checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }
}
