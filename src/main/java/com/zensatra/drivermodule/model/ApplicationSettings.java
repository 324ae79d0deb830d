/*
 * Builds one settings entry from a JSON object: a title, a preference key, the selected option and
 * its list of choices. Only keys that are present are filled, so any absent key leaves its field
 * null. The options arrive as text holding a JSON array, and each element becomes a
 * SettingsOption. The accessors then read or replace the parsed fields.
 */
package com.zensatra.drivermodule.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSettings {
    private String settingsTitle;
    private String preferenceKey;
    private String selectedOption;
    /**
     * Stays null when the JSON has no options key. Unlike the other fields, it is package-visible.
     */
    ArrayList<SettingsOption> optionArray;

    public ApplicationSettings(JSONObject settings) {
        // A null argument leaves every field null.
        if (settings != null) {
            try {
                if (settings.has("title")) {
                    this.settingsTitle = settings.getString("title");
                }

                if (settings.has("preference_key")) {
                    this.preferenceKey = settings.getString("preference_key");
                }

                if (settings.has("selected_option")) {
                    this.selectedOption = settings.getString("selected_option");
                }

                if (settings.has("options")) {
                    this.optionArray = new ArrayList<>();

                    // The options value is read as text and then parsed as an array, so the text
                    // "[{...},{...}]" yields two SettingsOption entries.
                    JSONArray optionJson = new JSONArray(settings.getString("options"));

                    for (int i = 0; i < optionJson.length(); i++) {
                        this.optionArray.add(new SettingsOption(optionJson.getJSONObject(i)));
                    }

                }
            } catch (JSONException e) {

            }
        }
    }

    public String getSettingsTitle() {
        return settingsTitle;
    }

    public void setSettingsTitle(String settingsTitle) {
        this.settingsTitle = settingsTitle;
    }

    public String getPreferenceKey() {
        return preferenceKey;
    }

    public void setPreferenceKey(String preferenceKey) {
        this.preferenceKey = preferenceKey;
    }

    public String getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(String keyName) {
        this.selectedOption = keyName;
    }

    public ArrayList<SettingsOption> getOptionArray() {
        return optionArray;
    }

    public void setOptionArray(ArrayList<SettingsOption> optionArray) {
        this.optionArray = optionArray;
    }


}
