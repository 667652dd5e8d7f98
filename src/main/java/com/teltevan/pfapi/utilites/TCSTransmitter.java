/*
 * Holds one transmitter's readings and display data as plain properties with no logic or checks;
 * readers get back exactly what callers set.
 */
package com.teltevan.pfapi.utilites;

import java.util.Date;

/**
 * One sighted beacon transmitter. lastSighted starts at the epoch (never sighted in range) and
 * beaconEntryBehaviour starts empty, so neither is ever null.
 */
public class TCSTransmitter {

    private String name;
    private String identifier;
    private int rssi;
    /**
     * Write-only here: no getter reads it back.
     */
    private int previousRSSI;
    private int battery;
    private int temperature;
    /**
     * Set separately from lastSighted; nothing here keeps the two in step.
     */
    private long timeInMillis;
    private Date lastSighted = new Date(0);
    /**
     * False until a caller marks the transmitter as departed.
     */
    private boolean depart = false;
    private String beaconEntryBehaviour = "";
    /**
     * These three are null until set and have no getters in this class.
     */
    private String iconUrl;
    private String displayName;
    private String displayDescription;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setPreviousRSSI(int previousRSSI) {
        this.previousRSSI = previousRSSI;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public Date getLastSighted() {
        return lastSighted;
    }

    /**
     * Stores the given Date object itself, so later changes to it show here, and a null passed in
     * replaces the epoch default.
     */
    public void setLastSighted(Date lastSighted) {
        this.lastSighted = lastSighted;
    }

    public boolean isDepart() {
        return depart;
    }

    public void setDepart(boolean depart) {
        this.depart = depart;
    }

    public String getBeaconEntryBehaviour() {
        return beaconEntryBehaviour;
    }

    /**
     * Likewise takes null as given, replacing the empty default.
     */
    public void setBeaconEntryBehaviour(String beaconEntryBehaviour) {
        this.beaconEntryBehaviour = beaconEntryBehaviour;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayDescription(String displayDescription) {
        this.displayDescription = displayDescription;
    }
}
