// Stand-in for Firebase Authentication's failure for an unknown e-mail,
// so the app runs without that sign-in service.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
