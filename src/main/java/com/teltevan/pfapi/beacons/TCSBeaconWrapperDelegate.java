/*
 * Callbacks through which vendor wrappers report beacon sightings and visit dwell times.
 */
package com.teltevan.pfapi.beacons;

import com.teltevan.pfapi.utilites.TCSTransmitter;

public interface TCSBeaconWrapperDelegate {
    String getName();
    void onSighting(TCSTransmitter tr);
    void onVisitStarted(String beaconDeviceId, long dwellMs, long exitDate);
}
