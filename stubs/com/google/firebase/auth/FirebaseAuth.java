// Stand-in for Firebase Authentication: a plain in-memory account store, one per process, so the
// app runs without that sign-in service. Every operation answers with a completed Task.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** E-mail accounts by e-mail. */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    /** Provider accounts by provider and token. */
    private final Map<String, FirebaseUser> providerAccounts = new HashMap<>();
    /**
     * Held only in memory, so a new process starts signed out, whereas Firebase Authentication
     * keeps the user signed in across restarts.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("The password must be 6 characters long or more."));
        }
        if (accounts.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email, password);
        accounts.put(email, user);
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Any non-blank token is accepted and mapped to one lasting account per provider and
        // token, whereas Firebase Authentication verifies the token with the provider.
        if (credential.token == null || credential.token.trim().isEmpty()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The supplied auth credential is malformed."));
        }
        String key = credential.provider + ":" + credential.token;
        FirebaseUser user = providerAccounts.get(key);
        if (user == null) {
            user = new FirebaseUser(newUid(), credential.email, null);
            providerAccounts.put(key, user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        }
        // Nothing is sent here and only the e-mail's existence is checked, whereas Firebase
        // Authentication mails a reset link.
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** For tests: plays the user opening the verification link sent to this e-mail. */
    public static void followVerificationLink(String email) {
        synchronized (INSTANCE) {
            FirebaseUser user = INSTANCE.accounts.get(email);
            if (user == null || !user.verificationSent) {
                throw new IllegalStateException("No verification link was sent to " + email);
            }
            user.emailVerified = true;
        }
    }

    /** For tests: forgets every account and signs out. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.accounts.clear();
            INSTANCE.providerAccounts.clear();
            INSTANCE.currentUser = null;
        }
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
