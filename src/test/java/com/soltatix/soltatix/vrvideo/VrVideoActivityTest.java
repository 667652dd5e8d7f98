/*
 * Checks that VrVideoActivity plays stadium.mp4 from the server's video URL when it is not found
 * as an asset, that each tap on the video toggles playback and shows the matching button, and that
 * a new intent naming another video loads that one.
 */
package com.soltatix.soltatix.vrvideo;

import static com.teltevan.pfapi.PlatformTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.vr.sdk.widgets.video.VrVideoView;
import com.soltatix.soltatix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VrVideoActivityTest {

    @Test
    public void missingAssetFallsBackToServerAndTapTogglesPlayback() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VrVideoActivity.class)
                .putExtra("video_name", "stadium.mp4");
        ActivityController<VrVideoActivity> controller = Robolectric.buildActivity(VrVideoActivity.class, intent).setup();
        VrVideoActivity activity = controller.get();
        final VrVideoView video = activity.findViewById(R.id.video_view);
        // Playback starts asynchronously, so the test waits for it before reading the source.
        await(video::isPlaying);
        // The source is built from the server's video path followed by the video_name extra.
        assertEquals("https://videos.example/content/video/stadium.mp4", video.getSource());

        // The first tap pauses and shows the pause button; the second resumes and shows the play
        // button.
        video.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pause).getVisibility());
        video.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play).getVisibility());

        // a new intent naming another video loads that one
        controller.newIntent(new Intent(intent).putExtra("video_name", "goal.mp4"));
        // The intent is copied, so only the video name differs, and the new source loads
        // asynchronously.
        await(() -> video.getSource().endsWith("/goal.mp4"));
    }
}
