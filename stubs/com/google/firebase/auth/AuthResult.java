// Stand-in for Firebase Authentication's sign-in result, so the app runs without that sign-in
// service. The app only waits for it; the signed-in user is FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
