/*
 * Tests that push dispatch events through the DispatchServer to an on-duty driver and check how
 * the app reacts. Covered cases are assignment, cancellation, auto-dispatch and opt-in offers, and
 * the home list. Most tests first move the driver to the seeded fix, because offer handling
 * depends on where the driver is. Pausing the home screen makes the app count as hidden, so
 * results show as notifications, speech or a newly started activity. statusBarNotification() and
 * spoken() read those results back from Robolectric shadows.
 */
package com.zensatra.drivermodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;

import com.zensatra.drivermodule.activity.CurrentJobActivity;
import com.zensatra.drivermodule.activity.MainActivity;
import com.zensatra.drivermodule.adapter.JobsAdapter;
import com.zensatra.drivermodule.services.SessionService;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Job updates from dispatch over the socket. */
public class LiveJobsTest extends DriverAppTestCase {

    /**
     * An offer template whose %s is the dispatch type. Its pickup is about 160 m from the seeded
     * fix: 0.0012° of latitude is about 133 m, and 0.001° of longitude at 40.7° is about 84 m.
     */
    private static final String NEAR_OFFER = "{\"job_id\": 201, \"dispatch_type\": \"%s\", \"car_types\": [{\"type_id\": 1, \"name\": \"Sedan\"}],"
            + " \"pickup_location\": {\"location_id\": 21, \"latitude\": 40.7140, \"longitude\": -74.0070, \"short_name\": \"5 Pearl St\"}}";

    private Notification statusBarNotification() {
        // Both the assignment and the cancellation notifications are read under this one id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12323444);
    }

    private String spoken() throws Exception {
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // If nothing has been spoken yet, the test fires the init listener with SUCCESS itself. It
        // then reads whatever the app spoke in response.
        if (speech.getLastSpokenText() == null) {
            speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return speech.getLastSpokenText();
    }

    @Test
    public void assignedJobBecomesCurrentAndOpens() throws Exception {
        goOnDuty();
        moveTo(40.7128, -74.0060);
        home.pause();
        shadowOf(app).clearNextStartedActivities();

        dispatch("assign", "{\"job_id\": 101, \"driver_id\": 7}");

        waitFor(() -> SessionService.getInstance(app).hasCurrentJob());
        // An assigned job becomes current but still awaits the driver's acceptance.
        assertTrue(SessionService.getInstance(app).getCurrentJob().isPendingAcceptance());
        waitFor(() -> statusBarNotification() != null);
        assertEquals("You have been assigned a Job", shadowOf(statusBarNotification()).getContentTitle());
        assertEquals("You have been assigned a job. Pickup location is: 12 Water St", spoken());
        // Drains started activities, idling between reads, until CurrentJobActivity is found among
        // them.
        while (!CurrentJobActivity.class.getName().equals(shadowOf(app).getNextStartedActivity().getComponent().getClassName())) {
            idle();
        }
    }

    @Test
    public void cancelledCurrentJobIsCleared() throws Exception {
        goOnDuty();
        dispatch("assign", "{\"job_id\": 101, \"driver_id\": 7}");
        waitFor(() -> SessionService.getInstance(app).hasCurrentJob());
        // Home is paused only after the assignment is current, so the cancellation alone reaches
        // the status bar and speech.
        home.pause();

        dispatch("cancel", "{\"job_id\": 101}");

        waitFor(() -> !SessionService.getInstance(app).hasCurrentJob());
        waitFor(() -> "Job Cancelled".equals(shadowOf(statusBarNotification()).getContentTitle()));
        assertEquals("Current job was cancelled", spoken());
    }

    @Test
    public void autoDispatchedJobIsAcceptedWhenEligibleAndNear() throws Exception {
        goOnDuty();
        moveTo(40.7128, -74.0060);

        dispatch("offer", String.format(NEAR_OFFER, "auto_dispatch"));

        // The near auto-dispatch offer is accepted without any tap. This shows on the server as a
        // pool entry on job 201.
        waitFor(() -> serverView("/job/201").has("pool"));
    }

    @Test
    public void optInOfferBringsHiddenAppForward() throws Exception {
        goOnDuty();
        moveTo(40.7128, -74.0060);
        home.pause();
        shadowOf(app).clearNextStartedActivities();

        dispatch("offer", String.format(NEAR_OFFER, "opt_in"));

        // An opt-in offer while the app is hidden brings MainActivity forward instead of making
        // the job current.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionService.getInstance(app).hasCurrentJob());

        // This second offer has no dispatch type, has a dispatch_distance_limit of 1 and a
        // different pickup. It still brings MainActivity forward.
        dispatch("offer", "{\"job_id\": 202, \"dispatch_distance_limit\": 1, \"car_types\": [{\"type_id\": 1, \"name\": \"Sedan\"}],"
                + " \"pickup_location\": {\"location_id\": 22, \"latitude\": 40.7200, \"longitude\": -74.0000, \"short_name\": \"88 Canal St\"}}");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newOfferTopsTheHomeList() throws Exception {
        MainActivity main = openHome();
        JobsAdapter jobs = (JobsAdapter) ((RecyclerView) main.findViewById(R.id.jobRecyclerView)).getAdapter();

        dispatch("offer", String.format(NEAR_OFFER, "opt_in"));

        // openHome waits for the three seeded offers, so the new one makes four, and it sits at
        // index 0.
        waitFor(() -> jobs.getItemCount() == 4);
        assertEquals(201, (int) jobs.get(0).getJobId());
    }
}
