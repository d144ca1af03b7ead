// Stand-in for Firebase Authentication's Google provider, so the app runs without that sign-in
// service: turns a Google Sign-In ID token into a credential for FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken, GoogleSignIn.emailForIdToken(idToken));
    }
}
