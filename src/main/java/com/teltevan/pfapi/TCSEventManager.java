/*
 * Copies an event's values into a fresh JSON object beside its type and sends that as the body of
 * one request through the TCSAPIConnector singleton. The manager is one lazily created shared
 * instance holding no other state.
 */
package com.teltevan.pfapi;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs events to the platform server: one "LogEvent" request per event, its body the event's
 * values with its eventType.
 */
public class TCSEventManager {

    private static final String TAG = "TCSEventManager";

    private static TCSEventManager eventManager;

    public static TCSEventManager getInstance() {
        if (eventManager == null) {
            eventManager = new TCSEventManager();
        }

        return eventManager;
    }

    /**
     * Fire and forget: the outcome is only logged.
     */
    public void logEvent(final TCSEvent event){

        TCSRequestArgs requestArgs = new TCSRequestArgs();
        requestArgs.requestType = "LogEvent";
        JSONObject values = new JSONObject();
        try{
            // eventType is put first, so a key named eventType inside event.values overwrites it.
            values.put("eventType", event.getEventType());
            // With null values the body is only the eventType.
            if(event.values != null){
                Iterator<String> keys = event.values.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    values.put(key, event.values.get(key));
                }
            }
        }
        catch(JSONException e){

        }
        // A non-null payload makes TCSURLConnection send a JSON POST.
        requestArgs.payload = values;

        requestArgs.callback = new TCSURLConnectionDelegate() {
            @Override
            public void done(TCSURLConnection connection, int responseCode, String reply, Exception error) {
                if(error != null || responseCode != 200){
                    // Logs the exception if there is one, else the status code, for example 500.
                    Log.d(TAG, "Event " + event.getEventType() + " not logged: " + (error != null ? error : responseCode));
                }
            }
        };

        try {
            TCSAPIConnector.getInstance().requestWithArgs(requestArgs);
        }
        catch(Exception e){
            // Thrown before any request starts, so the callback above never runs for this event.
            Log.d(TAG, "Event " + event.getEventType() + " not sent: " + e);
        }
    }
}
