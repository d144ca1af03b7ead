// Stand-in for Google Sign-In, so the app runs without that sign-in service. The account comes back
// in the extras of the sign-in screen's result, named by the EXTRA_ constants below.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {

    /** Result extra: the signed-in account's id. */
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.api.signin.ACCOUNT_ID";
    /** Result extra: the signed-in account's e-mail. */
    public static final String EXTRA_ACCOUNT_EMAIL = "com.google.android.gms.auth.api.signin.ACCOUNT_EMAIL";
    /** Result extra: the ID token for the server client id that the options asked for. */
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.ID_TOKEN";

    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    /** E-mail of each account returned, by its ID token, as a real ID token carries it. */
    private static final Map<String, String> emailsByIdToken = new HashMap<>();

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_EMAIL),
                data.getStringExtra(EXTRA_ID_TOKEN));
        synchronized (emailsByIdToken) {
            emailsByIdToken.put(account.getIdToken(), account.getEmail());
        }
        return Tasks.forResult(account);
    }

    /** For Firebase Auth's Google provider: the e-mail of the account returned with this ID token, or null. */
    public static String emailForIdToken(String idToken) {
        synchronized (emailsByIdToken) {
            return emailsByIdToken.get(idToken);
        }
    }
}
