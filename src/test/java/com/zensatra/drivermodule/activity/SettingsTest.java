/*
 * Checks that the navigation-app choice in settings survives a save. The first row offers Google
 * Maps and Waze, with Google Maps checked. Choosing Waze and saving stores "Waze" under the
 * session's map-selection key and shows a confirmation dialog. A newly built settings screen then
 * shows Waze checked.
 */
package com.zensatra.drivermodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.zensatra.drivermodule.DriverAppTestCase;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.adapter.SettingsAdapter;
import com.zensatra.drivermodule.services.SessionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Settings. */
public class SettingsTest extends DriverAppTestCase {

    private static SettingsAdapter.ViewHolder navigationApp(SettingsActivity screen) {
        // Row 0 of the settings list is the navigation-app row.
        return (SettingsAdapter.ViewHolder) row(screen, R.id.settingsRecyclerView, 0);
    }

    @Test
    public void chosenNavigationAppIsSavedAndShownNextTime() throws Exception {
        logIn("dana", "taxi-7");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsAdapter.ViewHolder row = navigationApp(screen);
        assertEquals("Navigation app", row.textTitle.getText().toString());
        // The radio children are in the order Google Maps then Waze, matching index 1 used below
        // for the saved choice.
        RadioButton googleMaps = (RadioButton) row.radioGroupSettings.getChildAt(0);
        RadioButton waze = (RadioButton) row.radioGroupSettings.getChildAt(1);
        assertEquals("Google Maps", googleMaps.getText().toString());
        assertTrue(googleMaps.isChecked());

        waze.performClick();
        // The choice is stored only on save; the session value is read right after the click
        // without waiting.
        screen.findViewById(R.id.btn_save).performClick();

        assertEquals("Waze", SessionService.getInstance(app).get(SessionService.KEY_SETTINGS_MAP_SELECTION));
        assertEquals("Your settings have been saved.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A fresh activity must read the stored selection back, so Waze, index 1, is the checked
        // radio.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((RadioButton) navigationApp(again).radioGroupSettings.getChildAt(1)).isChecked());
    }
}
