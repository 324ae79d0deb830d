/*
 * Holds an origin and destination coordinate pair together with a distance and a travel duration.
 * Coordinate setters round to four decimal places, whereas the full constructor stores its
 * arguments unrounded and the no-argument constructor zeroes everything. Duration is kept in
 * seconds and in minutes as separate fields, with no conversion between them.
 */
package com.zensatra.drivermodule.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LocationDistance {
    public int getDurationMinutes() {
        return durationMinutes;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    private Double originLat;
    private Double originLong;

    private Double destLat;
    private Double destLong;

    private Double mile;

    private int durationSeconds;

    /**
     * Not derived from durationSeconds and set by neither constructor, so it stays 0 until
     * setDurationMinutes is called.
     */
    private int durationMinutes;

    public LocationDistance(Double originLat, Double originLong, Double destLat, Double destLong, Double mile, int durationSeconds){
        this.originLat = originLat;
        this.originLong = originLong;
        this.destLat = destLat;
        this.destLong = destLong;
        this.mile = mile;
        // Coordinates are stored exactly as passed here, without the four-decimal rounding the
        // setters apply.
        this.durationSeconds = durationSeconds;
    }

    public LocationDistance() {
        // The default instance sits at coordinates 0,0 for both ends with zero distance and
        // duration.
        this.originLat = 0d;
        this.originLong = 0d;

        this.destLat = 0d;
        this.destLong = 0d;

        this.mile = 0d;

        this.durationSeconds = 0;
    }

    public Double getOriginLat() {
        return originLat;
    }

    public void setOriginLat(Double originLat) {
        // Rounds to four decimal places through a formatted string, written with a decimal point in
        // every locale. For example, 40.712776 becomes 40.7128.
        DecimalFormat df = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));
        this.originLat = Double.valueOf(df.format(originLat));
    }

    public Double getOriginLong() {
        return originLong;
    }

    public void setOriginLong(Double originLong) {
        // Same US-symbol rounding as setOriginLat, e.g. -73.935242 becomes -73.9352.
        DecimalFormat df = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));
        this.originLong = Double.valueOf(df.format(originLong));
    }

    public Double getDestLat() {
        return destLat;
    }

    public void setDestLat(Double destLat) {
        DecimalFormat df = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));
        this.destLat = Double.valueOf(df.format(destLat));
    }

    public Double getDestLong() {
        return destLong;
    }

    public void setDestLong(Double destLong) {
        DecimalFormat df = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));
        this.destLong = Double.valueOf(df.format(destLong));
    }

    public Double getMile() {
        return mile;
    }

    public void setMile(Double mile) {
        // Stored as given, unlike the coordinate setters.
        this.mile = mile;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }
}
