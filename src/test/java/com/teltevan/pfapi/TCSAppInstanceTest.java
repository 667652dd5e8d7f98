package com.teltevan.pfapi;

import static com.teltevan.pfapi.PlatformTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TCSAppInstanceTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void leaderboardRowsComeOrderedByPointsWithRanks() throws Exception {
        final AtomicReference<JSONArray> rows = new AtomicReference<JSONArray>();
        final boolean[] success = new boolean[1];
        TCSAppInstance.getInstance().getLeaderboard(3, new TCSDataArrayReturnedDelegate() {
            @Override
            public void done(boolean ok, JSONArray objectList) {
                success[0] = ok;
                rows.set(objectList);
            }
        });
        JSONArray result = await(rows::get);

        assertTrue(success[0]);
        assertEquals(3, result.length());
        assertEquals("ben@example.com", result.getJSONObject(0).getString("userName"));
        assertEquals("1", result.getJSONObject(0).getString("rank"));
        assertEquals("340", result.getJSONObject(0).getString("totalPoints"));
        // ana and chloe both have 120 points: they share rank 2
        assertEquals("2", result.getJSONObject(1).getString("rank"));
        assertEquals("2", result.getJSONObject(2).getString("rank"));
        assertEquals("120", result.getJSONObject(2).getString("totalPoints"));
    }

    @Test
    public void leaderboardFailureGivesFalseAndAnEmptyArray() throws Exception {
        PlatformTestSupport.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/missing");
        final AtomicReference<JSONArray> rows = new AtomicReference<JSONArray>();
        final boolean[] success = {true};
        TCSAppInstance.getInstance().getLeaderboard(25, new TCSDataArrayReturnedDelegate() {
            @Override
            public void done(boolean ok, JSONArray objectList) {
                success[0] = ok;
                rows.set(objectList);
            }
        });

        assertEquals(0, await(rows::get).length());
        assertFalse(success[0]);
    }

    @Test
    public void profileUpdateIsStoredOnTheServer() throws Exception {
        JSONObject profile = new JSONObject()
                .put("userName", "ana@example.com").put("firstName", "Anna").put("lastName", "Silva")
                .put("attributes", new JSONObject().put("gender", "Female").put("address", "1 Main St"));
        final AtomicReference<String> reply = new AtomicReference<String>();
        final boolean[] success = new boolean[1];
        TCSAppInstance.getInstance().updateUserProfile(profile, new TCSRequestSuccessDelegate() {
            @Override
            public void done(boolean ok, String text) {
                success[0] = ok;
                reply.set(text);
            }
        });
        await(reply::get);

        assertTrue(success[0]);
        JSONObject stored = server.getUser("ana@example.com");
        assertEquals("Anna", stored.getString("firstName"));
        assertEquals("1 Main St", stored.getJSONObject("attributes").getString("address"));
        assertEquals(120, stored.getInt("totalPoints"));
    }

    @Test
    public void imageUploadIsStoredUnderTheReturnedDefinition() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "profile.jpg");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        Files.write(image.toPath(), bytes);
        final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
        final AtomicReference<Error> error = new AtomicReference<Error>();
        TCSAppInstance.getInstance().setImageProfile(image.getPath(), new TCSDataReturnedDelegate() {
            @Override
            public void done(JSONObject reply, Error e) {
                error.set(e);
                result.set(reply);
            }
        });
        String definition = await(result::get).getString("definition");

        assertNull(error.get());
        assertTrue(definition.endsWith("/profile.jpg"));
        assertArrayEquals(bytes, server.getImage(definition));
    }
}
