/*
 * Stand-in for the Google Maps Android API, which needs the Google Play services app: a map that
 * keeps its markers, lines and camera in memory and draws nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
