// Stand-in for Firebase Authentication's base of the sign-in failures,
// so the app runs without that sign-in service.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    FirebaseAuthException(String message) {
        super(message);
    }
}
