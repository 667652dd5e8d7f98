/*
 * Single callback that takes the selected grid item as an untyped Object.
 */
package com.soltatix.soltatix.beacons;

public interface BeaconActivityCallbacks {
    void onBeaconGridItemSelected(Object beacon);
}
