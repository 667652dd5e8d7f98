/*
 * Adapts the Gimbal SDK's place and beacon callbacks to the platform's TCSBeaconWrapperDelegate
 * listeners, which are kept in a list shared by both callbacks. Building the wrapper registers one
 * place listener with the PlaceManager singleton and one beacon listener with its own
 * BeaconManager, and start and stop switch both on or off together. Each place sighting sends the
 * first visit's place name and times to every delegate. Each beacon sighting is copied into a new
 * TCSTransmitter that every delegate receives. In this program the API key is set through
 * registerApp before getInstance first builds the wrapper.
 */
package com.soltatix.gimbalwrapper;

import android.app.Application;

import com.gimbal.android.BeaconEventListener;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Gimbal;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.teltevan.pfapi.beacons.BeaconVendorWrapper;
import com.teltevan.pfapi.beacons.TCSBeaconWrapperDelegate;
import com.teltevan.pfapi.utilites.TCSTransmitter;

import java.util.ArrayList;
import java.util.List;

public class GimbalVendorWrapper implements BeaconVendorWrapper {

    /**
     * Built on the first getInstance call and then reused, so later calls return the same
     * listeners and delegate list.
     */
    private static GimbalVendorWrapper instance;
    private List<TCSBeaconWrapperDelegate> wrapperDelegates;
    private BeaconManager beaconManager;

    /**
     * The listener fields are assigned before this body runs, because Java runs field initializers
     * first, so neither add call receives null.
     */
    public GimbalVendorWrapper() {
        wrapperDelegates = new ArrayList<>();

        PlaceManager.getInstance().addListener(placeEventListener);

        beaconManager = new BeaconManager();
        beaconManager.addListener(beaconEventListener);
    }

    public static GimbalVendorWrapper getInstance() {
        if (instance == null) instance = new GimbalVendorWrapper();
        return instance;
    }

    public static void registerApp(Application application, String appId) {
        Gimbal.setApiKey(application, appId);
    }

    public void start() {
        PlaceManager.getInstance().startMonitoring();
        beaconManager.startListening();
    }

    public void stop() {
        PlaceManager.getInstance().stopMonitoring();
        beaconManager.stopListening();

    }

    public String getName() {
        return "GimbalVendor";
    }

    public void addDelegate(TCSBeaconWrapperDelegate delegate) {
        // Uses equals to skip a delegate that is already registered, so each delegate is notified
        // once per sighting.
        if (!wrapperDelegates.contains(delegate)) {
            wrapperDelegates.add(delegate);
        }
    }

    public void removeDelegate(TCSBeaconWrapperDelegate delegate) {
        wrapperDelegates.remove(delegate);
    }

    private PlaceEventListener placeEventListener = new PlaceEventListener() {
        @Override
        public void onBeaconSighting(BeaconSighting beaconSighting, List<Visit> list) {
            // Takes the first element as the visit to report, so an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            Visit mostRecentVisit = list.get(0);

            for (TCSBeaconWrapperDelegate delegate : wrapperDelegates) {
                delegate.onVisitStarted(mostRecentVisit.getPlace().getName(), mostRecentVisit.getDwellTimeInMillis(), mostRecentVisit.getArrivalTimeInMillis());
            }
        }
    };

    private BeaconEventListener beaconEventListener = new BeaconEventListener() {
        @Override
        public void onBeaconSighting(BeaconSighting beaconSighting) {
            // One transmitter per sighting is shared by all delegates, so a change made by one
            // delegate is seen by those after it.
            TCSTransmitter transmitter = new TCSTransmitter();
            transmitter.setIdentifier(beaconSighting.getBeacon().getIdentifier());
            transmitter.setName(beaconSighting.getBeacon().getName());
            transmitter.setRssi(beaconSighting.getRSSI());
            // Stores the enum constant's position, so reordering the battery level constants
            // changes the numbers delegates receive.
            transmitter.setBattery(beaconSighting.getBeacon().getBatteryLevel().ordinal());
            transmitter.setTemperature(beaconSighting.getBeacon().getTemperature());
            transmitter.setTimeInMillis(beaconSighting.getTimeInMillis());

            for (TCSBeaconWrapperDelegate delegate : wrapperDelegates) {
                delegate.onSighting(transmitter);
            }
        }
    };
}
