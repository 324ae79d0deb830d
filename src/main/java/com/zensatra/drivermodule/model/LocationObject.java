/*
 * A model of one place: an id, coordinates, two address lines, city, state, postal code and a long
 * and a short name. The boxed fields stay null until set, and each setter returns this, so new
 * LocationObject().setLatitude(1.5).setLongitude(2.5) builds a place in one expression.
 * getLocationObject turns the coordinates into a platform Location for distance work.
 */
package com.zensatra.drivermodule.model;

import android.location.Location;

/**
 * A place: its coordinates, address and names. Setters return this so calls can be chained.
 */
public class LocationObject extends ObjectBase {

    private Integer locationId;
    private Double latitude;
    private Double longitude;
    private String address;
    /**
     * The second address line, kept apart from address.
     */
    private String addressTwo;
    private String city;
    private String state;
    private String postalCode;
    private String longName;
    private String shortName;

    public Integer getLocationId() {
        return locationId;
    }

    public LocationObject setLocationId(Integer locationId) {
        this.locationId = locationId;
        return this;
    }

    public Double getLatitude() {
        return latitude;
    }

    public LocationObject setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public LocationObject setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public LocationObject setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getAddressTwo() {
        return addressTwo;
    }

    public LocationObject setAddressTwo(String addressTwo) {
        this.addressTwo = addressTwo;
        return this;
    }

    public String getCity() {
        return city;
    }

    public LocationObject setCity(String city) {
        this.city = city;
        return this;
    }

    public String getState() {
        return state;
    }

    public LocationObject setState(String state) {
        this.state = state;
        return this;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public LocationObject setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    public String getLongName() {
        return longName;
    }

    public LocationObject setLongName(String longName) {
        this.longName = longName;
        return this;
    }

    public String getShortName() {
        return shortName;
    }

    public LocationObject setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    /**
     * This place as a platform Location, for distance measurements.
     */
    public Location getLocationObject() {
        // A new Location is built on each call, so changing the result does not touch this object.
        Location location = new Location("");
        // Both coordinates must be set: the Double fields are unboxed to double here, and a null
        // one throws NullPointerException.
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Only latitude and longitude are set, so time, accuracy and the other fields keep the
        // defaults of a new Location.
        return location;
    }
}
