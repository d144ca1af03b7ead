// Stand-in for Firebase Authentication's Facebook provider, so the app runs without that sign-in
// service: turns a Facebook access token into a credential for FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken, null);
    }
}
