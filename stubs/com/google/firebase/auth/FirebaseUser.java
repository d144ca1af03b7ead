// Stand-in for Firebase Authentication's signed-in user: a plain in-memory account, so the app runs
// without that sign-in service.
package com.google.firebase.auth;

import android.support.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String email;
    final String password;
    volatile boolean emailVerified;
    volatile boolean verificationSent;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Records that a verification link was sent; FirebaseAuth.followVerificationLink opens it. */
    public Task<Void> sendEmailVerification() {
        verificationSent = true;
        return Tasks.forResult(null);
    }
}
