// Stand-in for Firebase Authentication's provider credential: a plain provider/token pair, so the
// app runs without that sign-in service.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;
    /** The account's e-mail where the provider gives one, else null. */
    final String email;

    AuthCredential(String provider, String token, String email) {
        this.provider = provider;
        this.token = token;
        this.email = email;
    }
}
