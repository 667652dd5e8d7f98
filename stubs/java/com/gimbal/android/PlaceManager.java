// Stand-in for the Gimbal SDK (com.gimbal.android): places and visits. The device is not here, so a run
// hands a sighting and its visits in through visited(), delivered to the listeners while monitoring.
package com.gimbal.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaceManager {

    private static final PlaceManager instance = new PlaceManager();
    private final List<PlaceEventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean monitoring;

    public static PlaceManager getInstance() {
        return instance;
    }

    public void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public void startMonitoring() {
        monitoring = true;
    }

    public void stopMonitoring() {
        monitoring = false;
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    /** What the device would report: a sighting at a place, with the visits it belongs to, newest first. */
    public void visited(BeaconSighting sighting, List<Visit> visits) {
        if (!monitoring) return;
        for (PlaceEventListener listener : listeners) {
            listener.onBeaconSighting(sighting, visits);
        }
    }
}
