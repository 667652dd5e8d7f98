package com.tcs.unityar;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

// A fragment containing a Unity view.
public class UnityPlayerActivityFragment extends Fragment {
    /**
     * Static, so all instances share the activity set by the most recent onCreateView, and it
     * stays referenced until that call is made again.
     */
    protected static Activity mActivity;
    protected UnityPlayer mUnityPlayer;

    // Parses a JSON action object and passes it to the hosting activity on the UI thread.
    public boolean didReceiveAppAction(final String appAction) {
        // Malformed JSON is only printed, and the method still returns true.
        try {
            final JSONObject object = new JSONObject(appAction);
            if (object == null) {
                return false;
            }
            // The host runs later on the UI thread, so the returned true never reflects the host's
            // own result.
            mActivity.runOnUiThread(new Runnable () {
                public void run() {
                    ((UnityAR) mActivity).didReceiveAppAction(object);
                }
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    // Checks if the specified asset exists.
    public boolean doesAssetExist(final String assetName) {
        AssetManager manager = mActivity.getAssets();
        if (manager != null) {
            try {
                // Lists only the top level of the assets, so a name inside a subfolder, such as
                // "a/b.txt", returns false.
                final String assetNames[] = manager.list("");
                if (Arrays.asList(assetNames).contains(assetName)) {
                    return true;
                }
            } catch (IOException ex) {
                // Assets not found
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the activity initially created.
        mActivity = getActivity();
        // The host activity must implement UnityAR, or this cast throws ClassCastException. Its
        // getUnityPlayer must also return a player that is not null.
        final UnityAR activity = (UnityAR) mActivity;
        mUnityPlayer = activity.getUnityPlayer();
        final View view = mUnityPlayer.getView();
        // Touch, key and generic motion events that reach this view are injected straight into the
        // player.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mUnityPlayer.injectEvent(event);
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return mUnityPlayer.injectEvent(event);
            }
        });
        view.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent event) {
                return mUnityPlayer.injectEvent(event);
            }
        });
        // The Engine object receives the Java class name first, then the URL, the instance uid and
        // the token, then the host's configuration messages.
        UnityPlayer.UnitySendMessage("Engine", "setAndroidJavaObject",
                UnityPlayerActivityFragment.class.getName());
        UnityPlayer.UnitySendMessage("Engine", "setAppUrl", activity.getAppUrl());
        UnityPlayer.UnitySendMessage("Engine", "setAppInstanceUid", activity.getAppInstanceUid());
        String userToken = activity.getEndUserAccessToken();
        // A null token becomes an empty string, but the URL and uid are passed exactly as
        // returned, null included.
        if (userToken == null) userToken = "";
        UnityPlayer.UnitySendMessage("Engine", "setEndUserAccessToken", userToken);
        // The list must not be null; the messages are sent in list order.
        for (UnityMessage msg : activity.getUniytAppConfigurations()) {
            UnityPlayer.UnitySendMessage(msg.gameObject, msg.function, msg.argument);
        }
        return mUnityPlayer;
    }

    @Override
    public void onDestroy() {
        // Only pauses the player. The reference is cleared here, but the player itself is not
        // quit.
        mUnityPlayer.pause();
        mUnityPlayer = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    // Notifies that native Unity is ready for use.
    public boolean unityAwake() {
        // Unlike the other notifications, this one is not forwarded to the host.
        return true;
    }

    // Notifies that a target has been recognized by either Cloud Recognition or Target Management.
    // @param target - The target ID (Cloud) or label (Target Management).
    public boolean targetRecognition(final String target) {
        // Each notification is posted to the UI thread and returns true at once.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((UnityAR) mActivity).targetRecognition(target);
            }
        });
        return true;
    }

    // Notifies that a Unity build has been downloaded and the application is ready for augmentation.
    public boolean unityDownload() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((UnityAR) mActivity).unityDownload();
            }
        });
        return true;
    }

    // Notifies that a recording request has been sent to the Unity Player.
    public boolean unityRecord() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((UnityAR) mActivity).unityRecord();
            }
        });
        return true;
    }

    // Notifies that a share request has been sent to the Unity Player.
    public boolean unityShare() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((UnityAR) mActivity).unityShare();
            }
        });
        return true;
    }
}
