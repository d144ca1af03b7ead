// Stand-in for Firebase Authentication's failure for an e-mail already registered,
// so the app runs without that sign-in service.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
