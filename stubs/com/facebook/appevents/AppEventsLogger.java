// Stand-in for Facebook's app-event logging, so the app runs without that sign-in service. No
// events are sent anywhere.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}
