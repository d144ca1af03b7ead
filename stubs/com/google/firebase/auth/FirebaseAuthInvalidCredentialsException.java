// Stand-in for Firebase Authentication's failure for a wrong password or a bad credential,
// so the app runs without that sign-in service.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
