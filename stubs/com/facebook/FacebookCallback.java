// Stand-in for Facebook login's result callback, so the app runs without that sign-in service.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
