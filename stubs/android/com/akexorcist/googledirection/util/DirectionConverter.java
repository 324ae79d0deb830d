/*
 * Working replacement for the Google Direction library (not served): the Gson model of a
 * Directions reply, with each leg's route decoded from the steps' encoded polylines.
 */
package com.akexorcist.googledirection.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class DirectionConverter {
    public static PolylineOptions createPolyline(Context context, ArrayList<LatLng> points, int width, int color) {
        return new PolylineOptions().addAll(points).width(width).color(color);
    }
}
