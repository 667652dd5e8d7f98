/*
 * Tracks beacon sightings reported by vendor wrappers and matches them against beacon definitions
 * fetched from the server. It logs proximity entry, exit and dwell events through TCSEventManager.
 * Wrappers registered with addBeaconVendorWrapper call onSighting and onVisitStarted. onSighting
 * keeps one record per beacon name in transmitters and feeds DISPLAY beacons into the bounded
 * closestTransmitters list. startMonitoring starts the wrappers and a background loop that calls
 * didDepart for records not seen recently; didDepart logs the exit and drops the record.
 * syncBeacons must load definitions first, because onSighting ignores every sighting while
 * beaconDefinitions is empty.
 */
package com.teltevan.pfapi.beacons;

import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import com.teltevan.pfapi.TCSAPIConnector;
import com.teltevan.pfapi.TCSAppInstance;
import com.teltevan.pfapi.TCSBeacon;
import com.teltevan.pfapi.TCSEvent;
import com.teltevan.pfapi.TCSEventManager;
import com.teltevan.pfapi.TCSRequestArgs;
import com.teltevan.pfapi.TCSRequestSuccessDelegate;
import com.teltevan.pfapi.TCSURLConnection;
import com.teltevan.pfapi.TCSURLConnectionDelegate;
import com.teltevan.pfapi.utilites.TCSTimeUtilities;
import com.teltevan.pfapi.utilites.TCSTransmitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCSBeaconManager implements TCSBeaconWrapperDelegate{


    private static final String TAG = "TCSFYXManager";
    /**
     * Entry behaviour that sends a transmitter through notifyBeaconPopStatusChanged, in both
     * onSighting and didDepart.
     */
    public static final String BEACONENTRYBEHAVIOUR_BEACONPOP = "DISPLAY";
    private static final String JKEY_BEACONS = "beacons";
    private static final String JKEY_BEACON_DWELLS = "dwellDefinitions";

    private static TCSBeaconManager beaconManager;

    /**
     * onSighting logs BEACON_PROXIMITY_ENTRY only when a known, in-range beacon's lastSighted is
     * older than this: 21,600,000 ms.
     */
    protected float mBackgroundResightingInterval = 6 * 60 * 60 * 1000; //6 hour
    /**
     * The inactivity loop treats a record whose lastSighted is more than 10,000 ms old as
     * departed. The loop checks every 5 s, so a departure is caught roughly 10 to 15 s after the
     * last in-range sighting.
     */
    protected float inactiveInterval = 10000L;
    /**
     * Empty until the first OUT_OF_SYNC reply stores the server's cacheVersion. Each syncBeacons
     * call sends it back.
     */
    protected String beaconCacheVersion = "";

    private TCSBeaconEventDelegate beaconEventDelegate;

    // Concurrent: a sync reply replaces them while the inactivity task reads them in didDepart.
    protected Map<String,TCSBeacon> beaconDefinitions = new ConcurrentHashMap<String,TCSBeacon>();
    protected Map<String,TCSBeaconDwellDefinition> beaconDwellDefinitions = new ConcurrentHashMap<String,TCSBeaconDwellDefinition>();

    /**
     * One live record per beacon name. onSighting adds records; didDepart and clearTransmitters
     * remove them. Writers also lock on the map itself, so the inactivity scan and these updates
     * exclude each other.
     */
    private final ConcurrentHashMap<String,TCSTransmitter> transmitters = new ConcurrentHashMap<String,TCSTransmitter>();
    /**
     * A plain list kept to at most mMaxBeaconPops entries. Every change happens inside
     * synchronized blocks on the list itself.
     */
    protected ArrayList<TCSTransmitter> closestTransmitters = new ArrayList<TCSTransmitter>();
    protected final int mMaxBeaconPops = 20;

    protected BeaconPopDelegate beaconPopDelegate = null;
    protected BeaconPopCountDelegate beaconPopCountDelegate = null;


    /**
     * beaconPopsUpdate receives the live list while its lock is held, not a copy.
     */
    public interface BeaconPopDelegate {
        void beaconPopsUpdate(ArrayList<TCSTransmitter> closestTransmitters);
        void clearBeaconPops();
    }

    public interface BeaconPopCountDelegate {
        void beaconPopCountUpdated();
    }


    /**
     * Each wrapper gets this manager as its delegate when it is added.
     */
    private List<BeaconVendorWrapper> wrappers = new ArrayList<BeaconVendorWrapper>();


    public void setBeaconEventDelegate(TCSBeaconEventDelegate del){
        beaconEventDelegate = del;
    }


    /**
     * Created on the first call and reused afterwards. The public constructor still allows
     * separate instances that do not share this state.
     */
    public static TCSBeaconManager getInstance() {
        if (beaconManager == null) {
            beaconManager = new TCSBeaconManager();
        }

        return beaconManager;
    }


    public TCSBeaconManager(){
    }


    /**
     * Only wrappers added before startMonitoring are started by it, because startMonitoring walks
     * the list as it stands.
     */
    public void addBeaconVendorWrapper(BeaconVendorWrapper v){
        v.addDelegate(this);
        wrappers.add(v);
    }

    public void startMonitoring(){
        for(BeaconVendorWrapper w : wrappers){
            w.start();
        }

        // Each call starts another inactivity loop. The loop has no exit, so it runs until the
        // process ends.
        new InactiveTransmittersAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stops only the wrappers. A running inactivity loop keeps departing stale records.
     */
    public void stopMonitoring(){
        for(BeaconVendorWrapper w : wrappers){
            w.stop();
        }

    }

    /**
     * With no definitions, onSighting ignores all sightings until the next OUT_OF_SYNC sync. Dwell
     * definitions and beaconCacheVersion are kept.
     */
    public void clearBeacons(){
        beaconDefinitions.clear();
        clearTransmitters();
    }

    public void setBeaconPopDelegate(BeaconPopDelegate del){
        beaconPopDelegate = del;
    }

    public void setBeaconPopCountDelegate(BeaconPopCountDelegate del){
        beaconPopCountDelegate = del;
    }

    /**
     * Reads the size without taking the list's lock.
     */
    public int getBeaconCount(){
        return closestTransmitters.size();
    }

    /**
     * Both collections are emptied before the delegate is told to clear its display.
     */
    public void clearTransmitters(){
        synchronized (transmitters){
            transmitters.clear();
        }
        synchronized (closestTransmitters) {
            closestTransmitters.clear();
        }
        if(beaconPopDelegate != null) {
            beaconPopDelegate.clearBeaconPops();
        }
    }


    private void addTransmitter(TCSTransmitter transmitter){
        synchronized (transmitters) {
            transmitters.put(transmitter.getName(),transmitter);
        }
    }

    /**
     * Scans all definitions and returns the first whose device id equals identifier, or null if
     * none matches.
     */
    public TCSBeacon getBeaconDefinitionByIdentifier(String identifier){
        if(beaconDefinitions != null){
            for (TCSBeacon beacon: beaconDefinitions.values()) {
                if(beacon.getDeviceId().equals(identifier)){
                    return beacon;
                }
            }
        }

        return null;
    }

    /**
     * Acts only when cacheStatus is "OUT_OF_SYNC"; any other status keeps the current definitions
     * and cacheVersion. A JSONException stops processing where it occurs and reaches the caller;
     * whatever was replaced before that point stays replaced, and cacheVersion is kept.
     */
    private void newBeaconDefinitions(JSONObject jobj) throws JSONException {

        Log.d(TAG,"Received Beacons");

        String cacheStatus;

        try {
            cacheStatus = jobj.getString("cacheStatus");

            if(cacheStatus.equals("OUT_OF_SYNC")){

                // Reading the array before clearing means a reply with no beacons key throws and
                // leaves the old definitions intact.
                JSONArray jarr = jobj.getJSONArray(JKEY_BEACONS);
                if(beaconDefinitions == null){
                    beaconDefinitions = new HashMap<String,TCSBeacon>();
                }
                else{
                    beaconDefinitions.clear();
                }

                // Each entry is keyed by its device id, so a later entry with the same id
                // overwrites an earlier one.
                for(int i = 0; i < jarr.length(); i++) {
                    TCSBeacon bd = new TCSBeacon(jarr.getJSONObject(i));
                    beaconDefinitions.put(bd.getDeviceId(),bd);
                }

                // This read happens after the beacon definitions were replaced. A missing
                // dwellDefinitions key therefore throws with the new beacons kept and cacheVersion
                // unchanged.
                jarr = jobj.getJSONArray(JKEY_BEACON_DWELLS);

                // Stored before the dwell array is processed, so a failure in a dwell entry still
                // keeps the new version.
                beaconCacheVersion = jobj.getString("cacheVersion");

                // An empty dwell array leaves the existing dwell definitions untouched.
                if(jarr.length() != 0){
                    //set all dwells to invalid
                    Iterator it = beaconDwellDefinitions.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry)it.next();
                        ((TCSBeaconDwellDefinition)pair.getValue()).invalidate();
                    }

                    if(beaconDwellDefinitions == null){
                        beaconDwellDefinitions = new HashMap<String,TCSBeaconDwellDefinition>();
                    }
                    else{
                        beaconDwellDefinitions.clear();
                    }

                    //add each dwell definition
                    for(int i = 0; i < jarr.length(); i++) {
                        String beaconDeviceId = jarr.getJSONObject(i).getString("beaconDeviceId");
                        int dwellTime = jarr.getJSONObject(i).getInt("dwellTime");

                        if(dwellTime >= 0) {

                            TCSBeaconDwellDefinition dwellDef = beaconDwellDefinitions.get(beaconDeviceId);

                            if (dwellDef == null) {
                                dwellDef = new TCSBeaconDwellDefinition(beaconDeviceId);
                                beaconDwellDefinitions.put(beaconDeviceId, dwellDef);
                            } else {
                                dwellDef.setInvalid(false);
                            }

                            dwellDef.addDwellTime(dwellTime);
                        }
                    }


                    //now remove each invalid dwell definition and clean all remaining
                    it = beaconDwellDefinitions.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry)it.next();
                        if(((TCSBeaconDwellDefinition)pair.getValue()).isInvalid()){
                            beaconDwellDefinitions.remove(pair.getKey().toString());
                        }
                        else{
                            ((TCSBeaconDwellDefinition)pair.getValue()).clean();
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Rethrown unchanged, so syncBeacons's callback reports Error_Unknown.
            throw e;
        }
    }

    /**
     * The cacheVersion goes in both the payload and the query string. The delegate hears
     * "Error_Connection_Failed", "ERROR" for a non-200 code, "Error_Unknown" for an unparsable
     * reply or one that lacks a field newBeaconDefinitions reads, or "Success".
     */
    public void syncBeacons(final TCSRequestSuccessDelegate delegate){

        TCSRequestArgs requestArgs = new TCSRequestArgs();
        requestArgs.requestType = "GetBeacons";
        JSONObject values = new JSONObject();
        // If the put fails the error is swallowed: the payload lacks cacheVersion, but the query
        // string below still carries it.
        try{

            values.put("cacheVersion",beaconCacheVersion);

        }
        catch(JSONException e){

        }
        requestArgs.payload = values;
        requestArgs.additionalPath = "?cacheVersion=" + beaconCacheVersion;


        // The callback turns the request outcome into one result for the delegate.
        requestArgs.callback = new TCSURLConnectionDelegate() {
            @Override
            public void done(TCSURLConnection connection, int responseCode, String reply, Exception error) {

                // With no error and a code other than 200, these defaults report false and
                // "ERROR".
                boolean result = false;
                String resultDesc = "ERROR";

                if(error != null){
                    resultDesc = "Error_Connection_Failed";
                }
                else {
                    if (responseCode == 200) {

                        JSONObject jobj = null;
                        // Preset so that a parse or field failure leaves "Error_Unknown".
                        resultDesc = "Error_Unknown";
                        try {
                            jobj = new JSONObject(reply);

                            // A reply whose status is not OUT_OF_SYNC still counts as Success,
                            // with the definitions unchanged.
                            newBeaconDefinitions(jobj);

                            result = true;
                            resultDesc = "Success";

                        } catch (JSONException e){

                        }
                    }
                }
                if(delegate != null){
                    delegate.done(result, resultDesc);
                }
            }

        };

        // If requestWithArgs throws, the delegate is told "Error_Request_Failed" here.
        try {
            TCSAPIConnector.getInstance().requestWithArgs(requestArgs);
        }
        catch(Exception e){
            if(delegate != null){
                delegate.done(false, "Error_Request_Failed");
            }
        }

        // Called once requestWithArgs returns or throws, whatever outcome the delegate hears.
        if(beaconEventDelegate != null){
            beaconEventDelegate.syncAdditionalBeacons();
        }

    }


    /**
     * Keeps the strongest DISPLAY transmitters, up to mMaxBeaconPops. A member leaves only once it
     * is marked departed. A non-member is appended while the list has room. When the list is full,
     * the weakest member is replaced only if the newcomer beats at least one member. Example: with
     * a weakest member at -90, a newcomer at -70 takes its slot, while one at -95 changes nothing.
     */
    private void notifyBeaconPopStatusChanged(TCSTransmitter transmitter){

        synchronized (closestTransmitters) {

            if(closestTransmitters.contains(transmitter)) {
                if(transmitter.isDepart()){
                    closestTransmitters.remove(transmitter);
                }
            }
            else{

                if(closestTransmitters.size() < mMaxBeaconPops) {
                    closestTransmitters.add(transmitter);
                }
                else {

                    TCSTransmitter min = null;

                    boolean replaceNeeded = false;

                    for(int i = 0; i < closestTransmitters.size(); i++) {
                        TCSTransmitter temp = closestTransmitters.get(i);
                        if(min == null) {
                            min = temp;
                        }
                        else if(temp.getRssi() < min.getRssi()) {
                            min = temp;
                        }

                        replaceNeeded |= (transmitter.getRssi() > temp.getRssi());
                    }

                    if(replaceNeeded) {
                        closestTransmitters.set(closestTransmitters.indexOf(min), transmitter);
                    }
                }
            }

            // The delegate hears about changes only while the app is awake, and is called with the
            // lock still held.
            if(TCSAppInstance.getInstance().isApplicationIsAwake()) {
                if (beaconPopDelegate != null && closestTransmitters != null) {
                    beaconPopDelegate.beaconPopsUpdate(closestTransmitters);
                }
            }
        }
    }

    private void removeTransmitter(TCSTransmitter transmitter){
        synchronized (transmitters) {
            transmitters.remove(transmitter.getName());
        }
    }


    /**
     * Usually reached from the inactivity loop, which holds the transmitters lock. In order: the
     * event delegate runs, the dwell timer resets, an exit event is logged for known beacons only,
     * and the record is marked departed. The pop list is then updated, and finally the record is
     * removed.
     */
    public void didDepart(TCSTransmitter transmitter){

        if(beaconEventDelegate != null) {
            beaconEventDelegate.onDidDepart(transmitter);
        }

        //clear dwell timer on this beacon
        TCSBeaconDwellDefinition dwellDef = beaconDwellDefinitions.get(transmitter.getName());
        if(dwellDef != null){
            dwellDef.reset();
        }

        if(beaconDefinitions != null) {

            TCSBeacon knownBeacon = beaconDefinitions.get(transmitter.getName());
            if (knownBeacon != null) {
                TCSEvent aEvent = new TCSEvent();
                aEvent.setEventType("BEACON_PROXIMITY_EXIT");
                JSONObject values = new JSONObject();
                // Exit time is the last in-range sighting, formatted in the device's local time
                // zone. Entry events use the TCSTimeUtilities UTC helper instead.
                String iso8601String = String.valueOf(DateFormat.format("yyyy-MM-dd'T'HH:mm:ssz", transmitter.getLastSighted()));
                try{
                    values.put("value01",transmitter.getName());
                    values.put("value02",transmitter.getIdentifier());
                    values.put("eventTime",iso8601String);
                    aEvent.values = values;
                    TCSEventManager.getInstance().logEvent(aEvent);
                }
                catch(JSONException e){
                    Log.d(TAG,e.getMessage());
                }
            }


            if(transmitter != null){

                // The departed flag must be set before notifyBeaconPopStatusChanged, which removes
                // a list member only when it is marked departed.
                transmitter.setDepart(true);


                if(transmitter.getBeaconEntryBehaviour().equals(BEACONENTRYBEHAVIOUR_BEACONPOP)) {
                    notifyBeaconPopStatusChanged(transmitter);
                }

                removeTransmitter(transmitter);
            }

            // The count delegate is told only when the list has become empty. onSighting tells it
            // on every in-range sighting.
            if(getBeaconCount() == 0){
                if(beaconPopCountDelegate != null){
                    beaconPopCountDelegate.beaconPopCountUpdated();
                }
            }
        }
    }

    /**
     * Loops forever. Each pass walks transmitters under its lock and departs any record more than
     * inactiveInterval past its lastSighted: a record last seen 12 s ago exceeds 10,000 ms and is
     * departed. didDepart removes entries during this keySet walk, which the ConcurrentHashMap
     * allows.
     */
    private class InactiveTransmittersAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            while(true) {
                synchronized (transmitters) {
                    for (String tms : transmitters.keySet()) {
                        TCSTransmitter transmitter = transmitters.get(tms);
                        Date timeNow = new Date();

                        boolean moreThanInactiveInterval = (timeNow.getTime() - transmitter.getLastSighted().getTime() > inactiveInterval);

                        if (moreThanInactiveInterval) {
                            didDepart(transmitter);
                        }
                    }
                }
                try {
                    // Pause between scans. An interrupt is printed and the loop continues.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public String getName(){
        return "TCSBeaconManager";
    }


    @Override
    public void onVisitStarted(String beaconDeviceId, long dwellMs, long exitDate){

        //clear dwell timer on this beacon
        TCSBeaconDwellDefinition dwellDef = beaconDwellDefinitions.get(beaconDeviceId);
        if(dwellDef != null){
            dwellDef.reset();
            int dwellApplied = dwellDef.testDwellTime((int)dwellMs/1000);
            if(dwellApplied > 0){
                TCSEvent aEvent = new TCSEvent();
                aEvent.setEventType("BEACON_PROXIMITY_DWELL");
                JSONObject values = new JSONObject();
                String iso8601String = String.valueOf(DateFormat.format("yyyy-MM-dd'T'HH:mm:ssz", exitDate));
                try{
                    values.put("value01",beaconDeviceId);
                    values.put("value02",Integer.toString(dwellApplied));
                    values.put("eventTime",iso8601String);
                    aEvent.values = values;
                    TCSEventManager.getInstance().logEvent(aEvent);
                }
                catch(JSONException e){
                    Log.d(TAG,e.getMessage());
                }
            }
        }
    }


    @Override
    public void onSighting(TCSTransmitter transmitter) {

        if(beaconDefinitions.size() > 0) {
            //is transmitter in beacon definitions
            TCSBeacon knownBeacon = beaconDefinitions.get(transmitter.getName());

            TCSTransmitter existingTransmitter = transmitters.get(transmitter.getName());
            boolean isInRange = false;

            if(knownBeacon != null){

                if(existingTransmitter != null){
                    int beaconSignal = transmitter.getRssi();
                    int beaconMinimalSignalEntry = knownBeacon.getMinimalSignalEntry();

                    if(beaconSignal < beaconMinimalSignalEntry){
                        isInRange = false;
                        Log.d("beacon range","beacon is out of range");

                    }
                    else{
                        isInRange = true;
                        Log.d("beacon range","beacon is in range");
                    }
                }

            }

            // The new record holds only identifier and name, keyed by name to match the lookup
            // above.
            if(existingTransmitter == null){
                existingTransmitter = new TCSTransmitter();
                existingTransmitter.setIdentifier(transmitter.getIdentifier());
                existingTransmitter.setName(transmitter.getName());
                addTransmitter(existingTransmitter);
            }

            // Display fields are copied only on an in-range sighting of a known beacon.
            if(knownBeacon != null && isInRange){
                existingTransmitter.setBeaconEntryBehaviour(knownBeacon.getBeaconEntryBehaviour());
                existingTransmitter.setIconUrl(knownBeacon.getIconUrl());
                existingTransmitter.setDisplayName(knownBeacon.getDisplayName());
                existingTransmitter.setDisplayDescription(knownBeacon.getDisplayDescription());
            }

            // The previous RSSI is saved before being overwritten, so the record holds both the
            // last and the current reading.
            existingTransmitter.setPreviousRSSI(existingTransmitter.getRssi());

            existingTransmitter.setRssi(transmitter.getRssi());
            existingTransmitter.setBattery(transmitter.getBattery());
            existingTransmitter.setTemperature(transmitter.getTemperature());
            existingTransmitter.setTimeInMillis(transmitter.getTimeInMillis());

            if(beaconEventDelegate != null){

                // From here the method works on whatever object the delegate returns. The
                // transmitters map keeps the record stored earlier.
                existingTransmitter = beaconEventDelegate.onBeaconSighting(existingTransmitter);
            }

            //handle logging events and beacon entry display of a defined beacon
            if(knownBeacon != null && isInRange){
                Date timeNow = new Date();
                //background sighting interval has elapsed, log sighting event
                if((timeNow.getTime() - existingTransmitter.getLastSighted().getTime()) > mBackgroundResightingInterval){

                    TCSEvent aEvent = new TCSEvent();
                    aEvent.setEventType("BEACON_PROXIMITY_ENTRY");
                    JSONObject values = new JSONObject();
                    // Event time comes from the sighting's own timestamp, not the current clock.
                    String iso8601String = TCSTimeUtilities.GetUTCdatetimeAsString(new Date(transmitter.getTimeInMillis()));


                    try{
                        values.put("value01",existingTransmitter.getName());
                        values.put("value02",existingTransmitter.getIdentifier());
                        values.put("eventTime", iso8601String);
                        aEvent.values = values;
                        TCSEventManager.getInstance().logEvent(aEvent);
                    }
                    catch(JSONException e){
                        Log.d(TAG,e.getMessage());
                    }
                }

                // This is the time the inactivity loop compares against now to decide a departure.
                existingTransmitter.setLastSighted( new Date(transmitter.getTimeInMillis()));

                if (existingTransmitter.getBeaconEntryBehaviour().equals(BEACONENTRYBEHAVIOUR_BEACONPOP)) {
                    notifyBeaconPopStatusChanged(existingTransmitter);
                }

                // Told on every in-range sighting of a known beacon, whether or not the pop list
                // changed.
                if(beaconPopCountDelegate != null){
                    beaconPopCountDelegate.beaconPopCountUpdated();
                }
            }
        }

    }


}
