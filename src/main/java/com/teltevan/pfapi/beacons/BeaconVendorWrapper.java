package com.teltevan.pfapi.beacons;

/**
 * A vendor's beacon SDK as TCSBeaconManager drives it: the delegate hears its sightings and
 * visits between start and stop.
 */
public interface BeaconVendorWrapper {
    void addDelegate(TCSBeaconWrapperDelegate delegate);
    void start();
    void stop();
}
