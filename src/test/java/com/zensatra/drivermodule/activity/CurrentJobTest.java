/*
 * Works the current-job screen end to end against the test server. Dispatch assigns job 101 to the
 * on-duty driver and the screen offers it; accepting leads through long-press status steps until
 * drop-off opens the job summary, where payment is completed. Other tests cover declining, the
 * acceptance countdown that declines by itself, the no-job state, the pickup proximity gate on In
 * Front, GPS being off, and the company setting that hides the call button. One test also covers
 * navigation, refresh, notifying the base and the details toggle. openAssignedJob fixes the order
 * each test needs: on duty, position set, job assigned, session updated, then the screen built.
 */
package com.zensatra.drivermodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zensatra.drivermodule.DriverAppTestCase;
import com.zensatra.drivermodule.GpsNotEnabledException;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.services.LocationService;
import com.zensatra.drivermodule.services.SessionService;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Working the current job. */
public class CurrentJobTest extends DriverAppTestCase {

    /** On duty at the pickup of job 101, which dispatch has assigned; the current-job screen opens. */
    private CurrentJobActivity openAssignedJob(double latitude, double longitude) throws Exception {
        goOnDuty();
        // The position is set before the assignment, so the pickup distance shown on the offer is
        // measured from it.
        moveTo(latitude, longitude);
        dispatch("assign", "{\"job_id\": 101, \"driver_id\": 7}");
        // The screen is built only after the session holds the job; otherwise it would find no
        // current job.
        waitFor(() -> SessionService.getInstance(app).hasCurrentJob());
        CurrentJobActivity screen = Robolectric.buildActivity(CurrentJobActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.acceptJobView).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String text(CurrentJobActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void jobIsWorkedFromOfferToDropOff() throws Exception {
        CurrentJobActivity screen = openAssignedJob(40.7150, -74.0080);
        assertEquals("12 Water St", text(screen, R.id.txtStartJobPickupLocation));
        assertEquals("Blue door", text(screen, R.id.txtStartJobPickupLocationNotes));
        // The driver stands on the pickup coordinates, so the distance rounds to 0.0.
        assertEquals("0.0 miles away", text(screen, R.id.txtStartJobPickupLocationDistance));

        screen.findViewById(R.id.btnAcceptJob).performClick();
        Button status = (Button) screen.findViewById(R.id.btnStatusUpdate);
        waitFor(() -> "In Front".equals(status.getText().toString()));
        // The map's private polyline list is read by reflection; a route line is drawn after
        // acceptance.
        waitFor(() -> ((List<?>) field(screen.map, "polylines")).size() == 1);
        // A short tap on the status button is refused with a toast, because status steps need a
        // long press.
        status.performClick();
        idle();
        assertEquals("Please press and hold", ShadowToast.getTextOfLatestToast());

        status.performLongClick();
        waitFor(() -> "Picked Up".equals(status.getText().toString()));
        status.performLongClick();
        waitFor(() -> "Dropped Off".equals(status.getText().toString()));
        status.performLongClick();

        // Peeking leaves the summary intent queued, so it can be taken and read on the next line.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && JobSummaryActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        Intent summaryIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(101, summaryIntent.getIntExtra("jobId", 0));
        // After drop-off the server holds the job at status id 7.
        assertEquals(7, serverView("/job/101").getJSONObject("status").getInt("status_id"));
        waitFor(() -> !SessionService.getInstance(app).hasCurrentJob());

        JobSummaryActivity summary = Robolectric.buildActivity(JobSummaryActivity.class, summaryIntent).setup().get();
        waitFor(() -> ((TextView) summary.findViewById(R.id.txtPickupLocation)).length() > 0);
        // The two values entered, 24.50 and 4, add up to the actual_price of 28.5 checked below.
        JobSummaryTest.editPrice(summary, "24.50", "4");
        summary.findViewById(R.id.btnCompleteJob).performClick();
        waitFor(() -> "paid".equals(serverView("/job/101").getString("payment_status")));
        assertEquals(28.5, serverView("/job/101").getDouble("actual_price"), 0);
    }

    @Test
    public void declinedOfferIsReleased() throws Exception {
        CurrentJobActivity screen = openAssignedJob(40.7150, -74.0080);

        screen.findViewById(R.id.btnDeclineJob).performClick();

        // Declining hides the offer, and the server returns the job to status 1 with no driver_id.
        waitFor(() -> screen.findViewById(R.id.acceptJobView).getVisibility() == View.GONE);
        assertEquals(1, serverView("/job/101").getJSONObject("status").getInt("status_id"));
        assertTrue(!serverView("/job/101").has("driver_id"));
    }

    @Test
    public void acceptanceCountdownDeclinesByItself() throws Exception {
        CurrentJobActivity screen = openAssignedJob(40.7150, -74.0080);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.acceptanceTimerLayout).getVisibility());

        // After 2 s of looper time, the timer reads in the twenties, for example "Auto declining
        // in 28 seconds". A further 30 s runs it out, and the job returns to status 1 without a
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(screen, R.id.txtTimer).matches("Auto declining in 2\\d seconds"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        waitFor(() -> serverView("/job/101").getJSONObject("status").getInt("status_id") == 1);
    }

    @Test
    public void noCurrentJobShowsNoActiveJob() throws Exception {
        goOnDuty();
        CurrentJobActivity screen = Robolectric.buildActivity(CurrentJobActivity.class).setup().get();

        waitFor(() -> screen.findViewById(R.id.noActiveJob).getVisibility() == View.VISIBLE);
    }

    @Test
    public void inFrontWaitsUntilTheDriverIsNearThePickup() throws Exception {
        // The driver starts 0.015 degrees of latitude north of the pickup, too far for In Front,
        // so the button shows "En route to pickup" and is disabled.
        CurrentJobActivity screen = openAssignedJob(40.7300, -74.0080);
        screen.findViewById(R.id.btnAcceptJob).performClick();
        Button status = (Button) screen.findViewById(R.id.btnStatusUpdate);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("En route to pickup", status.getText().toString());
        assertTrue(!status.isEnabled());

        // Moving to within about 0.0001 degrees of the pickup must switch the button at once; the
        // asserts below do not wait.
        moveTo(40.7151, -74.0081);

        assertEquals("In Front", status.getText().toString());
        assertTrue(status.isEnabled());
    }

    @Test
    public void gpsOffIsReportedToTheDriver() throws Exception {
        CurrentJobActivity screen = openAssignedJob(40.7150, -74.0080);
        screen.findViewById(R.id.btnAcceptJob).performClick();
        waitFor(() -> screen.findViewById(R.id.imgBtnNavigate).getVisibility() == View.VISIBLE);
        // With the GPS provider off, a direct location read must throw GpsNotEnabledException.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        try {
            LocationService.getInstance(app).getCurrentLocation();
            fail("location read with GPS off");
        } catch (GpsNotEnabledException expected) {
        }

        // Tapping navigate with GPS off shows a dialog asking the driver to turn GPS on.
        screen.findViewById(R.id.imgBtnNavigate).performClick();

        assertEquals("Your GPS is disabled. Please click OK to turn on your GPS",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void callButtonFollowsTheCompanySetting() throws Exception {
        // Sent before the job opens, so the company setting is in place; the wait below confirms
        // it reached the session.
        dispatch("settings", "{\"driver_app_show_passenger_contact_info\": \"never\"}");
        CurrentJobActivity screen = openAssignedJob(40.7150, -74.0080);
        waitFor(() -> "never".equals(SessionService.getInstance(app).getCompany().getDriverAppShowPassengerContactInfo()));

        screen.findViewById(R.id.btnAcceptJob).performClick();

        waitFor(() -> screen.findViewById(R.id.btnStatusUpdate).getVisibility() == View.VISIBLE);
        // With the setting "never", the contact text stays visible while the call button is
        // hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtContact).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_call_customer).getVisibility());
    }

    @Test
    public void navigationCallNotifyBaseRefreshAndDetails() throws Exception {
        CurrentJobActivity screen = openAssignedJob(40.7150, -74.0080);
        screen.findViewById(R.id.btnAcceptJob).performClick();
        waitFor(() -> screen.findViewById(R.id.imgBtnNavigate).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.imgBtnNavigate).performClick();
        Intent navigate = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", navigate.getPackage());
        // By default, navigation goes to the maps package with the current position as saddr and
        // the pickup as daddr. Both are 40.715,-74.008 here because the driver stands on the
        // pickup.
        assertEquals("http://maps.google.com/maps?saddr=40.715,-74.008&daddr=40.715,-74.008", navigate.getDataString());
        PackageInfo waze = new PackageInfo();
        waze.packageName = "com.waze";
        // Installing the second navigation package and choosing it in settings switches navigation
        // to a geo: URI aimed at that package.
        shadowOf(app.getPackageManager()).installPackage(waze);
        SessionService.getInstance(app).set(SessionService.KEY_SETTINGS_MAP_SELECTION, "Waze");
        screen.findViewById(R.id.imgBtnNavigate).performClick();
        navigate = shadowOf(app).getNextStartedActivity();
        assertEquals("com.waze", navigate.getPackage());
        assertEquals("geo:40.715,-74.008?q=40.715,-74.008", navigate.getDataString());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_call_customer).getVisibility());

        // With the socket down, the in-front change posted straight to the server can only reach
        // the screen through the refresh menu item.
        dataService.disconnectSocket();
        server.route("POST", "/job/101/infront", null, new JSONObject(), SessionService.getInstance(app).getKeyAccessToken());
        shadowOf(screen).clickMenuItem(R.id.btn_action_refresh);
        waitFor(() -> screen.findViewById(R.id.ibNotifyBase).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.ibNotifyBase).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog notifies the passenger. The notify button is disabled while the
        // request runs and is enabled again once it is done, and the server then holds
        // passenger_notified_date.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.findViewById(R.id.ibNotifyBase).isEnabled());
        assertTrue(serverView("/job/101").has("passenger_notified_date"));

        screen.findViewById(R.id.btnToggleJobDetails).performClick();
        // One second of looper time lets the details collapse finish; afterwards the status bar
        // shows the pickup's short name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.currentJobActionsView).getVisibility());
        assertEquals("Times Sq", text(screen, R.id.txtStatusBar));
    }
}
