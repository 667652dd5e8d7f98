package com.teltevan.pfapi;

import org.json.JSONObject;

/**
 * An event for TCSEventManager.logEvent: its type and its values (value01, value02, eventTime).
 */
public class TCSEvent {

    private String eventType;
    public JSONObject values;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
