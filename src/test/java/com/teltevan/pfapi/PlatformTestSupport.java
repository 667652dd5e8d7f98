package com.teltevan.pfapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubs.platform.PlatformServer;

/** Starts the stand-in platform server on 127.0.0.1 and points TCSAPIConnector at it the way a run does. */
public class PlatformTestSupport {

    /**
     * Port 0 lets the server choose a free port, so parallel runs do not collide.
     */
    public static PlatformServer startServer() throws Exception {
        PlatformServer server = new PlatformServer("stubs/platform/data.json", 0);
        setBaseUrl("http://127.0.0.1:" + server.getPort());
        return server;
    }

    /**
     * A null baseUrl removes the stored key, as SharedPreferences treats a null string as a
     * removal.
     */
    public static void setBaseUrl(String baseUrl) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(TCSAPIConnector.PREFERENCES_NAME, 0).edit()
                .putString(TCSAPIConnector.PREF_BASE_URL, baseUrl).commit();
        // The connector singleton reads its settings again, so later requests use the new address.
        TCSAPIConnector.getInstance().loadSettings(app);
    }

    /** Idles the main looper until check gives a value other than null or false (10 s at most). */
    public static <T> T await(Callable<T> check) throws Exception {
        // The 10000 ms deadline is measured on the wall clock, from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Main-thread callbacks run only when the looper is idled, so this comes before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            // Boolean.FALSE counts as not ready, so a Boolean check waits for true, and any other
            // type waits for a non-null value.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The pause lets network and worker threads make progress between checks.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Returns matches in the order the server holds them, and an empty list when there are none;
     * an event with no eventType makes getString throw.
     */
    public static List<JSONObject> events(PlatformServer server, String eventType) throws Exception {
        JSONArray all = server.getEvents();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            if (eventType.equals(all.getJSONObject(i).getString("eventType"))) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }
}
