/*
 * Both fields are read once in the constructor, and there are no setters, so the title and value
 * never change afterwards.
 */
package com.zensatra.drivermodule.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One choice of an application setting, read from the settings asset: {"title": ..., "value": ...}.
 */
public class SettingsOption {
    private String optionTitle;
    private String optionValue;

    public SettingsOption(JSONObject option) {
        // A null object or a missing key leaves the matching field null.
        if (option != null) {
            try {
                if (option.has("title")) {
                    this.optionTitle = option.getString("title");
                }

                if (option.has("value")) {
                    this.optionValue = option.getString("value");
                }
            } catch (JSONException e) {

            }
        }
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    public String getOptionValue() {
        return optionValue;
    }
}
