package com.braderel.playerlib;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.braderel.coreplayer.BuildConfig;
import com.braderel.coreplayer.ToolKit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Watches the Wi-Fi while the player screen is shown: keeps ConfigAppUi.currentRSSI up to date
 * for RoamingService (started and stopped with this manager), reports each new connection to the
 * EventHandler, and, while no VOGO server is reached, joins a preferred network (BuildConfig's
 * preferedSSIDs or the other preferred SSID) that a scan finds and the device already knows.
 */
public class VOGOWifiManager {

    private static final String LOG_TAG = VOGOWifiManager.class.getSimpleName();
    protected static final int PERMISSION_ID_ACCESS_COARSE_LOCATION = 113;

    public interface PermissionHandler {
        void onGranted();
        void onDenied();
    }

    public interface PlayerStatus {
        boolean isConnectedToVOGO();
        boolean hasReceivedStreams();
        void askPermission(PermissionHandler permissionHandler, String permission, Integer requestCode,
                           String permissionRationaleMsg, String permissionRationaleTitle);
    }

    public interface EventHandler {
        void onWifiFound();
    }

    public interface Logger {
        void log(String msg);
    }

    private EventHandler mEventHandler;
    private PlayerStatus mPlayerStatus;
    private Context mContext;
    private Logger mLogger;
    private Activity mActivity;
    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;
    private BroadcastReceiver mWifiReceiver = null;
    private String mOtherPreferredSSID = null;
    private boolean mWasConnected = false;
    private boolean mHasAskedPermission = false;

    public VOGOWifiManager(EventHandler eventHandler, PlayerStatus playerStatus, Context context,
                           Logger logger, Activity activity) {
        mEventHandler = eventHandler;
        mPlayerStatus = playerStatus;
        mContext = context;
        mLogger = logger;
        mActivity = activity;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setOtherPreferredSSID(String ssid) {
        mOtherPreferredSSID = ssid;
    }

    public boolean isConnected() {
        NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnected();
    }

    public void start() {
        if (mWifiReceiver == null) {
            mWifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()))
                        joinPreferredNetwork();
                    updateConnection();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            mContext.registerReceiver(mWifiReceiver, filter);
        }
        mContext.startService(new Intent(mContext, RoamingService.class));

        // Scan results (and so the preferred networks) need the location permission
        if (ToolKitExtended.hasPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mWifiManager.startScan();
        } else if (!mHasAskedPermission) {
            mHasAskedPermission = true;
            mPlayerStatus.askPermission(new PermissionHandler() {
                @Override
                public void onGranted() {
                    mWifiManager.startScan();
                }

                @Override
                public void onDenied() {
                    log("Location denied: preferred Wi-Fi networks are not searched");
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, PERMISSION_ID_ACCESS_COARSE_LOCATION,
                    "Access to location is needed to find the video Wi-Fi networks", "Wi-Fi");
        }
        mWasConnected = false;
        updateConnection();
    }

    public void stop() {
        if (mWifiReceiver != null) {
            mContext.unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }
        mContext.stopService(new Intent(mContext, RoamingService.class));
    }

    private void updateConnection() {
        ToolKit.VOGOWifiInfo info = ToolKit.getVOGOWifiInfo(mWifiManager.getConnectionInfo());
        ConfigAppUi.currentRSSI = info.m_iWifiRssi;

        boolean connected = isConnected();
        if (connected && !mWasConnected) {
            log("Wi-Fi " + info.m_szSSID + " " + info.m_iWifiRssi + " dBm");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEventHandler.onWifiFound();
                }
            });
        }
        mWasConnected = connected;
    }

    private List<String> getPreferredSSIDs() {
        List<String> res = new ArrayList<>(Arrays.asList(BuildConfig.preferedSSIDs));
        if (mOtherPreferredSSID != null && !mOtherPreferredSSID.isEmpty())
            res.add(mOtherPreferredSSID);
        return res;
    }

    private void joinPreferredNetwork() {
        if (mPlayerStatus.isConnectedToVOGO() || mPlayerStatus.hasReceivedStreams())
            return;
        List<String> preferred = getPreferredSSIDs();
        // The SSID of the connection is quoted ("VOGOLIVE") when it is a readable name
        String currentSSID = ToolKit.getVOGOWifiInfo(mWifiManager.getConnectionInfo()).m_szSSID.replace("\"", "");
        if (isConnected() && preferred.contains(currentSSID))
            return;

        List<ScanResult> scanResults = mWifiManager.getScanResults();
        List<WifiConfiguration> knownNetworks = mWifiManager.getConfiguredNetworks();
        if (scanResults == null || knownNetworks == null)
            return;
        for (ScanResult result : scanResults) {
            if (!preferred.contains(result.SSID))
                continue;
            for (WifiConfiguration network : knownNetworks) {
                if (("\"" + result.SSID + "\"").equals(network.SSID)) {
                    log("Joining preferred Wi-Fi " + result.SSID);
                    mWifiManager.enableNetwork(network.networkId, true);
                    return;
                }
            }
        }
    }

    private void log(String msg) {
        Log.i(LOG_TAG, msg);
        mLogger.log(msg);
    }
}
