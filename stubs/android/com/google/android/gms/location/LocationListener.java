package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services, which is not served to this build (its host is the device's Play services app).
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
