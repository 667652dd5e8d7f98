package com.teltevan.pfapi.beacons;

import static com.teltevan.pfapi.PlatformTestSupport.await;
import static com.teltevan.pfapi.PlatformTestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.teltevan.pfapi.PlatformTestSupport;
import com.teltevan.pfapi.TCSBeacon;
import com.teltevan.pfapi.TCSRequestSuccessDelegate;
import com.teltevan.pfapi.utilites.TCSTransmitter;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TCSBeaconManagerTest {

    private PlatformServer server;
    private TCSBeaconManager manager;

    @Before
    public void setUp() throws Exception {
        server = PlatformTestSupport.startServer();
        // A new manager per test, so definitions and lists never carry over.
        manager = new TCSBeaconManager();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins the success flag and reply into one string, "true Success" on success, and waits until
     * the delegate has been called.
     */
    private String sync() throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        manager.syncBeacons(new TCSRequestSuccessDelegate() {
            @Override
            public void done(boolean success, String reply) {
                result.set(success + " " + reply);
            }
        });
        return await(result::get);
    }

    /**
     * The identifier is always "id-" followed by the name, which the entry event reports in
     * value02.
     */
    private static TCSTransmitter sighting(String name, int rssi, long timeInMillis) {
        TCSTransmitter transmitter = new TCSTransmitter();
        transmitter.setName(name);
        transmitter.setIdentifier("id-" + name);
        transmitter.setRssi(rssi);
        transmitter.setTimeInMillis(timeInMillis);
        return transmitter;
    }

    @Test
    public void syncLoadsNewDefinitionsAndTheSameVersionKeepsThem() throws Exception {
        assertEquals("true Success", sync());
        // The server's data defines two beacons, STAND-A needing -70 to count as an entry, at
        // cache version "1".
        assertEquals(2, manager.beaconDefinitions.size());
        assertEquals(-70, manager.beaconDefinitions.get("STAND-A").getMinimalSignalEntry());
        assertEquals("1", manager.beaconCacheVersion);
        // ENTRANCE has dwell times 60 and 300: a 100 s visit reaches 60
        assertEquals(60, manager.beaconDwellDefinitions.get("ENTRANCE").testDwellTime(100));

        // the sync sends version "1" back: the server's definitions are not loaded again
        manager.beaconDefinitions.remove("STAND-A");
        // Removing STAND-A from both maps shows whether the next sync reloads the server's copy:
        // the sizes staying at 1 show it does not.
        manager.beaconDwellDefinitions.remove("STAND-A");
        assertEquals("true Success", sync());
        assertEquals(1, manager.beaconDefinitions.size());
        assertEquals(1, manager.beaconDwellDefinitions.size());
    }

    @Test
    public void syncFailuresReachTheDelegate() throws Exception {
        // Binding to a free loopback port and closing it leaves a port nothing listens on, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        PlatformTestSupport.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort());
        assertEquals("false Error_Connection_Failed", sync());

        // Reaches the server but asks for a path it does not serve, which gives "ERROR".
        PlatformTestSupport.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/missing");
        assertEquals("false ERROR", sync());

        // A throwaway server answering 200 with a 9-byte body that is not JSON, which gives
        // "Error_Unknown".
        HttpServer garbage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        garbage.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 9);
            exchange.getResponseBody().write("not json!".getBytes());
            exchange.close();
        });
        garbage.start();
        PlatformTestSupport.setBaseUrl("http://127.0.0.1:" + garbage.getAddress().getPort());
        try {
            assertEquals("false Error_Unknown", sync());
        } finally {
            // stop(0) closes the server without waiting, even if the assertion fails.
            garbage.stop(0);
        }

        // With no base URL stored the request cannot be made at all, which gives
        // "Error_Request_Failed".
        PlatformTestSupport.setBaseUrl(null);
        assertEquals("false Error_Request_Failed", sync());
        // None of the four failed syncs has loaded any definitions.
        assertTrue(manager.beaconDefinitions.isEmpty());
    }

    @Test
    public void inRangeSightingOfAKnownBeaconLogsItsEntry() throws Exception {
        // Loads STAND-A's -70 threshold; UNKNOWN is not defined.
        sync();
        long now = System.currentTimeMillis();
        // STAND-A needs -70: the first sighting only creates the record, a weak one is out of range
        manager.onSighting(sighting("STAND-A", -60, now));
        // -90 is weaker than -70, so this reading does not count.
        manager.onSighting(sighting("STAND-A", -90, now));
        // UNKNOWN has no definition, so even strong readings are dropped.
        manager.onSighting(sighting("UNKNOWN", -40, now));
        manager.onSighting(sighting("UNKNOWN", -40, now));
        // -65 is at least -70, so this logs the entry; the reading one second later logs no second
        // one.
        manager.onSighting(sighting("STAND-A", -65, now));
        manager.onSighting(sighting("STAND-A", -65, now + 1000));

        List<JSONObject> entries = await(() -> {
            List<JSONObject> found = events(server, "BEACON_PROXIMITY_ENTRY");
            return found.isEmpty() ? null : found;
        });
        // Exactly one entry across the six sightings.
        assertEquals(1, entries.size());
        assertEquals("STAND-A", entries.get(0).getString("value01"));
        assertEquals("id-STAND-A", entries.get(0).getString("value02"));
        // STAND-A is not a pop beacon
        assertEquals(0, manager.getBeaconCount());
    }

    @Test
    public void popListKeepsTwentyAndTheStrongestReplaceTheWeakest() throws Exception {
        // Removes the stored base URL; this test reads only the manager's list.
        PlatformTestSupport.setBaseUrl(null);
        // Defines B0 to B21, 22 beacons, each entering at -100 with DISPLAY behaviour.
        for (int i = 0; i <= 21; i++) {
            manager.beaconDefinitions.put("B" + i, new TCSBeacon(new JSONObject()
                    .put("deviceId", "B" + i).put("minimalSignalEntry", -100).put("beaconEntryBehaviour", "DISPLAY")));
        }
        long now = System.currentTimeMillis();
        // B0 to B19 are each sighted twice, the first reading creating the record, at -80 for B0
        // up to -61 for B19.
        for (int i = 0; i < 20; i++) {
            manager.onSighting(sighting("B" + i, -80 + i, now));
            manager.onSighting(sighting("B" + i, -80 + i, now));
        }
        assertEquals(20, manager.getBeaconCount());
        // Index 0 holds B0 here, as the check after B20 shows; the last check confirms this entry
        // is removed.
        TCSTransmitter weakest = manager.closestTransmitters.get(0);

        // B20 at -90 is weaker than all 20 held, so the list stays as it was.
        manager.onSighting(sighting("B20", -90, now));
        manager.onSighting(sighting("B20", -90, now));
        assertEquals("B0", manager.closestTransmitters.get(0).getName());

        // B21 at -50 is stronger than all held, so it takes a place, the count stays at 20 and the
        // weakest entry is gone.
        manager.onSighting(sighting("B21", -50, now));
        manager.onSighting(sighting("B21", -50, now));
        assertEquals(20, manager.getBeaconCount());
        assertEquals("B21", manager.closestTransmitters.get(0).getName());
        assertFalse(manager.closestTransmitters.contains(weakest));

        // Empties the list entirely.
        manager.clearBeacons();
        assertEquals(0, manager.getBeaconCount());
    }

    /** Yesterday at 15:30:00, local time. */
    private static long afternoon() {
        // Going back one day keeps the time in the past for any run, so the beacon is long
        // inactive when monitoring checks it.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The pattern has no zone and uses the default one, matching how eventTime is compared in the
     * assertions below.
     */
    private static String localTime(long timeInMillis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(timeInMillis));
    }

    @Test
    public void inactiveBeaconDepartsWithItsExitEvent() throws Exception {
        sync();
        // Last sighted yesterday, well past any inactivity limit.
        long lastSighted = afternoon();
        manager.onSighting(sighting("ENTRANCE", -50, lastSighted));
        manager.onSighting(sighting("ENTRANCE", -50, lastSighted));
        // ENTRANCE counts toward the beacon count, unlike STAND-A.
        assertEquals(1, manager.getBeaconCount());

        // Monitoring finds the stale beacon, logs its exit and removes it.
        manager.startMonitoring();

        List<JSONObject> exits = await(() -> {
            List<JSONObject> found = events(server, "BEACON_PROXIMITY_EXIT");
            return found.isEmpty() ? null : found;
        });
        assertEquals("ENTRANCE", exits.get(0).getString("value01"));
        // The exit is stamped with the last sighting time, not the time of the check.
        assertTrue(exits.get(0).getString("eventTime").startsWith(localTime(lastSighted)));
        assertEquals(0, manager.getBeaconCount());
        // The sightings also logged the single entry event.
        assertEquals(1, events(server, "BEACON_PROXIMITY_ENTRY").size());
    }

    @Test
    public void visitReachingADwellTimeLogsTheDwellEvent() throws Exception {
        sync();
        long exitDate = afternoon();
        // 30000 ms is 30 s, short of ENTRANCE's 60 s dwell time, so no event; 400500 ms is 400.5
        // s, which passes both 60 and 300, and only the highest, 300, is logged.
        manager.onVisitStarted("ENTRANCE", 30000, exitDate);
        manager.onVisitStarted("ENTRANCE", 400500, exitDate);

        List<JSONObject> dwells = await(() -> {
            List<JSONObject> found = events(server, "BEACON_PROXIMITY_DWELL");
            return found.isEmpty() ? null : found;
        });
        assertEquals(1, dwells.size());
        assertEquals("ENTRANCE", dwells.get(0).getString("value01"));
        assertEquals("300", dwells.get(0).getString("value02"));
        // The dwell event carries the visit's exit date as its time.
        assertTrue(dwells.get(0).getString("eventTime").startsWith(localTime(exitDate)));
    }
}
