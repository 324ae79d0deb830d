/*
 * Stand-in for Crashlytics / Fabric / Answers (not served): events are written to the log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric sInstance;

    public static Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
            Log.i("Fabric", "started with " + kits.length + " kit(s)");
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }
}
