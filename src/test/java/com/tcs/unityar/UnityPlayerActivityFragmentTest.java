/*
 * Checks that an app action arriving from Unity as a JSON string is parsed by
 * UnityPlayerActivityFragment and handed to its host activity. Host is a FragmentActivity
 * implementing UnityAR that gives fixed or empty values and records the last action it receives.
 * The test attaches the fragment to the host, passes it one action, idles the main looper and
 * reads the recorded action's fields.
 */
package com.tcs.unityar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnityPlayerActivityFragmentTest {

    /** A host as the fragment needs one: a UnityAR activity that owns the player. */
    public static class Host extends FragmentActivity implements UnityAR {
        /**
         * Built on first request and then reused, so every getUnityPlayer call returns the same
         * player.
         */
        UnityPlayer player;
        /**
         * Null until an action arrives; holds the last one received.
         */
        JSONObject action;
        public String getAppUrl() { return "u"; }
        public String getAppInstanceUid() { return "i"; }
        /**
         * Key and token getters give null, so no cloud keys or user token are configured.
         */
        public String getCloudTargetAccessKey() { return null; }
        public String getCloudTargetSecretKey() { return null; }
        public String getCloudLicenseKey() { return null; }
        public String getEndUserAccessToken() { return null; }
        public UnityPlayer getUnityPlayer() {
            if (player == null) player = new UnityPlayer(this);
            return player;
        }
        /**
         * No configuration messages are sent to Unity.
         */
        public List<UnityMessage> getUniytAppConfigurations() { return Collections.emptyList(); }
        /**
         * Records the parsed action for the assertions and reports it as handled.
         */
        public boolean didReceiveAppAction(JSONObject appAction) { action = appAction; return true; }
        /**
         * Every Unity callback reports success without doing anything.
         */
        public boolean unityAwake() { return true; }
        public boolean targetRecognition(String target) { return true; }
        public boolean unityDownload() { return true; }
        public boolean unityExit() { return true; }
        public boolean unityRecord() { return true; }
        public boolean unityShare() { return true; }
    }

    @Test
    public void appActionFromUnityReachesHost() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        UnityPlayerActivityFragment fragment = new UnityPlayerActivityFragment();
        // commitNow attaches the fragment synchronously, so it has its host before the action is
        // passed in.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The action arrives as raw JSON text, as it would from Unity.
        fragment.didReceiveAppAction("{\"action\":\"openPage\",\"page\":3}");
        // Runs any work the fragment posted to the main thread before the host's record is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The string field and the integer page both survive parsing.
        assertEquals("openPage", host.action.getString("action"));
        assertEquals(3, host.action.getInt("page"));
    }
}
