/*
 * Robolectric tests of PlayerFactory.scan against a local stub configuration server: the scan
 * reports found when the server answers, and false after the timeout when none does. scan returns
 * at once and reports through the listener later. Each test therefore polls with await until
 * found[0] is set, then checks the result and that the latest wake lock is no longer held.
 */
package com.braderel.coreplayer;

import static com.teltevan.pfapi.PlatformTestSupport.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.configserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerFactoryTest {

    /**
     * Null until the listener runs; a one-element array lets the anonymous listener write to it.
     */
    private final Boolean[] found = new Boolean[1];
    private final PlayerFactory.ScanListener listener = new PlayerFactory.ScanListener() {
        @Override
        public void onScanComplete(boolean result) {
            found[0] = result;
        }
    };

    @Test
    public void scanFindsTheConfigurationServer() throws Exception {
        ConfigServer server = new ConfigServer(CoreTestSupport.configBytes(), "127.0.0.1",
                ConfigServer.DEFAULT_PORT, 100).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // true here means the scan started, not that anything was found.
            assertTrue(PlayerFactory.scan(app, listener, 5000, "127.0.0.1"));
            await(() -> found[0] != null);
            assertTrue(found[0]);
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        } finally {
            // Stops the server even when an assertion fails, so the port is freed for later tests.
            server.stop();
        }
    }

    @Test
    public void scanReportsFalseOnceTheTimeoutPassesWithoutAServer() throws Exception {
        long start = System.currentTimeMillis();
        assertTrue(PlayerFactory.scan(RuntimeEnvironment.getApplication(), listener, 300, "127.0.0.1"));
        await(() -> found[0] != null);
        assertFalse(found[0]);
        // false must not arrive before the 300 ms timeout has passed.
        assertTrue(System.currentTimeMillis() - start >= 300);
        // the temporary player is released with the locks it took
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
