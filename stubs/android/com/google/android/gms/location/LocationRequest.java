/*
 * Stand-in for Google Play services location (the fused location provider needs the Google Play
 * services app): hands on to the platform LocationManager.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority;
    private long interval;
    private long fastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
