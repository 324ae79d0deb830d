/*
 * Stand-in for the Google Maps Android API, which needs the Google Play services app: a map that
 * keeps its markers, lines and camera in memory and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /**
     * About one 256-pixel tile around the camera target: 360 / 2^zoom degrees across.
     */
    public VisibleRegion getVisibleRegion() {
        double half = 180 / Math.pow(2, camera.zoom);
        return new VisibleRegion(new LatLngBounds(
                new LatLng(camera.target.latitude - half, camera.target.longitude - half),
                new LatLng(camera.target.latitude + half, camera.target.longitude + half)));
    }
}
