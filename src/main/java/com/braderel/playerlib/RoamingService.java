/*
 * Runs an endless loop on the IntentService worker thread. While software roaming is enabled and
 * coarse location permission is held, it watches the RSSI that ConfigAppUi shares and starts a
 * Wi-Fi scan when the signal stays weak. Otherwise it waits 20 s between checks. onDestroy ends
 * the loop through a volatile flag.
 */
package com.braderel.playerlib;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

public class RoamingService extends IntentService {

    /**
     * Written by onDestroy on the main thread and read by the worker loop, hence volatile.
     */
    private volatile boolean stopThread = false;
    private WifiManager mainWifi;

    public RoamingService() {
        super("RoamingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("VOGOLive", "Roaming Intent Service started");
        mainWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        cMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        int ticksBelowMinLevel = 0;

        while(true)
        {
            try {
                // The flag is checked only at the top of each pass, so the loop can end up to one
                // sleep (as long as 25 s) after onDestroy. An interrupted sleep is ignored and the
                // loop goes on.
                if(stopThread)break;
                // Both conditions are checked again on every pass, so turning roaming on or
                // granting permission takes effect within one wait.
                if (ConfigAppUi.withSoftwareRoaming && ToolKitExtended.hasPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION))
                {
                    Thread.sleep(1500);

                    // The counter counts 1.5 s ticks. Five consecutive ticks below
                    // roamingMinLevel (about 7.5 s) trigger a scan, followed by a 25 s pause. Any
                    // tick at or above the level resets the count.
                    ticksBelowMinLevel = (ConfigAppUi.currentRSSI < ConfigAppUi.roamingMinLevel) ? ticksBelowMinLevel + 1 : 0;
                    if (ticksBelowMinLevel >= 5)
                    {
                        ticksBelowMinLevel = 0;
                        Log.d("VOGOLive", "Roaming Service start scanning...");

                        mainWifi.startScan();

                        Thread.sleep(25000);
                    }
                } else {
                    Thread.sleep((!ConfigAppUi.withSoftwareRoaming) ? 20000 : 20000);
                }

            } catch (InterruptedException e) {
            }
        }
    }

    public void onDestroy() {
        stopThread = true;
        super.onDestroy();
        Log.d("VOGOLive", "Roaming Service onDestroy()");
    }
}
