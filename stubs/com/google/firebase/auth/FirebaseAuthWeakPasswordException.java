// Stand-in for Firebase Authentication's failure for a password under 6 characters,
// so the app runs without that sign-in service.
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
