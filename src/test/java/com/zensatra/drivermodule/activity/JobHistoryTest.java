/*
 * Drives the job history screen under Robolectric against the test server. A helper builds the
 * activity and replaces its date range between create and resume; each test then waits on the
 * recycler's adapter for rows to arrive. One test widens the range with the show button and checks
 * that a row displays its job and opens the summary for that job. The other rebinds a holder to a
 * different job and removes a row, checking that a holder shows only its current data and that a
 * click opens the job it displays.
 */
package com.zensatra.drivermodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zensatra.drivermodule.DriverAppTestCase;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.adapter.JobsHistoryAdapter;
import com.zensatra.drivermodule.services.SessionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job history. */
public class JobHistoryTest extends DriverAppTestCase {

    /**
     * The history screen, which opens on the last week (MM-dd-yyyy), with these dates set before it
     * resumes, so that its first load asks for them alone.
     */
    private JobHistoryActivity openHistory(String fromDate, String toDate) {
        ActivityController<JobHistoryActivity> controller = Robolectric.buildActivity(JobHistoryActivity.class).create();
        EditText from = (EditText) controller.get().findViewById(R.id.txtFromDate);
        // The default from date must already have the two-digit, two-digit, four-digit shape
        // before it is replaced, so a change in the screen's date format fails here.
        assertTrue(from.getText().toString().matches("\\d\\d-\\d\\d-\\d{4}"));
        from.setText(fromDate);
        ((EditText) controller.get().findViewById(R.id.txtToDate)).setText(toDate);
        // The rest of the lifecycle runs only after both fields hold the given dates; visible()
        // lets the recycler lay out the view holders that the tests look up.
        return controller.start().postCreate(null).resume().visible().get();
    }

    @Test
    public void historyBetweenDatesOpensASummary() throws Exception {
        logIn("dana", "taxi-7");
        // waitFor polls until its condition holds; the screen opens only once the login has left a
        // company in the session.
        waitFor(() -> SessionService.getInstance(app).getCompany() != null);
        // This range starts one day later than the one used in the second test, so the first load
        // should hold exactly one row.
        JobHistoryActivity screen = openHistory("12-11-2026", "12-31-2026");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.jobHistoryRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        ((EditText) screen.findViewById(R.id.txtFromDate)).setText("12-10-2026");
        screen.findViewById(R.id.btnShowHistory).performClick();
        // The holder check is also needed because the count can change before the recycler has
        // laid out row 0.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);

        JobsHistoryAdapter.ViewHolder first = (JobsHistoryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        // Row 0 shows job number 4990, but its id, checked below, is 90, and the price is shown as
        // dollars with two decimals.
        assertEquals("4990", first.txtJobNumber.getText().toString());
        assertEquals("Wall St", first.txtPickupLocation.getText().toString());
        assertEquals("Empire State Bldg", first.txtDropoffLocation.getText().toString());
        assertEquals("$27.00", first.txtPrice.getText().toString());
        // Clearing earlier launches means the intent read below can only come from the card click.
        shadowOf(app).clearNextStartedActivities();

        first.historyCardContainer.performClick();

        Intent summary = shadowOf(app).getNextStartedActivity();
        assertEquals(JobSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(90, summary.getIntExtra("jobId", 0));
    }

    @Test
    public void rowsShowAndOpenTheirOwnJobAfterRecyclingOrShifting() throws Exception {
        logIn("dana", "taxi-7");
        // This range already covers both jobs, so no reload is needed.
        JobHistoryActivity screen = openHistory("12-10-2026", "12-31-2026");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.jobHistoryRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        JobsHistoryAdapter jobs = (JobsHistoryAdapter) list.getAdapter();

        JobsHistoryAdapter.ViewHolder recycled = (JobsHistoryAdapter.ViewHolder) row(screen, R.id.jobHistoryRecyclerView, 1);
        jobs.get(0).setDropoffLocation(null);
        // Binding row 1's holder to position 0 mimics recycling: a holder that showed one job is
        // reused for another whose drop-off was just cleared.
        jobs.bindViewHolder(recycled, 0);
        // The drop-off date must be hidden even though the holder's previous job had one, so
        // binding has to reset the view and not only set it when a value exists.
        assertEquals(View.GONE, recycled.txtDropoffDate.getVisibility());

        JobsHistoryAdapter.ViewHolder second = (JobsHistoryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1);
        // Removing job 0 shifts the list under the held row; the click must still open job 91, the
        // job that row shows.
        jobs.remove(0);
        shadowOf(app).clearNextStartedActivities();
        second.historyCardContainer.performClick();

        assertEquals(91, shadowOf(app).getNextStartedActivity().getIntExtra("jobId", 0));
    }
}
