// Stand-in for Facebook login's CallbackManager, so the app runs without that sign-in service. It
// turns the Facebook login screen's result (LoginManager.REQUEST_CODE) into the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Declared here as a class with a public setLoginCallback, whereas the Facebook SDK declares
 * CallbackManager as an interface.
 */
public class CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    /** Set by LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra(LoginManager.EXTRA_TOKEN) != null
                && data.getStringExtra(LoginManager.EXTRA_USER_ID) != null) {
            loginCallback.onSuccess(new LoginResult(new AccessToken(
                    data.getStringExtra(LoginManager.EXTRA_TOKEN), data.getStringExtra(LoginManager.EXTRA_USER_ID))));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("Facebook login failed."));
        }
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
