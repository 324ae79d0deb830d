/*
 * Tests of how each GPS fix spreads through the app: LocationService's cache, a local broadcast,
 * the server's employee record, the home map camera and, with a current job, that job's location
 * history. A second test stops listening, confirms a fix is then ignored, and fires the scheduled
 * alarm's receiver to resume tracking. moveTo first advances the main looper 15 seconds, then
 * simulates a GPS fix of 5 m accuracy.
 */
package com.zensatra.drivermodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.zensatra.drivermodule.activity.MainActivity;
import com.zensatra.drivermodule.receiver.GpsTrackerAlarmReceiver;
import com.zensatra.drivermodule.services.LocationService;
import com.zensatra.drivermodule.services.SessionService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

/** Location tracking. */
public class LocationTrackingTest extends DriverAppTestCase {

    @Test
    public void eachFixIsCachedBroadcastAndSentWithTheCurrentJob() throws Exception {
        MainActivity main = openHome();
        List<String> broadcasts = new ArrayList<>();
        // Listens on the action named after the package and keeps only intents that carry the
        // location-updated extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra(LocationService.STR_LOCATION_UPDATED)) {
                    broadcasts.add(intent.getStringExtra(LocationService.STR_LOCATION_UPDATED));
                }
            }
        }, new IntentFilter(app.getPackageName()));

        moveTo(40.7200, -74.0010);

        // The broadcast has already arrived when moveTo returns, because moveTo idles the main
        // looper after the fix.
        assertEquals(1, broadcasts.size());
        Location cached = LocationService.getInstance(app).getCachedLocation();
        assertEquals(40.7200, cached.getLatitude(), 1e-9);
        assertEquals(-74.0010, cached.getLongitude(), 1e-9);
        assertEquals(5f, cached.getAccuracy(), 0);
        // The server's employee position updates asynchronously, so it is polled rather than
        // asserted at once.
        waitFor(() -> serverView("/employee").getDouble("latitude") == 40.7200);
        // The map is private to MainActivity, so it is read by reflection, and its camera follows
        // the new fix.
        assertEquals(40.7200, ((GoogleMap) field(main, "map")).getCameraPosition().target.latitude, 1e-9);

        dispatch("assign", "{\"job_id\": 101, \"driver_id\": 7}");
        waitFor(() -> SessionService.getInstance(app).hasCurrentJob());
        // Once a job is current, the next fix is also recorded in that job's location_history
        // paths on the server.
        moveTo(40.7210, -74.0020);
        waitFor(() -> serverView("/job/101").has("location_history"));
        JSONArray paths = serverView("/job/101").getJSONObject("location_history").getJSONArray("paths");
        assertEquals(40.7210, paths.getJSONObject(0).getDouble("latitude"), 1e-9);
    }

    @Test
    public void alarmKeepsTrackingGoing() throws Exception {
        goOnDuty();
        moveTo(40.7128, -74.0060);
        // After stopListening, the fix at 40.7300 is not cached, and the old latitude remains.
        LocationService.getInstance(app).stopListening();
        moveTo(40.7300, -74.0100);
        assertEquals(40.7128, LocationService.getInstance(app).getCachedLocation().getLatitude(), 1e-9);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Reads the intent saved in the next scheduled alarm's PendingIntent, which targets
        // GpsTrackerAlarmReceiver.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(GpsTrackerAlarmReceiver.class.getName(), alarm.getComponent().getClassName());
        // Calling the receiver directly stands for the alarm firing. After idling, a repeat of the
        // same fix is cached.
        new GpsTrackerAlarmReceiver().onReceive(app, alarm);
        idle();
        moveTo(40.7300, -74.0100);

        assertEquals(40.7300, LocationService.getInstance(app).getCachedLocation().getLatitude(), 1e-9);
    }
}
