// Stand-in for the Gimbal SDK (com.gimbal.android), a beacon and place device SDK that cannot be had here.
package com.gimbal.android;

import android.app.Application;

/**
 * Stand-in for Gimbal's entry point. There is no Gimbal server to check the key against, so any
 * key is taken.
 */
public final class Gimbal {

    private Gimbal() {
    }

    public static void setApiKey(Application application, String key) {
    }
}
