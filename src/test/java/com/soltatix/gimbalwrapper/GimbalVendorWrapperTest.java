package com.soltatix.gimbalwrapper;

import static com.teltevan.pfapi.PlatformTestSupport.await;
import static com.teltevan.pfapi.PlatformTestSupport.events;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.gimbal.android.Beacon;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Place;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.teltevan.pfapi.PlatformTestSupport;
import com.teltevan.pfapi.beacons.TCSBeaconManager;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GimbalVendorWrapperTest {

    @Test
    public void sightingsAndVisitsReachBeaconManager() throws Exception {
        PlatformServer server = PlatformTestSupport.startServer();
        TCSBeaconManager manager = new TCSBeaconManager();
        // Without the wrapper, the Gimbal callbacks below would not reach the manager.
        manager.addBeaconVendorWrapper(GimbalVendorWrapper.getInstance());
        try {
            final AtomicBoolean synced = new AtomicBoolean();
            // await treats false as not done, so a failed sync makes the wait time out rather than
            // carry on.
            manager.syncBeacons((success, reply) -> synced.set(success));
            await(synced::get);
            // Started only after the sync, so the definitions are loaded when sightings arrive.
            manager.startMonitoring();

            long now = System.currentTimeMillis();
            Beacon entrance = new Beacon("id-1", "ENTRANCE", Beacon.BatteryLevel.HIGH, 21);
            // In TCSBeaconManagerTest the first sighting of a beacon only creates its record, so
            // the second, at -55, is the one that can log the entry.
            BeaconManager.sighted(new BeaconSighting(entrance, -60, now - 1000));
            BeaconManager.sighted(new BeaconSighting(entrance, -55, now));
            // events is queried again for the result so await returns the first entry event
            // itself.
            JSONObject entry = await(() -> events(server, "BEACON_PROXIMITY_ENTRY").isEmpty() ? null
                    : events(server, "BEACON_PROXIMITY_ENTRY").get(0));
            assertEquals("ENTRANCE", entry.getString("value01"));

            // The visit lasts 90000 ms, or 90 s; ENTRANCE's dwell times are 60 and 300 s, so it
            // reaches only 60, which value02 should carry.
            PlaceManager.getInstance().visited(new BeaconSighting(entrance, -55, now),
                    Collections.singletonList(new Visit(new Place("ENTRANCE"), now - 90000, 90000)));
            JSONObject dwell = await(() -> events(server, "BEACON_PROXIMITY_DWELL").isEmpty() ? null
                    : events(server, "BEACON_PROXIMITY_DWELL").get(0));
            assertEquals("60", dwell.getString("value02"));
        } finally {
            manager.stopMonitoring();
            server.stop();
        }
    }
}
