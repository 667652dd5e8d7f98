/*
 * Exercises ToolKit's networking and Wi-Fi helpers. Before each test a throwaway HTTP server
 * starts on the loopback interface, and it is stopped after the test. The server's single handler
 * picks its reply by path. That lets one test compare a blocking POST's result on success and
 * failure, and another watch the asynchronous post write a preference. The Wi-Fi checks are pure
 * calls that need no server.
 */
package com.braderel.coreplayer;

import static com.teltevan.pfapi.PlatformTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolKitTest {

    private HttpServer server;
    private String base;

    /** /echo answers 200 with {"data": <posted JSON>}, /plain 200 with {"ok": true}, /fail 500. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so base is built from the address read back
        // after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            String path = exchange.getRequestURI().getPath();
            byte[] reply = (path.equals("/echo") ? "{\"data\":\n" + body + "}" : "{\"ok\":true}").getBytes("UTF-8");
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postReturnsTheBodyOn200AndEmptyOtherwise() throws Exception {
        JSONObject json = new JSONObject().put("deviceid", "d1");
        // The server inserts a line break after "data":, but the expected string has none, so
        // POST's result drops line breaks; the 500 reply gives an empty string.
        assertEquals("{\"data\":{\"deviceid\":\"d1\"}}", ToolKit.POST(base + "/echo", json));
        assertEquals("", ToolKit.POST(base + "/fail", json));
    }

    @Test
    public void postJsonAsyncSetsDataSuccessOnlyForAReplyWithData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final SharedPreferences prefs = app.getSharedPreferences(ConfigApp.kSharedPref, 0);
        // results[0] is written from the asynchronous callback and polled by await; the array lets
        // the anonymous class write to it.
        final String[] results = new String[2];
        ToolKit.postJSONAsync(base + "/plain", new JSONObject(), new ToolKit.HttpAsyncTask.PostExecuteHandler() {
            @Override
            public void onPostExecute(String result) {
                new ToolKit.HttpAsyncTask.DefaultPostExecuteHandler(app).onPostExecute(result);
                results[0] = result;
            }
        });
        // Waiting until the handler has run matters: checking the preference earlier would pass
        // even if a reply without data did set it.
        await(() -> results[0] != null);
        assertNull(prefs.getString(ConfigApp.kDataSuccess, null));

        // The overload taking the Application uses the default handler, which stores "datasuccess"
        // under kDataSuccess once the echo reply carries a data field.
        ToolKit.postJSONAsync(base + "/echo", new JSONObject().put("a", 1), app);
        await(() -> prefs.getString(ConfigApp.kDataSuccess, null) != null);
        assertEquals("datasuccess", prefs.getString(ConfigApp.kDataSuccess, null));
    }

    @Test
    public void wifiRules() {
        // 2.4 GHz channels step by 5 MHz from 2412, so (2472-2412)/5+1 = 13; 2484 breaks that step
        // and maps to 14; at 5 GHz the channel is (f-5000)/5, for example (5745-5000)/5 = 149.
        assertEquals(1, ToolKit.ieee80211_frequency_to_channel(2412));
        assertEquals(13, ToolKit.ieee80211_frequency_to_channel(2472));
        assertEquals(14, ToolKit.ieee80211_frequency_to_channel(2484));
        assertEquals(36, ToolKit.ieee80211_frequency_to_channel(5180));
        assertEquals(149, ToolKit.ieee80211_frequency_to_channel(5745));

        assertFalse(ToolKit.isValidBSSID(null));
        assertFalse(ToolKit.isValidBSSID(""));
        assertFalse(ToolKit.isValidBSSID("00:00:00:00:00:00"));
        assertTrue(ToolKit.isValidBSSID("02:1a:11:f0:00:01"));
        // With null input the info object still comes back, with a zero RSSI.
        assertEquals(0, ToolKit.getVOGOWifiInfo(null).m_iWifiRssi);

        // Spaces, the hyphen and the exclamation mark are removed, and letters and digits keep
        // their case.
        assertEquals("MyWiFi5G", ToolKit.sanitizeString("My Wi-Fi 5G!"));
    }
}
