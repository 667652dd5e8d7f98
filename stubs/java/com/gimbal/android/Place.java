// Stand-in for the Gimbal SDK (com.gimbal.android): a place, named as it is set up on Gimbal's side.
package com.gimbal.android;

public class Place {

    private final String name;

    public Place(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
