// Stand-in for the Gimbal SDK (com.gimbal.android): the listener of beacon sightings.
package com.gimbal.android;

public abstract class BeaconEventListener {

    public void onBeaconSighting(BeaconSighting sighting) {
    }
}
