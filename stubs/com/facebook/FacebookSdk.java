// Stand-in for the Facebook SDK's entry point, so the app runs without that sign-in service. There
// is nothing to set up here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
