/*
 * Checks three pieces of core data handling with plain calls. Stream.parseJsonArray turns a JSON
 * array of channel objects into a map keyed by id. updateStream copies another stream's fields
 * into an existing one. Player.State converts between states and integer codes. The tests share no
 * state.
 */
package com.braderel.coreplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamAndStateTest {

    @Test
    public void streamParsingKeepsTheLaterOfEqualIdsAndDefaultsMissingKeys() {
        // Id 2 appears twice and the second object replaces the first, so only "Clip" remains; the
        // key text is "[1, 2]" even though id 2 came first.
        Map<Integer, Stream> streams = Stream.parseJsonArray("[{\"id\":2,\"Title\":\"Old\"},"
                + "{\"id\":1,\"Title\":\"Main\",\"IP\":\"127.0.0.1\",\"Port\":5001,\"CanReplay\":true},"
                + "{\"id\":2,\"Title\":\"Clip\",\"FileName\":\"clip.mp4\"}]");
        assertEquals("[1, 2]", streams.keySet().toString());
        Stream main = streams.get(1);
        assertEquals("udp://127.0.0.1:5001", main.getFullURL());
        assertTrue(main.canReplay());
        assertEquals(Channel.Type.Video, main.getType());
        Stream clip = streams.get(2);
        assertEquals("Clip", clip.getTitle());
        assertFalse(clip.canReplay());
        assertEquals(Channel.Type.File, clip.getType());
        // Keys left out take defaults: CanReplay becomes false and IP an empty string.
        assertEquals("", clip.getIP());
    }

    @Test
    public void malformedChannelsGiveWhatWasReadBeforeTheFault() {
        // The object before the non-object 7 is kept and parsing stops there; text that is not
        // JSON gives an empty map rather than an exception.
        assertEquals(1, Stream.parseJsonArray("[{\"id\":4}, 7]").size());
        assertTrue(Stream.parseJsonArray("not json").isEmpty());
    }

    @Test
    public void updateStreamCopiesOnlyWhenSomethingDiffers() throws Exception {
        Stream stream = new Stream(new JSONObject("{\"id\":1,\"Title\":\"Main\"}"));
        Stream renamed = new Stream(new JSONObject("{\"id\":1,\"Title\":\"Main\",\"WithAudio\":true,\"Port\":5001}"));
        // Returns true because WithAudio and Port differ; afterwards the two streams are equal, so
        // the same call reports no change.
        assertTrue(stream.updateStream(renamed));
        assertEquals(renamed, stream);
        assertEquals(5001, stream.getPort());
        assertFalse(stream.updateStream(renamed));
    }

    @Test
    public void stateCodesFollowDeclarationOrderAndRejectOthers() {
        for (Player.State s : Player.State.values()) {
            assertEquals(s, Player.State.fromInt(Player.State.toInt(s)));
            // Codes are ordinals, so reordering the enum constants changes them; 4 is rejected
            // with IllegalArgumentException.
            assertEquals(s.ordinal(), Player.State.toInt(s));
        }
        try {
            Player.State.fromInt(4);
            throw new AssertionError("fromInt(4) accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            Player.State.toInt(null);
            throw new AssertionError("toInt(null) accepted");
        } catch (NullPointerException expected) {
        }
    }
}
