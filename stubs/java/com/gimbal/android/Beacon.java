// Stand-in for the Gimbal SDK (com.gimbal.android): a beacon as a sighting describes it.
package com.gimbal.android;

public class Beacon {

    public enum BatteryLevel { LOW, MEDIUM_LOW, MEDIUM_HIGH, HIGH }

    private final String identifier;
    private final String name;
    private final BatteryLevel batteryLevel;
    private final int temperature;

    public Beacon(String identifier, String name, BatteryLevel batteryLevel, int temperature) {
        this.identifier = identifier;
        this.name = name;
        this.batteryLevel = batteryLevel;
        this.temperature = temperature;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public BatteryLevel getBatteryLevel() {
        return batteryLevel;
    }

    public int getTemperature() {
        return temperature;
    }
}
