/*
 * Copies one beacon entry's fields into read-only properties at construction; nothing changes them
 * afterwards.
 */
package com.teltevan.pfapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A beacon definition, built from one entry of the server's "beacons" array.
 */
public class TCSBeacon {

    private String deviceId;
    private int minimalSignalEntry;
    private String beaconEntryBehaviour;
    private String iconUrl;
    private String displayName;
    private String displayDescription;

    /**
     * getString and getInt throw JSONException when deviceId, minimalSignalEntry or
     * beaconEntryBehaviour is missing, which fails the whole beacon. optString returns an empty
     * string for a missing iconUrl, displayName or displayDescription, so those getters never
     * return null.
     */
    public TCSBeacon(JSONObject jobj) throws JSONException {
        deviceId = jobj.getString("deviceId");
        minimalSignalEntry = jobj.getInt("minimalSignalEntry");
        beaconEntryBehaviour = jobj.getString("beaconEntryBehaviour");
        iconUrl = jobj.optString("iconUrl");
        displayName = jobj.optString("displayName");
        displayDescription = jobj.optString("displayDescription");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getMinimalSignalEntry() {
        return minimalSignalEntry;
    }

    public String getBeaconEntryBehaviour() {
        return beaconEntryBehaviour;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayDescription() {
        return displayDescription;
    }
}
