// Stand-in for the Gimbal SDK (com.gimbal.android): the listener of sightings at places, with the visits they belong to.
package com.gimbal.android;

import java.util.List;

public abstract class PlaceEventListener {

    public void onBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
    }
}
