/*
 * Stand-in for the Google Maps Android API, which needs the Google Play services app: a map that
 * keeps its markers, lines and camera in memory and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * The camera after this move; a move without a zoom keeps the zoom it had.
     */
    CameraPosition applyTo(CameraPosition position) {
        return new CameraPosition(target, zoom == null ? position.zoom : zoom);
    }
}
