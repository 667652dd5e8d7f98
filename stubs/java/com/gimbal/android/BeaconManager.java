// Stand-in for the Gimbal SDK (com.gimbal.android): beacon sightings. The device is not here, so a run
// hands the sightings in through sighted(), and each manager that is listening passes them to its listeners.
package com.gimbal.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {

    private static final List<BeaconManager> listening = new CopyOnWriteArrayList<>();
    private final List<BeaconEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(BeaconEventListener listener) {
        listeners.add(listener);
    }

    public void startListening() {
        if (!listening.contains(this)) listening.add(this);
    }

    public void stopListening() {
        listening.remove(this);
    }

    /** What the device would report: a sighting, delivered to the listeners of every listening manager. */
    public static void sighted(BeaconSighting sighting) {
        for (BeaconManager manager : listening) {
            for (BeaconEventListener listener : manager.listeners) {
                listener.onBeaconSighting(sighting);
            }
        }
    }
}
