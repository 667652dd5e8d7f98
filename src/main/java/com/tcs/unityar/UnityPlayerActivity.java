package com.tcs.unityar;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;

/**
 * Hosts a full-screen UnityPlayer and forwards lifecycle, memory, focus and input events to it.
 * Every UnityAR getter here returns null and every notification returns true.
 * UnityPlayerActivityFragment uses getUnityPlayer and iterates getUniytAppConfigurations, so a
 * host used with it must return non-null values from both.
 */
public class UnityPlayerActivity extends Activity implements UnityAR {
    private UnityPlayer mUnityPlayer;

    // Gets the URL associated with the Application.
    public String getAppUrl() {
        return null;
    }

    // Gets the Application Instance identifier.
    public String getAppInstanceUid() {
        return null;
    }

    // Gets the Cloud Recognition service access key.
    public String getCloudTargetAccessKey() {
        return null;
    }

    // Gets the Cloud Recognition service secret key.
    public String getCloudTargetSecretKey() {
        return null;
    }

    // Gets the Cloud Plugin service license key.
    public String getCloudLicenseKey() {
        return null;
    }

    // Gets the end user access token.
    public String getEndUserAccessToken() {
        return null;
    }

    // Gets the Unity player.
    public UnityPlayer getUnityPlayer() {
        return null;
    }

    // Gets the Unity player messages.
    public List<UnityMessage> getUniytAppConfigurations() {
        return null;
    }

    // Notifies an app action received from Unity.
    public boolean didReceiveAppAction(JSONObject appAction) {
        return true;
    }

    // Notifies that native Unity is ready for use.
    public boolean unityAwake() {
        return true;
    }

    // Notifies that a target has been recognized by either Cloud Recognition or Target Management.
    // @param target - The target ID (Cloud) or label (TM).
    public boolean targetRecognition(String target) {
        return true;
    }

    // Notifies that a Unity build has been downloaded and the application is ready for augmentation.
    public boolean unityDownload() {
        return true;
    }

    // Notifies that an exit request has been sent to the Unity Player.
    public boolean unityExit() {
        return true;
    }

    // Notifies that a recording request has been sent to the Unity Player.
    public boolean unityRecord() {
        return true;
    }

    // Notifies that a share request has been sent to the Unity Player.
    public boolean unityShare() {
        return true;
    }

    // Setup activity layout
    @Override protected void onCreate(Bundle savedInstanceState) {
        // Disable the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before any content is set, so it comes first.
        super.onCreate(savedInstanceState);

        // Uses a 32-bit window format with no alpha channel.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Focus lets key events reach the player.
        mUnityPlayer.requestFocus();
    }

    // Quit Unity
    @Override protected void onDestroy() {
        // The player quits before the superclass destroy runs.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
    }

    // Low Memory Unity
    @Override public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    // Low Memory Unity when the memory level is critical
    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level triggers lowMemory; every other trim level is ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        mUnityPlayer.configurationChanged(configuration);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Route key event to Unity
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events are injected here; single down and up events reach Unity
        // through onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Route key event to Unity
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Super is never called, so the activity's default key handling, back included, does not
        // run for these events.
        return mUnityPlayer.injectEvent(event);
    }

    // Route key event to Unity
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    // Route touch event to Unity
    @Override public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    // Route motion event to Unity
    @Override public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }
}
