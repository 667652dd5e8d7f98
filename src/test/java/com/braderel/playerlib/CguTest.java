/*
 * Covers the terms screen that comes before the player. While no email is saved, the player
 * redirects there. The screen refuses bad addresses. An accepted address is saved and posted to a
 * registration URL read from shared preferences, and the player is reopened with the original
 * extras. acceptWith drives the screen through setup, typing and a click, and results are read
 * from shared preferences and from the shadows' started activities.
 */
package com.braderel.playerlib;

import static com.braderel.playerlib.PlayerTestSupport.app;
import static com.teltevan.pfapi.PlatformTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CguTest {

    /**
     * Holds the keys these tests set and check: email, userRegisterUrl, deviceid and datasuccess.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("VogoTSharedPref", Context.MODE_PRIVATE);
    }

    private static Intent givenIntent() {
        // The title and colour extras let the tests check that both travel from the player to the
        // terms screen and back.
        return new Intent().putExtra(Params.PLAYER_TITLE, "Match").putExtra(Params.PRIMARY_COLOR, 42);
    }

    private static CGUActivity acceptWith(String email) {
        // setup() runs create, start and resume, so the views exist and take the click.
        CGUActivity cgu = Robolectric.buildActivity(CGUActivity.class,
                givenIntent().setClass(app(), CGUActivity.class)).setup().get();
        ((EditText) cgu.findViewById(R.id.cguEmail)).setText(email);
        cgu.findViewById(R.id.cguAccept).performClick();
        return cgu;
    }

    @Test
    public void withoutSavedEmailThePlayerOpensTheTermsFirst() {
        MainPlayer player = Robolectric.buildActivity(MainPlayer.class,
                givenIntent().setClass(app(), MainPlayer.class)).create().get();

        // Only create() runs; with no email saved, the player already starts the terms screen and
        // finishes in that step, without starting a service.
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(CGUActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Match", next.getStringExtra(Params.PLAYER_TITLE));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertTrue(player.isFinishing());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void anEmptyOrMalformedEmailIsRefused() {
        // An empty string and an address without @ both fail; each pass builds a fresh screen, and
        // the preference check shows that neither attempt saved anything.
        for (String email : new String[] { "", "fan.example.org" }) {
            CGUActivity cgu = acceptWith(email);
            assertEquals(app().getString(R.string.cgu_invalid_email), ShadowToast.getTextOfLatestToast());
            assertFalse(cgu.isFinishing());
            assertNull(shadowOf(cgu).getNextStartedActivity());
            assertFalse(prefs().contains("email"));
        }
    }

    @Test
    public void anAcceptedEmailIsSavedRegisteredAndThePlayerReopens() throws Exception {
        final String[] received = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the request body byte by byte to end of stream; received[0] is set before
                // the reply is sent, so it is filled once the client has the answer.
                for (int b; (b = in.read()) != -1; ) body.write(b);
                received[0] = body.toString("UTF-8");
                // The reply carries a data field, which is what makes the client write
                // datasuccess.
                byte[] answer = "{\"data\":\"ok\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        try {
            // commit() writes synchronously, so the URL is stored before the accept click triggers
            // registration.
            prefs().edit().putString("userRegisterUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/user").commit();

            CGUActivity cgu = acceptWith("fan@example.org");

            assertEquals("fan@example.org", prefs().getString("email", null));
            Intent next = shadowOf(cgu).getNextStartedActivity();
            assertEquals(MainPlayer.class.getName(), next.getComponent().getClassName());
            assertEquals("Match", next.getStringExtra(Params.PLAYER_TITLE));
            assertEquals(42, next.getIntExtra(Params.PRIMARY_COLOR, 0));
            assertTrue(cgu.isFinishing());

            // Registration runs off the main thread; datasuccess appearing signals that the reply
            // was handled and received[0] is filled.
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return prefs().contains("datasuccess");
                }
            });
            JSONObject registration = new JSONObject(received[0]);
            assertEquals("fan@example.org", registration.getString("email"));
            // The device id sent matches the one stored in preferences.
            assertEquals(prefs().getString("deviceid", null), registration.getString("deviceid"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
