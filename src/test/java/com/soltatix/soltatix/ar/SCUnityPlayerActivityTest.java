/*
 * Checks that SCUnityPlayerActivity, once created, sends the Engine object its app URL, instance
 * UID and access token, in that order, with an empty token when none is supplied.
 */
package com.soltatix.soltatix.ar;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SCUnityPlayerActivityTest {

    @Test
    public void sendsEngineUrlUidAndEmptyTokenWhenNone() {
        // sentMessages is a static list, so messages from earlier tests are cleared to keep the
        // indexes below at 0, 1 and 2.
        UnityPlayer.sentMessages.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCUnityPlayerActivity.class)
                .putExtra("AppUrl", "http://127.0.0.1:1/app").putExtra("AppInstanceUid", "uid-7");
        // create alone is enough; the three messages are expected once onCreate has run.
        Robolectric.buildActivity(SCUnityPlayerActivity.class, intent).create();
        List<String[]> sent = UnityPlayer.sentMessages;
        assertArrayEquals(new String[]{"Engine", "setAppUrl", "http://127.0.0.1:1/app"}, sent.get(0));
        assertArrayEquals(new String[]{"Engine", "setAppInstanceUid", "uid-7"}, sent.get(1));
        // The intent carries no token extra, so an empty string is sent instead.
        assertArrayEquals(new String[]{"Engine", "setEndUserAccessToken", ""}, sent.get(2));
    }
}
