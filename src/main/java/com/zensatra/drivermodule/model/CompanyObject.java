/*
 * Models a company with a string-to-string settings map and turns selected settings into typed
 * answers. getSetting and isSettingTrue are the two lookups. Every named helper except
 * getDriverAppShowPassengerContactInfo passes a fixed key to isSettingTrue, so a missing map, a
 * missing key, or any value other than "1" or "true" reads as false. getArrivalProximityFeet
 * parses one setting as a number and keeps it in a field. fromJson builds a fresh instance with
 * Gson rather than filling this one.
 */
package com.zensatra.drivermodule.model;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class CompanyObject extends ObjectBase {
    private Integer companyId;
    private String name;
    private String phone;
    private String subdomain;
    private LocationObject location;
    private boolean isActive;
    /**
     * Starts at 0.0 and then keeps the last value that was parsed from settings.
     */
    private double arrivalProximityFeet;
    private HashMap<String, String> settings;

    public double getArrivalProximityFeet() {
        // Rereads the setting on each call. A value of "150" sets the field to 150.0, while a
        // missing, empty or non-numeric value is swallowed and the previous value is returned.
        try {
            String proxyFeet = getSetting("driver_app_arrival_proximity_feet");

            if (proxyFeet != null) {
                if (!proxyFeet.isEmpty()) {
                    arrivalProximityFeet = Double.valueOf(proxyFeet);
                }
            }
        } catch (Exception e) {
        }

        return arrivalProximityFeet;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public CompanyObject setCompanyId(Integer companyId) {
        this.companyId = companyId;
        return this;
    }

    public String getName() {
        return name;
    }

    public CompanyObject setName(String name) {
        if (!name.isEmpty()) {
            this.name = name;
        }
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public CompanyObject setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public CompanyObject setSubdomain(String subdomain) {
        this.subdomain = subdomain;
        return this;
    }

    public CompanyObject setIsActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    public void setSettings(HashMap<String, String> settings) {
        this.settings = settings;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public boolean isActive() {
        return isActive;
    }

    public LocationObject getLocation() {
        return location;
    }

    public CompanyObject setLocation(LocationObject location) {
        this.location = location;
        return this;
    }

    /**
     * Ignores this instance's state and returns a new object parsed from the JSON string. Gson
     * matches JSON keys to these field names.
     */
    public CompanyObject fromJson(String json) {
        return new Gson().fromJson(json, CompanyObject.class);
    }

    /**
     * Returns null both when the map is absent and when the key is missing, and also when the key
     * maps to null. Callers cannot tell these cases apart.
     */
    public String getSetting(String key) {
        if (this.getSettings() == null) {
            return null;
        }

        if (!this.getSettings().containsKey(key)) {
            return null;
        }

        return this.getSettings().get(key);
    }

    /**
     * Only the exact, case-sensitive strings "1" and "true" count as true, so "TRUE", "yes" or "0"
     * all return false.
     */
    public Boolean isSettingTrue(String key) {
        if (this.getSettings() == null) {
            return false;
        }

        if (!this.getSettings().containsKey(key)) {
            return false;
        }

        String value = this.getSettings().get(key);

        if (value != null) {
            if (value.equals("1") || value.equals("true")) {
                return true;
            }
        }

        return false;
    }

    // Setting Helpers

    public String getDriverAppShowPassengerContactInfo() {
        // Returns the raw setting text rather than a boolean, following the same null rules as
        // getSetting.
        if (this.getSettings() == null) {
            return null;
        }

        if (!this.getSettings().containsKey("driver_app_show_passenger_contact_info")) {
            return null;
        }

        return this.getSettings().get("driver_app_show_passenger_contact_info");
    }

    /**
     * Each helper from here on asks isSettingTrue about one fixed key, so an absent setting always
     * means false.
     */
    public Boolean settingShowPricingDetails() {
        return isSettingTrue("driver_app_show_pricing_details");
    }

    public Boolean settingAllowDriverToEditFinalPrice() {
        return isSettingTrue("allow_driver_to_edit_final_price");
    }

    public Boolean settingAllowDriverToEditPreAuthorizedPrice() {
        return isSettingTrue("allow_driver_to_edit_preauthorized_price");
    }

    public Boolean isArrivedProximityCheckEnabled() {
        return isSettingTrue("driver_app_enable_arrived_proximity_check");
    }

    /* Jobs */

    public Boolean forceForegroundForOptInJobs() {
        return isSettingTrue("force_foreground_for_opt_in_jobs");
    }

    public Boolean hideIneligibleOptinJobs() {
        return isSettingTrue("hide_ineligible_opt_in_jobs");
    }

    public Boolean settingIgnoreJobEnabled() {
        return isSettingTrue("allow_driver_to_ignore_jobs");
    }
}
