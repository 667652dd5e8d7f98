package com.teltevan.pfapi.beacons;

import java.util.ArrayList;
import java.util.List;

/**
 * One beacon's dwell times in seconds. Each dwell time is applied at most once between resets.
 */
public class TCSBeaconDwellDefinition {

    private final String beaconDeviceId;
    private final List<Integer> dwellTimes = new ArrayList<Integer>();
    private int appliedUpTo = 0;
    private boolean invalid = false;

    public TCSBeaconDwellDefinition(String beaconDeviceId) {
        this.beaconDeviceId = beaconDeviceId;
    }

    public void addDwellTime(int dwellTime) {
        dwellTimes.add(dwellTime);
    }

    public void invalidate() {
        invalid = true;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    /**
     * Readies a freshly loaded definition: none of its dwell times applied.
     */
    public void clean() {
        reset();
    }

    /**
     * Forgets which dwell times were applied.
     */
    public void reset() {
        appliedUpTo = 0;
    }

    /**
     * Returns the longest dwell time that dwellSeconds reaches and that was not applied since the
     * last reset, and marks it (and every shorter one) applied; 0 if there is none.
     */
    public int testDwellTime(int dwellSeconds) {
        int longest = 0;
        for (Integer dwellTime : dwellTimes) {
            if (dwellTime <= dwellSeconds && dwellTime > appliedUpTo && dwellTime > longest) {
                longest = dwellTime;
            }
        }
        if (longest > 0) {
            appliedUpTo = longest;
        }
        return longest;
    }
}
