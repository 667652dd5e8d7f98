/*
 * Tests two rules that need no running service. Params.getExtras types string values by key into a
 * Bundle. RichPlayer builds the sync label from speed, live state and zoom, and
 * computeSyncLabelTime formats a lag in minutes and seconds.
 */
package com.braderel.playerlib;

import static com.braderel.playerlib.PlayerTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerRulesTest {

    @Test
    public void extrasAreTypedByKeyAndAnUnknownKeyIsRefused() {
        Map<String, String> map = new HashMap<>();
        map.put(Params.PRIMARY_COLOR, "-16777216");
        // Boolean keys read "TRUE" in capitals as true and "yes" as false, not as an error.
        map.put(Params.HIDE_CGU, "TRUE");
        map.put(Params.WITH_STATS, "yes");
        map.put(Params.PLAYER_TITLE, "Match");
        Bundle extras = Params.getExtras(map);
        assertEquals(-16777216, extras.get(Params.PRIMARY_COLOR));
        assertEquals(true, extras.get(Params.HIDE_CGU));
        assertEquals(false, extras.get(Params.WITH_STATS));
        assertEquals("Match", extras.get(Params.PLAYER_TITLE));

        // One unknown key fails the whole call even though every other key is valid.
        map.put("unknownKey", "1");
        try {
            Params.getExtras(map);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theSyncLabelTellsLivePauseSlowMotionAndZoom() throws Exception {
        RichPlayer player = new RichPlayer(app());
        try {
            player.core().setConfiguration("{\"CanReplayGlobal\":true}");
            assertEquals(app().getString(R.string.video_live), player.getDesyncLabel());

            player.core().setSpeed(0);
            Thread.sleep(5);
            // A 5 ms lag still shows as -00:00 on the first line; the second line names the mode.
            assertEquals("-00:00\n" + app().getString(R.string.video_pause), player.getDesyncLabel());
            player.core().setSpeed(40);
            assertEquals("-00:00\n" + app().getString(R.string.video_slowmotion), player.getDesyncLabel());

            player.core().setSpeed(100);
            player.core().backToLive();
            player.core().setZoom(2.0, 0.5, 0.5);
            assertTrue(player.getDesyncLabel().startsWith(app().getString(R.string.video_live) + "\nZoom x2.0"));
        } finally {
            // Releasing in finally frees the engine even when an assertion fails;
            // computeSyncLabelTime below still works on the released player.
            player.core().release();
        }

        assertEquals("-00:00", player.computeSyncLabelTime(0));
        // Milliseconds become minus minutes and seconds with seconds truncated: 9999 ms is 9 s,
        // 125000 ms is 2 min 5 s, and 6000000 ms is 100 minutes, so minutes are not capped at two
        // digits.
        assertEquals("-00:09", player.computeSyncLabelTime(9999));
        assertEquals("-02:05", player.computeSyncLabelTime(125000));
        assertEquals("-100:00", player.computeSyncLabelTime(6000000));
    }
}
