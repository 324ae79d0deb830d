/*
 * Stand-in for Google Play services location (the fused location provider needs the Google Play
 * services app): hands on to the platform LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
