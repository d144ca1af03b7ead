// Stand-in for Facebook login's LoginManager, so the app runs without that sign-in service. It
// starts the Facebook login screen for a result; that result carries the token in the EXTRA_ extras.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** Request code of the Facebook login screen. */
    public static final int REQUEST_CODE = 0xface;
    /** Action of the Facebook login screen's Intent; no activity handles it here. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Result extra: the access token. */
    public static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    /** Result extra: the Facebook user id. */
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }
}
