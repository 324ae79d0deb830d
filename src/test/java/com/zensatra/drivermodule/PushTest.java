/*
 * Covers push messaging. After login the app starts the registration intent service, whose token
 * is kept in the session and later sent to the server as the employee's push_token. Incoming
 * pushes go through GcmMessageHandler, which posts a notification under one fixed id with the
 * company name as title. A job_id extra makes the notification open the job queue screen for that
 * job, while a message without one replaces it and has no content intent.
 */
package com.zensatra.drivermodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zensatra.drivermodule.activity.JobQueueActivity;
import com.zensatra.drivermodule.services.SessionService;
import com.zensatra.drivermodule.services.notification.GcmMessageHandler;
import com.zensatra.drivermodule.services.notification.GcmRegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push notifications. */
public class PushTest extends DriverAppTestCase {

    @Test
    public void pushTokenIsStoredAndSentOnValidation() throws Exception {
        logIn("dana", "taxi-7");
        // Login can start several services, so the loop skips ahead to the one aimed at the
        // registration service. If that service was never started, the queue runs out and the loop
        // throws on a null intent.
        Intent registration = shadowOf(app).getNextStartedService();
        while (!GcmRegistrationIntentService.class.getName().equals(registration.getComponent().getClassName())) {
            registration = shadowOf(app).getNextStartedService();
        }

        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, registration).create().handleIntent();

        String token = SessionService.getInstance(app).getGcmToken();
        assertNotNull(token);
        // Opening the job queue screen is what sends the stored token to the server in this test.
        Robolectric.buildActivity(JobQueueActivity.class).setup();
        waitFor(() -> token.equals(serverView("/employee").optString("push_token")));
    }

    @Test
    public void pushShowsANotificationThatOpensUpcomingJobs() throws Exception {
        logIn("dana", "taxi-7");
        // The notification title comes from the company, so the company must be loaded before any
        // push is handled.
        waitFor(() -> SessionService.getInstance(app).getCompany() != null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // An earlier push is handled first, so the checks below show the later one replacing it
        // under the same notification id.
        Intent earlier = new Intent(app, GcmMessageHandler.class).putExtra("message", "Job 5002 is queued for you").putExtra("job_id", "102");
        Robolectric.buildService(GcmMessageHandler.class, earlier).create().startCommand(0, 1);
        Intent push = new Intent(app, GcmMessageHandler.class).putExtra("message", "Job 5003 is queued for you").putExtra("job_id", "103");
        Robolectric.buildService(GcmMessageHandler.class, push).create().startCommand(0, 1);

        Notification shown = shadowOf(notifications).getNotification(9001);
        assertEquals("Harbor City Cabs", shadowOf(shown).getContentTitle());
        assertEquals("Job 5003 is queued for you", shadowOf(shown).getContentText());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(JobQueueActivity.class.getName(), opens.getComponent().getClassName());
        // The job id arrives as the string "103" under job_id and must reach the activity as the
        // int 103 under jobId.
        assertEquals(103, opens.getIntExtra("jobId", 0));

        Intent plain = new Intent(app, GcmMessageHandler.class).putExtra("message", "Drive safe tonight");
        Robolectric.buildService(GcmMessageHandler.class, plain).create().startCommand(0, 2);
        // A plain message reuses id 9001, so it overwrites the job notification rather than adding
        // a second one.
        assertEquals("Drive safe tonight", shadowOf(shadowOf(notifications).getNotification(9001)).getContentText());
        // The replacement carries no content intent, so no stale job link survives from the
        // earlier push.
        assertNull(shadowOf(notifications).getNotification(9001).contentIntent);
    }
}
