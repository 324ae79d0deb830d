/*
 * Drives the upcoming-jobs screen: each test queues jobs for driver 7 on the dispatch server with
 * start times relative to now, opens the queue activity and waits for the expected row count. In
 * these tests, rows with later starts come first. Only the last row shows a start button, and only
 * once its time has come. When the session already has a current job, that button carries an
 * in-progress label instead. The tests also check that the button follows the last row as rows are
 * removed and re-added, and that an empty queue shows a zero total.
 */
package com.zensatra.drivermodule.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zensatra.drivermodule.DriverAppTestCase;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.adapter.JobsQueueAdapter;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.services.SessionService;

import dispatchserver.DispatchServer;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Upcoming jobs. */
public class JobQueueTest extends DriverAppTestCase {

    private void queue(int jobId, long startFromNowMillis) throws Exception {
        // The start date is now plus the offset, formatted the way the server parses dates. For
        // example, -600000 makes the job due ten minutes ago and 7200000 makes it start two hours
        // ahead.
        dispatch("queue", "{\"job_id\": " + jobId + ", \"driver_id\": 7, \"start_date\": \"" + DispatchServer.serverDate().format(new Date(System.currentTimeMillis() + startFromNowMillis)) + "\"}");
    }

    private JobQueueActivity openQueue(int expected) throws Exception {
        // setup() runs the whole lifecycle at once.
        JobQueueActivity screen = Robolectric.buildActivity(JobQueueActivity.class).setup().get();
        // The queue screen reuses the history recycler's id.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.jobHistoryRecyclerView);
        // With an expected count of 0, this wait can pass before any load completes, which is why
        // the empty-queue test idles again before reading the total.
        waitFor(() -> list.getAdapter().getItemCount() == expected);
        return screen;
    }

    private static JobsQueueAdapter.ViewHolder job(JobQueueActivity screen, int position) {
        return (JobsQueueAdapter.ViewHolder) row(screen, R.id.jobHistoryRecyclerView, position);
    }

    @Test
    public void dueJobStartsAndBecomesCurrent() throws Exception {
        logIn("dana", "taxi-7");
        queue(102, -600000);
        queue(101, 7200000);
        // Job 101 starts in two hours and 102 was due ten minutes ago; with later starts first,
        // 101 (number 5001) is row 0 and 102 is row 1.
        JobQueueActivity screen = openQueue(2);

        assertEquals("2", ((TextView) screen.findViewById(R.id.txtTotalAmountOfJobs)).getText().toString());
        JobsQueueAdapter.ViewHolder later = job(screen, 0);
        assertEquals("5001", later.txtJobNumber.getText().toString());
        assertEquals("12 Water St", later.txtPickupLocation.getText().toString());
        assertEquals("Ann Carter", later.txtContactName.getText().toString());
        assertEquals("Two bags", later.txtDriverNote.getText().toString());
        // Row 0 is neither the last row nor due, so its start button is hidden.
        assertEquals(View.GONE, later.btnStartJob.getVisibility());
        JobsQueueAdapter.ViewHolder due = job(screen, 1);
        assertEquals("5002", due.txtJobNumber.getText().toString());
        // The last row is due and the session has no current job, so the plain start label is
        // shown.
        assertEquals("Start Job", due.btnStartJob.getText().toString());
        shadowOf(app).clearNextStartedActivities();

        due.btnStartJob.performClick();

        // Starting goes through a request, so the test waits for the launch; afterwards the
        // server's open job must report status id 4.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(CurrentJobActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, serverView("/job/open").getJSONObject("status").getInt("status_id"));
    }

    @Test
    public void onlyTheLastJobWhoseTimeHasComeCanStart() throws Exception {
        logIn("dana", "taxi-7");
        queue(103, 86400000);
        JobQueueActivity screen = openQueue(1);
        // A lone job a day ahead is the last row but not yet due, so it gets no button.
        assertEquals(View.GONE, job(screen, 0).btnStartJob.getVisibility());

        queue(101, -3600000);
        queue(102, -7200000);
        SessionService.getInstance(app).setCurrentJob(new JobObject().setJobId(90));
        // With a current job (id 90) set in the session, the three rows are 103, 101 and 102 in
        // order of descending start.
        screen = openQueue(3);
        // Job 101 is past due but not the last row, so its button stays hidden.
        assertEquals(View.GONE, job(screen, 1).btnStartJob.getVisibility());
        assertEquals(View.VISIBLE, job(screen, 2).btnStartJob.getVisibility());
        // The last row still shows its button, but with the in-progress text because a job is
        // already current.
        assertEquals("You have a job in-progress", job(screen, 2).btnStartJob.getText().toString());
    }

    @Test
    public void startMovesToTheNewLastRowAsJobsComeAndGo() throws Exception {
        logIn("dana", "taxi-7");
        queue(101, -3600000);
        queue(102, -7200000);
        RecyclerView list = (RecyclerView) openQueue(2).findViewById(R.id.jobHistoryRecyclerView);
        JobsQueueAdapter jobs = (JobsQueueAdapter) list.getAdapter();
        // Both jobs are due; row 1 (102, the earlier start) holds the button, and its job is kept
        // so it can be re-added.
        JobObject last = jobs.get(1);

        jobs.remove(1);
        // Once row 1 is removed, row 0 becomes last and, being due, must show the button; the wait
        // also covers the rebind after the change.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((JobsQueueAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0)).btnStartJob.getVisibility() == View.VISIBLE);
        jobs.add(1, last);
        // Re-inserting the job after row 0 makes row 0 no longer last, so its button must hide
        // again.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((JobsQueueAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0)).btnStartJob.getVisibility() == View.GONE);
    }

    @Test
    public void emptyQueueCountsZero() throws Exception {
        logIn("dana", "taxi-7");
        JobQueueActivity screen = openQueue(0);
        // idle() runs pending work so the total is read after the load has finished, not merely
        // after the zero-count wait passed.
        idle();
        assertEquals("0", ((TextView) screen.findViewById(R.id.txtTotalAmountOfJobs)).getText().toString());
    }
}
