package com.teltevan.pfapi.beacons;

import com.teltevan.pfapi.utilites.TCSTransmitter;

/**
 * Hears TCSBeaconManager's beacon events.
 */
public interface TCSBeaconEventDelegate {
    void syncAdditionalBeacons();
    void onDidDepart(TCSTransmitter transmitter);

    /**
     * Returns the transmitter the manager goes on with, normally the one given.
     */
    TCSTransmitter onBeaconSighting(TCSTransmitter transmitter);
}
