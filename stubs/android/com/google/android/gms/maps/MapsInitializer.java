/*
 * Stand-in for the Google Maps Android API, which needs the Google Play services app: a map that
 * keeps its markers, lines and camera in memory and draws nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /**
     * Nothing needs loading for this map; 0 is success.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
