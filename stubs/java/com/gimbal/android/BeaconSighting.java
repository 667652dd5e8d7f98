// Stand-in for the Gimbal SDK (com.gimbal.android): one sighting of a beacon, its signal and time.
package com.gimbal.android;

public class BeaconSighting {

    private final Beacon beacon;
    private final Integer rssi;
    private final long timeInMillis;

    public BeaconSighting(Beacon beacon, Integer rssi, long timeInMillis) {
        this.beacon = beacon;
        this.rssi = rssi;
        this.timeInMillis = timeInMillis;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public Integer getRSSI() {
        return rssi;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }
}
