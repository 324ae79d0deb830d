/*
 * Stand-in for Google Play services location (the fused location provider needs the Google Play
 * services app): hands on to the platform LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
