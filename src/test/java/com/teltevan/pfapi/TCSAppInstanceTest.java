package com.teltevan.pfapi;

import static com.teltevan.pfapi.PlatformTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
    public void leaderboardFailureGivesFalseAndAnEmptyArray() throws Exception {
        // The /missing prefix puts every request under a path the server does not answer.
        PlatformTestSupport.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/missing");
        final AtomicReference<JSONArray> rows = new AtomicReference<JSONArray>();
        // A one-element array lets the anonymous delegate write the flag; it starts true so that
        // assertFalse proves the delegate set it.
        final boolean[] success = {true};
        // Asks for 25 rows.
        TCSAppInstance.getInstance().getLeaderboard(25, new TCSDataArrayReturnedDelegate() {
            @Override
            public void done(boolean ok, JSONArray objectList) {
                success[0] = ok;
                rows.set(objectList);
            }
        });

        // await waits until the delegate has stored an array, which must be empty, not null.
        assertEquals(0, await(rows::get).length());
        assertFalse(success[0]);
    }
}
