package com.google.android.gms.common;

/**
 * Stand-in for Google Play services, which is not served to this build (its host is the device's Play services app).
 * The result of connecting to Play services.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
