// Stand-in for Firebase Authentication's provider credential: a plain provider/token pair, so the
// app runs without that sign-in service.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
