/*
 * Application subclass that starts app-wide services once per process. It turns on Crashlytics,
 * builds the Dagger application and bus components, and starts the Facebook SDK. It then loads the
 * platform settings and registers the Gimbal wrapper, whose API key comes from shared preferences,
 * with the beacon manager before beacons are synced and monitored. The application component is
 * static so it can be read without a Context, while the bus component is reached through
 * from(context).
 */
package com.soltatix.soltatix;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.soltatix.gimbalwrapper.GimbalVendorWrapper;
import com.soltatix.soltatix.di.components.ApplicationComponent;
import com.soltatix.soltatix.di.components.BusComponent;
import com.soltatix.soltatix.di.components.DaggerApplicationComponent;
import com.soltatix.soltatix.di.components.DaggerBusComponent;
import com.soltatix.soltatix.di.modules.ApplicationModule;
import com.soltatix.soltatix.di.modules.BusModule;
import com.teltevan.pfapi.TCSAPIConnector;
import com.teltevan.pfapi.beacons.TCSBeaconManager;

import io.fabric.sdk.android.Fabric;

public class SoltaTixApp extends Application {

    /** The app's settings: "gimbalApiKey", "vrVideoName", "appInstanceUid", "endUserAccessToken". */
    public static final String PREFERENCES_NAME = "SoltaTixPref";

    /**
     * Null until onCreate has run; it is reassigned if onCreate runs again.
     */
    private static ApplicationComponent applicationComponent;

    private BusComponent busComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        applicationComponent = DaggerApplicationComponent
                .builder()
                .applicationModule(new ApplicationModule(this))
                .build();

        busComponent = DaggerBusComponent
                .builder()
                .busModule(new BusModule())
                .build();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        TCSAPIConnector.getInstance().loadSettings(this);
        // Reads the key from the "SoltaTixPref" preferences and passes an empty string when none
        // is stored. It runs before the wrapper is first built on the next line.
        GimbalVendorWrapper.registerApp(this, getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getString("gimbalApiKey", ""));
        TCSBeaconManager.getInstance().addBeaconVendorWrapper(GimbalVendorWrapper.getInstance());
        TCSBeaconManager.getInstance().syncBeacons(null);
        TCSBeaconManager.getInstance().startMonitoring();
    }

    public BusComponent getBusComponent() {
        return busComponent;
    }

    public static SoltaTixApp from(@NonNull Context context) {
        // Throws ClassCastException if the application object is not a SoltaTixApp.
        return (SoltaTixApp) context.getApplicationContext();
    }

    /**
     * Returns null if called before onCreate.
     */
    public static ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }
}
