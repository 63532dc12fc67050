package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services, which is not served to this build (its host is the device's Play services app).
 * A Play services API a client can be built for.
 */
public class Api {
}
