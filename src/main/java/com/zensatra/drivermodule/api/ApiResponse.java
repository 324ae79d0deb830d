package com.zensatra.drivermodule.api;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Wraps a JSON API response and gives access to its 'data'
 * and 'meta' parts and to the values in the data object.
 */

public class ApiResponse {

    /**
     * Set only in the constructor, after the data and meta caches are filled.
     */
    private boolean hasError = false;
    protected JSONObject fullResponse = null;
    protected JSONObject responseDataObject = null;
    protected JSONArray responseDataArray = null;
    protected JSONObject meta = null;

    public ApiResponse(JSONObject response) {

        this.fullResponse = response;
        Log.i("RawResponse", this.fullResponse.toString());

        // These run while hasError is still false, so the caches are always filled. Once the flag
        // is set, the data getters return null, but hasDataObject/hasDataArray still report the
        // cached values.
        this.getDataArray();
        this.getDataObject();
        this.getMetaData();

        // Check for any 'error' property
        if (this.fullResponse.optString("error", null) != null) {
            // Any 'error' key counts, even an empty string or false.
            hasError = true;
        }
    }

    /**
     * Returns true when the response has an 'error' property
     */
    public Boolean hasError() {
        return this.hasError;
    }

    /**
     * Convenience for calling !hasError
     */
    public Boolean isSuccessful() {
        return !this.hasError;
    }

    /**
     * Returns the full API response
     * (You can get the individual components like the data array or the 'meta' data)
     */
    public JSONObject getRawResponse() {
        return this.fullResponse;
    }

    /**
     * Returns the data array from the API response
     */
    public JSONArray getDataArray() {

        if (this.hasError()) {
            return null;
        }

        // Not found, or not an array, leaves null, so the lookup is repeated on every call.
        if (this.responseDataArray == null) {
            this.responseDataArray = this.getRawResponse().optJSONArray("data");
        }

        return this.responseDataArray;
    }

    public JSONObject getDataObject() {

        if (this.hasError()) {
            return null;
        }

        if (this.responseDataObject == null) {
            this.responseDataObject = this.getRawResponse().optJSONObject("data");
        }

        return this.responseDataObject;
    }

    public Boolean hasDataObject() {
        return this.responseDataObject != null;
    }

    public Boolean hasDataArray() {
        return this.responseDataArray != null;
    }

    public JSONObject getMetaData() {

        if (this.meta == null) {
            this.meta = this.getRawResponse().optJSONObject("meta");
        }

        return this.meta;
    }

    /**
     * A missing key, or no meta object, gives null. The "" default survives only if getString
     * throws.
     */
    public String getMeta(String key) {
        JSONObject meta = this.getMetaData();
        String value = "";
        try {
            value = meta != null && meta.has(key) ? meta.getString(key) : null;
        } catch (JSONException e) {
            // allow nulls for missing properties
        }

        return value;
    }

    /**
     * Shorthand for getString
     */
    public String get(String key) {
        return this.getString(key);
    }

    public String getString(String key) {
        String value = null;

        if (this.responseDataObject != null) {
            // optString returns "" for a missing key. null means there is no data object at all.
            value = this.responseDataObject.optString(key);
        }

        return value;
    }

    public Integer getInteger(String key) {
        Integer value = null;

        if (this.responseDataObject != null) {
            // optInt returns 0 for a missing or non-numeric key, so 0 cannot be told apart from
            // absent.
            value = this.responseDataObject.optInt(key);
        }

        return value;
    }

    public JSONArray getJSONArray(String key) {
        JSONArray value = null;

        if (this.responseDataObject != null) {
            value = this.responseDataObject.optJSONArray(key);
        }

        return value;
    }

    public JSONObject getJsonObject(String key) {
        JSONObject value = null;

        if (this.responseDataObject != null) {
            value = this.responseDataObject.optJSONObject(key);
        }
        return value;
    }

    public Boolean getBoolean(String key) {
        Boolean value = null;

        if (this.responseDataObject != null) {
            // Missing keys read as false.
            value = this.responseDataObject.optBoolean(key);
        }

        return value;
    }

    public Double getDouble(String key) {
        Double value = null;

        if (this.responseDataObject != null) {
            // Missing keys read as NaN, not null.
            value = this.responseDataObject.optDouble(key);
        }

        return value;
    }

    public Long getLong(String key) {
        Long value = null;

        if (this.responseDataObject != null) {
            value = this.responseDataObject.optLong(key);
        }

        return value;
    }

    /**
     * Log exception data to the console
     */
    private void logException(String extraLog, Exception e) {
        String message = extraLog == null ? "" : extraLog;
        Log.e("ApiResponse", message + " - Error: " + e.getMessage());
        e.printStackTrace();
    }
}
