/*
 * Loads the config.json test resource and records player events for later asserts.
 */
package com.braderel.coreplayer;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The test configuration, and a listener that records events. */
class CoreTestSupport {

    static byte[] configBytes() throws Exception {
        // Resolved relative to this class's package, so the file sits beside it among the test
        // resources.
        return CoreTestSupport.class.getResourceAsStream("config.json").readAllBytes();
    }

    static String config() throws Exception {
        return new String(configBytes(), "UTF-8");
    }

    /** Keeps each event, noting whether it came on the main looper. */
    static class Recorder implements Player.EventListener {
        final List<Player.EventType> types = new ArrayList<Player.EventType>();
        final List<JSONObject> data = new ArrayList<JSONObject>();
        boolean offMainLooper;

        @Override
        public void onEvent(Player player, Player.EventType eventType, JSONObject eventData) {
            // |= keeps the flag true once any single event arrives off the main looper.
            offMainLooper |= Looper.myLooper() != Looper.getMainLooper();
            types.add(eventType);
            data.add(eventData);
        }

        JSONObject last(Player.EventType type) {
            // types and data are filled together, so one index finds the latest event of that type
            // and its data.
            int i = types.lastIndexOf(type);
            return i < 0 ? null : data.get(i);
        }
    }
}
