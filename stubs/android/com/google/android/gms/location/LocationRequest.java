package com.google.android.gms.location;

/**
 * Stand-in for Google Play services, which is not served to this build (its host is the device's Play services app).
 * How often and how precisely locations are wanted.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_LOW_POWER = 104;

    long interval = 60000;
    int priority = PRIORITY_LOW_POWER;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
