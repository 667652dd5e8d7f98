// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), not to be had here: with no crash
// server, an uncaught exception is written to the log, then handled as it was before.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    protected void onInitialize(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e("Crashlytics", "Crash in " + thread.getName(), e);
                if (previous != null) previous.uncaughtException(thread, e);
            }
        });
    }
}
