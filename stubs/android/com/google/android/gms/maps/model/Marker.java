/*
 * Stand-in for the Google Maps Android API, which needs the Google Play services app: a map that
 * keeps its markers, lines and camera in memory and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> map;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    public void remove() {
        map.remove(this);
    }
}
