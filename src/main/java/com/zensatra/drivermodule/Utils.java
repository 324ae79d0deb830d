/*
 * Static helpers that check for Google Play services and location providers, read the bundled
 * settings asset as one string, and turn a server UTC date into local display text through
 * DataFormatter.
 */
package com.zensatra.drivermodule;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zensatra.drivermodule.services.DataFormatter;
import com.zensatra.drivermodule.services.LocationService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class Utils {

    public static final String APP_SETTINGS_ASSET = "settings.json";

    public static boolean playServicesIsValid(Context context) {
        // Any result other than SUCCESS, including one that asks the user to update or enable Play
        // services, gives false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * True if either the GPS or the network provider is on.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        return LocationService.getInstance(context).isLocationServicesEnabled();
    }

    /**
     * The bundled settings JSON as text.
     */
    public static String loadAppSettingsFromAsset(Context context) throws IOException {
        InputStream in = context.getAssets().open(APP_SETTINGS_ASSET);
        try {
            // The \A delimiter matches only at the start of input, so the first token is the whole
            // stream; an empty asset has no token, and next() throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            // Runs even when reading throws, so the asset stream is closed in every case.
            in.close();
        }
    }

    /**
     * A server UTC date shown in local time.
     */
    public static String getLocalizedDate(String serverUtcDate) {
        return DataFormatter.formatDateFromServerUtc(serverUtcDate);
    }
}
