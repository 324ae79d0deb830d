/*
 * Working replacement for the Google Direction library (not served): the Gson model of a
 * Directions reply, with each leg's route decoded from the steps' encoded polylines.
 */
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Direction {
    private String status;
    @SerializedName("routes")
    private List<Route> routeList;

    public boolean isOK() {
        return "OK".equals(status);
    }

    public List<Route> getRouteList() {
        return routeList;
    }

    public static class Route {
        @SerializedName("legs")
        private List<Leg> legList;

        public List<Leg> getLegList() {
            return legList;
        }
    }

    public static class Leg {
        @SerializedName("steps")
        private List<Step> stepList;

        /**
         * The points of every step in order.
         */
        public ArrayList<LatLng> getDirectionPoint() {
            ArrayList<LatLng> points = new ArrayList<>();
            for (Step step : stepList) {
                points.addAll(decode(step.polyline.points));
            }
            return points;
        }
    }

    static class Step {
        private EncodedPolyline polyline;
    }

    static class EncodedPolyline {
        private String points;
    }

    /**
     * The encoded polyline format: each value is a signed difference from the previous one in
     * 1e-5 degrees, zig-zag encoded, in 5-bit chunks (low first) offset by 63, with 0x20 set on
     * every chunk but the last.
     */
    static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int result = 0;
                int chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                value[i] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
