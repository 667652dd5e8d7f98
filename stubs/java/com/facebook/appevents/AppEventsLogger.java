// Stand-in for the Facebook Android SDK's app events (com.facebook.appevents.AppEventsLogger): with no
// Facebook server, the app activation event is written to the log.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized, call FacebookSdk.sdkInitialize first");
        }
        Log.i("AppEventsLogger", "fb_mobile_activate_app " + application.getPackageName());
    }
}
