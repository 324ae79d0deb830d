/*
 * Checks the driver's on-duty life cycle under Robolectric. Going on duty fills the session with
 * the driver and company, posts a notification, holds a wake lock and schedules an alarm, and the
 * notification's first action is the way back off duty. Each test drives DataService directly
 * through onStartCommand with rising start ids, and replays the off-duty tap from the intent saved
 * in that action. Going off duty is checked when it succeeds, when a start is repeated, and when a
 * current job blocks it. Two outside endings of the session are also checked: a suspend message
 * from dispatch and a refused access token.
 */
package com.zensatra.drivermodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.zensatra.drivermodule.activity.JobQueueActivity;
import com.zensatra.drivermodule.activity.LoginActivity;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.JobStatusObject;
import com.zensatra.drivermodule.services.DataService;
import com.zensatra.drivermodule.services.SessionService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Going on duty, and off duty, logout and suspension. */
public class OnDutyTest extends DriverAppTestCase {

    /**
     * Looks up the notification posted under a fixed id through the notification manager shadow.
     * It yields null once that notification is cancelled, which the teardown test asserts.
     */
    private Notification onDutyNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1002812015);
    }

    /**
     * Takes the Intent stored inside the first action's PendingIntent, so a test can replay the
     * off-duty tap by passing it to onStartCommand. The notification must still be posted, or this
     * dereferences null.
     */
    private Intent offDutyAction() {
        return shadowOf(onDutyNotification().actions[0].actionIntent).getSavedIntent();
    }

    @Test
    public void validatedDriverGoesOnDuty() throws Exception {
        goOnDuty();

        SessionService session = SessionService.getInstance(app);
        assertEquals("Dana", session.getLoggedInUser().getFirstName());
        assertEquals(Arrays.asList("Toyota", "Camry", "2021", "Silver"), Arrays.asList(session.getLoggedInUser().getCarMake(),
                session.getLoggedInUser().getCarModel(), session.getLoggedInUser().getCarYear(), session.getLoggedInUser().getCarColor()));
        assertEquals("Harbor City Cabs", session.getCompany().getName());
        assertEquals("Off-Duty", onDutyNotification().actions[0].title.toString());
        // getLatestWakeLock gives the most recently created wake lock, here the one taken when
        // duty started.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void offDutyActionLogsOutAndTearsDown() throws Exception {
        goOnDuty();
        // Kept before going off duty so this exact lock object can still be checked after
        // teardown.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

        // Start id 2 follows the id used when going on duty.
        dataService.onStartCommand(offDutyAction(), 0, 2);

        waitFor(() -> !wakeLock.isHeld());
        assertNull(onDutyNotification());
        // Asks the test server's /employee route with the session's token, and waits until the
        // reply carries an error key, which shows the off-duty path ended the server-side session.
        waitFor(() -> server.route("GET", "/employee", new java.util.HashMap<String, String>(), new org.json.JSONObject(), SessionService.getInstance(app).getKeyAccessToken()).has("error"));
    }

    @Test
    public void startRepeatedWhileConnectingKeepsOneSocketAndOneWakeLock() throws Exception {
        logIn("dana", "taxi-7");
        Intent start = dataServiceStart();
        dataService = Robolectric.buildService(DataService.class, start).create().get();
        dataService.onStartCommand(start, 0, 1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();

        // A second start arrives before the socket has finished connecting. It must not open a
        // second connection, counted by "user:init 7" events, and must not take a second wake
        // lock.
        dataService.onStartCommand(start, 0, 2);
        waitFor(() -> server.socketEvents().contains("user:init 7"));
        // Gives a late duplicate init time to reach the server before counting, so a second
        // connection cannot slip past the check.
        Thread.sleep(500);
        assertEquals(1, Collections.frequency(server.socketEvents(), "user:init 7"));

        dataService.onStartCommand(offDutyAction(), 0, 3);
        // Both the first lock and the latest lock must be released, so a lock taken by the
        // repeated start would fail one of these checks.
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void offDutyIsRefusedWhileAJobIsCurrent() throws Exception {
        goOnDuty();
        // A current job with status id 4 is put straight into the session, with no server round
        // trip.
        SessionService.getInstance(app).setCurrentJob(new JobObject().setJobId(101).setStatus(new JobStatusObject().setStatusId(4)));

        dataService.onStartCommand(offDutyAction(), 0, 2);
        // Pending main-thread work is run so the refusal toast exists before it is read.
        idle();

        assertEquals("You currently have a job in progress. You must complete your job before logging out.", ShadowToast.getTextOfLatestToast());
        // A refused off-duty tap must leave both the wake lock and the notification in place.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(onDutyNotification());
    }

    @Test
    public void suspensionFromDispatchClearsTheSession() throws Exception {
        goOnDuty();
        // Clears launches made while going on duty, so the check below only sees the login screen
        // opened by the suspension.
        shadowOf(app).clearNextStartedActivities();

        dispatch("suspend", "{\"employee_id\": 7}");

        waitFor(() -> !SessionService.getInstance(app).isLoggedIn());
        assertEquals("Your account has been suspended.", ShadowToast.getTextOfLatestToast());
        startedActivity(LoginActivity.class);
    }

    @Test
    public void invalidAccessTokenClearsTheSession() throws Exception {
        logIn("dana", "taxi-7");
        // Replaces the stored token with one the server does not know, so the first authenticated
        // request made by the job queue screen is refused.
        SessionService.getInstance(app).set(SessionService.KEY_ACCESS_TOKEN, "stale-token");
        shadowOf(app).clearNextStartedActivities();

        // Setting up the job queue screen sends that request, and its error reply drives the
        // logout, toast and return to login.
        Robolectric.buildActivity(JobQueueActivity.class).setup();

        waitFor(() -> !SessionService.getInstance(app).isLoggedIn());
        assertEquals("Invalid access token", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionService.getInstance(app).isLoggedIn());
        startedActivity(LoginActivity.class);
    }
}
