/*
 * Stand-in for the Google Maps Android API, which needs the Google Play services app: a map that
 * keeps its markers, lines and camera in memory and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> map;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
