/*
 * Keeps the device awake and Wi-Fi fully active while reporting connectivity changes to a single
 * handler. start acquires a screen wake lock, a high-performance Wi-Fi lock and a multicast lock,
 * then registers a receiver for connectivity broadcasts. stop undoes these steps in reverse order.
 * Each broadcast becomes a connected flag by re-querying the active network, so the handler sees
 * the current state rather than the broadcast's contents.
 */
package com.braderel.coreplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

public class MinimalWifiManager {

    private static final String LOG_TAG = MinimalWifiManager.class.getSimpleName();

    /**
     * Called with true when the active network is connected and false otherwise, once per
     * connectivity broadcast.
     */
    interface ConnectivityChangeHandler {
        void onConnectivityChanged(boolean connected);
    }

    private ConnectivityChangeHandler mConnectivityChangeHandler;
    private Context mContext;
    private WifiManager mWifiManager;
    private PowerManager mPowerManager;
    private ConnectivityManager mConnectivityManager;
    // notified on connectivity changes
    private BroadcastReceiver mWifiReceiver;

    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiFullLock;
    private WifiManager.MulticastLock mMulticastLock;

    public MinimalWifiManager(Context theContext, ConnectivityChangeHandler changeHandler) {
        mContext = theContext;
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mConnectivityManager = (ConnectivityManager)mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        mConnectivityChangeHandler = changeHandler;
    }

    /**
     * The locks are requested before the receiver is registered, so no connectivity callback can
     * arrive before that request.
     */
    public void start() {
        aquireLocks();
        registerWifiServices();
    }

    /**
     * Reverse of start: the receiver goes first, so no connectivity callback arrives after the
     * locks are released.
     */
    public void stop() {
        unregisterWifiServices();
        releaseLocks();
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, and that case counts as not
     * connected.
     */
    public boolean isConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public WifiInfo getConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    private void aquireLocks() {
        if (mPowerManager != null) {
            // FULL_WAKE_LOCK keeps both the screen and the CPU on. This step is skipped when no
            // PowerManager was available.
            mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLockTag");
            mWakeLock.acquire();
            if (mWakeLock.isHeld()) {
                Log.d("VOGOLive", "Wake Lock Acquired OK");
            } else {
                Log.w("VOGOLive", "Failed to acquire Wake Lock");
            }
        }
        mWifiFullLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "VOGOWifiLock");
        mWifiFullLock.acquire();
        if (mWifiFullLock.isHeld()) {
            Log.d("VOGOLive", "Wifi HIGH PERF Lock Acquired OK");
        } else {
            Log.w("VOGOLive", "Failed to acquire Wifi HIGH PREF lock");
        }
        mMulticastLock = mWifiManager.createMulticastLock("VOGOMulticastlock");
        // The multicast lock is not reference counted, so the single release in releaseLocks drops
        // it however many times it was acquired.
        mMulticastLock.setReferenceCounted(false);
        mMulticastLock.acquire();
        if (mMulticastLock.isHeld()) {
            Log.d("VOGOLive", "Wifi Multicast Lock Acquired OK");
        } else {
            Log.w("VOGOLive", "Failed to acquire Wifi multicast lock");
        }
    }

    private void releaseLocks() {
        if (mMulticastLock != null) {
            // Each release is guarded by isHeld, because releasing a reference-counted lock that
            // is not held throws.
            if (mMulticastLock.isHeld()) {
                mMulticastLock.release();
            }
            if (mWifiFullLock.isHeld()) {
                mWifiFullLock.release();
            }
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    private void registerWifiServices() {
        Log.i(LOG_TAG, "registerWifiServices");

        // register for connectivity changes
        mWifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on the main thread. The intent is ignored, and isConnected asks the
                // ConnectivityManager for the current state.
                mConnectivityChangeHandler.onConnectivityChanged(isConnected());
            }
        };

        mContext.registerReceiver(mWifiReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterWifiServices() {
        Log.i(LOG_TAG, "unregisterWifiServices");
        // unregisterReceiver throws for a receiver that is not registered. The null check and the
        // reset to null let stop run before start, or run twice.
        if (mWifiReceiver != null)  mContext.unregisterReceiver(mWifiReceiver);
        mWifiReceiver = null;
    }
}
