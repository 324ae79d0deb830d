/*
 * Tests the home screen, which lists dispatched offers in a RecyclerView with markers on a map,
 * and the JobService rules behind each offer's button label. Offers are found by job id rather
 * than by position, because the list is ordered 103, 102, 101. The tests cover distance text in a
 * comma-decimal locale, markers surviving a cab reload and a resume, the job-in-progress status
 * flash and its cleanup on destroy, and the location permission flow. They also cover opting in,
 * ignoring offers kept as a comma-separated id list in the session, company settings, row
 * recycling, and removal of a job that leaves dispatched status.
 */
package com.zensatra.drivermodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zensatra.drivermodule.DriverAppTestCase;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.adapter.JobsAdapter;
import com.zensatra.drivermodule.model.CarTypeObject;
import com.zensatra.drivermodule.model.EmployeeObject;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.JobStatusObject;
import com.zensatra.drivermodule.model.OptionObject;
import com.zensatra.drivermodule.services.JobService;
import com.zensatra.drivermodule.services.SessionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen, and opting in to or ignoring offers. */
public class HomeTest extends DriverAppTestCase {

    /**
     * The adapter is fetched again on each call, so helpers see whatever adapter the list
     * currently holds.
     */
    private static JobsAdapter jobs(MainActivity main) {
        return (JobsAdapter) ((RecyclerView) main.findViewById(R.id.jobRecyclerView)).getAdapter();
    }

    /**
     * Scans the adapter for the job id and returns that row's view holder. A missing id throws an
     * AssertionError that names it.
     */
    private static JobsAdapter.ViewHolder offer(MainActivity main, int jobId) {
        for (int i = 0; i < jobs(main).getItemCount(); i++) {
            if (jobs(main).get(i).getJobId() == jobId) {
                return (JobsAdapter.ViewHolder) row(main, R.id.jobRecyclerView, i);
            }
        }
        throw new AssertionError("no offer " + jobId);
    }

    /**
     * Counts markers by reading the map's private markers list through reflection.
     */
    private static int mapMarkers(MainActivity main) throws Exception {
        return ((List<?>) field(main.map, "markers")).size();
    }

    @Test
    public void homeListsOffersWithDistancePinsCabsAndDriver() throws Exception {
        MainActivity main = openHome();

        // Offers are listed newest id first: 103, 102, 101.
        assertEquals(Arrays.asList(103, 102, 101), Arrays.asList(jobs(main).get(0).getJobId(), jobs(main).get(1).getJobId(), jobs(main).get(2).getJobId()));
        JobsAdapter.ViewHolder first = offer(main, 101);
        assertEquals("12 Water St", first.txtTitle.getText().toString());
        assertEquals("0.18 mi - 0 mins", first.txtSubtitle.getText().toString());
        assertEquals("Sedan", first.txtSubtitle2.getText().toString());
        assertEquals("Blue door", first.txtPickupNotes.getText().toString());
        waitFor(() -> mapMarkers(main) == 4);
        assertEquals("Dana Reyes #12", ((TextView) main.findViewById(R.id.txtStatusBar)).getText().toString());
    }

    @Test
    public void pickupPinsStayWhenCabsReloadAndReturnOnResume() throws Exception {
        MainActivity main = goOnDuty();
        waitFor(() -> mapMarkers(main) == 4);

        main.getActiveDrivers();
        // Right after the reload starts, 3 markers remain, one per listed pickup. The fourth comes
        // back when the reload completes, so the pickup pins are never cleared.
        assertEquals(3, mapMarkers(main));
        waitFor(() -> mapMarkers(main) == 4);

        // After pause and resume, the list and markers must come back to three offers and four
        // markers.
        home.pause().resume();
        waitFor(() -> jobs(main).getItemCount() == 3 && mapMarkers(main) == 4);
    }

    @Test
    public void offersShowBeforeTheFirstLocationFix() throws Exception {
        goOnDuty();
        // A second home screen, built before any location fix reaches it, must still list all
        // three offers.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitFor(() -> jobs(main).getItemCount() == 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.jobRecyclerView).getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void distancesWorkWhereACommaMarksDecimals() throws Exception {
        MainActivity main = openHome();

        // The expected text keeps a dot as the decimal mark, the same as in the default locale.
        assertEquals("0.18 mi - 0 mins", offer(main, 101).txtSubtitle.getText().toString());
    }

    @Test
    public void currentJobFlashesInTheStatusBarUntilTheScreenCloses() throws Exception {
        logIn("dana", "taxi-7");
        SessionService.getInstance(app).setCurrentJob(new JobObject().setJobId(101).setStatus(new JobStatusObject().setStatusId(4)));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Job in Progress", ((TextView) screen.get().findViewById(R.id.txtStatusBar)).getText().toString());
        // Reads the private flash handler by reflection; hasMessagesOrCallbacks is a hidden
        // Handler method, reached through ReflectionHelpers.
        Handler flashing = (Handler) field(screen.get(), "jobInProgressWarningHandler");
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(flashing, "hasMessagesOrCallbacks"));

        screen.pause().stop().destroy();

        // Once the screen is destroyed, no flash callbacks may remain queued on the handler.
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(flashing, "hasMessagesOrCallbacks"));
    }

    @Test
    public void locationPermissionIsAskedThenTheListLoads() throws Exception {
        goOnDuty();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Location permission is requested with request code 1, and nothing loads until it is
        // granted.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(0, jobs(main).getItemCount());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calls the permission result by hand, as the system would after the grant dialog.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> jobs(main).getItemCount() == 3);

        // A denial result makes the screen finish itself.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
    }

    @Test
    public void optInJoinsThePool() throws Exception {
        MainActivity main = openHome();
        Button optIn = offer(main, 101).btnAcceptJob;
        assertEquals("Opt in", optIn.getText().toString());

        optIn.performClick();

        // The label changes at once, before the server records the pool entry.
        assertEquals("Opted In", optIn.getText().toString());
        waitFor(() -> serverView("/job/101").has("pool"));
        // Looking the row up again checks that the new label survives rebinding.
        assertEquals("Opted In", offer(main, 101).btnAcceptJob.getText().toString());
    }

    @Test
    public void offersThatCannotBeTakenSayWhy() throws Exception {
        MainActivity main = openHome();

        Button wrongCar = offer(main, 102).btnAcceptJob;
        assertEquals("Ineligible", wrongCar.getText().toString());
        wrongCar.performClick();
        idle();
        // Job 102 needs an SUV while the driver's car is a Sedan; job 103 is labelled Too Far.
        assertEquals("This job needs a car type of SUV", ShadowToast.getTextOfLatestToast());
        assertEquals("Too Far", offer(main, 103).btnAcceptJob.getText().toString());

        // get(2) is job 101 given the list order. Adding option 9, which the driver lacks, makes
        // it Ineligible, and auto_dispatch then overrides that with Auto.
        jobs(main).get(2).setJobOptions(new ArrayList<>(Arrays.asList(new OptionObject().setOptionId(9).setAlternateName("Wheelchair"))));
        assertEquals("Ineligible", offer(main, 101).btnAcceptJob.getText().toString());
        jobs(main).get(2).setDispatchType("auto_dispatch");
        assertEquals("Auto", offer(main, 101).btnAcceptJob.getText().toString());

        // Once the session holds any current job, other offers are labelled Has Job.
        SessionService.getInstance(app).setCurrentJob(jobs(main).get(1));
        assertEquals("Has Job", offer(main, 103).btnAcceptJob.getText().toString());
    }

    @Test
    public void ignoredOfferLeavesAndStaysOut() throws Exception {
        // Seeds an unrelated id, so the test shows a new id is appended after a comma and does not
        // replace the list.
        SessionService.getInstance(app).set(SessionService.KEY_IGNORED_JOB_IDS, "1101");
        MainActivity main = openHome();

        offer(main, 101).btnIgnoreJob.performClick();

        assertEquals("1101,101", SessionService.getInstance(app).getIgnoredJobs());
        assertEquals(2, jobs(main).getItemCount());
        // A fresh screen reads the stored list; the idle afterwards confirms the ignored offer
        // does not come back late.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> jobs(again).getItemCount() == 2);
        idle();
        assertEquals(2, jobs(again).getItemCount());
    }

    @Test
    public void companySettingsMaskAddressAndHideIgnore() throws Exception {
        dispatch("settings", "{\"driver_app_mask_home_address\": \"1\", \"allow_driver_to_ignore_jobs\": \"0\"}");
        MainActivity main = openHome();

        JobsAdapter.ViewHolder row = offer(main, 101);
        // Masking replaces the house number with three asterisks.
        assertEquals("*** Water St", row.txtTitle.getText().toString());
        assertEquals(View.GONE, row.btnIgnoreJob.getVisibility());
    }

    @Test
    public void recycledOfferRowShowsItsOwnTitleAndButtons() throws Exception {
        MainActivity main = openHome();
        // Row 1 (job 102) becomes auto dispatch and loses its short name. Its holder is then bound
        // to position 0 and back to 1, checking that each bind resets the title and the ignore
        // button rather than keeping what the last job set.
        jobs(main).get(1).setDispatchType("auto_dispatch").getPickupLocation().setShortName(null);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.jobRecyclerView);
        JobsAdapter.ViewHolder recycled = (JobsAdapter.ViewHolder) row(main, R.id.jobRecyclerView, 1);

        list.getAdapter().bindViewHolder(recycled, 0);
        assertEquals(View.VISIBLE, recycled.txtTitle.getVisibility());
        assertEquals(View.VISIBLE, recycled.btnIgnoreJob.getVisibility());
        list.getAdapter().bindViewHolder(recycled, 1);
        assertEquals(View.GONE, recycled.btnIgnoreJob.getVisibility());
    }

    @Test
    public void jobLeavingDispatchedStatusLeavesTheList() throws Exception {
        MainActivity main = openHome();

        // Status id 3 is not dispatched, so the job leaves both the list and the map: 3 offers
        // drop to 2, and 4 markers drop to 3.
        main.handleIncomingJob(new JobObject().setJobId(101).setStatus(new JobStatusObject().setStatusId(3)));

        assertEquals(2, jobs(main).getItemCount());
        assertEquals(3, mapMarkers(main));
    }

    @Test
    public void eligibilityRules() {
        JobService rules = new JobService(app);
        EmployeeObject driver = new EmployeeObject().setCarType(new CarTypeObject().setName("Sedan"));
        JobObject job = new JobObject();

        // A job with no car types accepts any car. Names match ignoring case, so SEDAN matches
        // Sedan. A driver with no car type fails once the job lists one.
        assertTrue(rules.hasRightVehicleType(driver, job));
        job.setCarTypes(new ArrayList<>(Arrays.asList(new CarTypeObject().setName("SEDAN"))));
        assertTrue(rules.hasRightVehicleType(driver, job));
        assertFalse(rules.hasRightVehicleType(new EmployeeObject(), job));

        // Each option the job lists must be among the driver's options. Option 3 alone fails, and
        // the driver holding options 3 and 4 passes.
        assertTrue(rules.meetsFilterRequirements(driver, job));
        job.setJobOptions(new ArrayList<>(Arrays.asList(new OptionObject().setOptionId(3))));
        assertFalse(rules.meetsFilterRequirements(driver, job));
        driver.setOptions(new ArrayList<>(Arrays.asList(new OptionObject().setOptionId(3), new OptionObject().setOptionId(4))));
        assertTrue(rules.meetsFilterRequirements(driver, job));

        // With no limit the check passes. At limit 5.0, a distance of 5.0 fails and 4.99 passes,
        // so the driver must be strictly inside the limit.
        assertTrue(rules.meetsDistanceRequirements(driver, job));
        job.setDistanceLimit(5.0).setDriverDistance(5.0);
        assertFalse(rules.meetsDistanceRequirements(driver, job));
        job.setDriverDistance(4.99);
        assertTrue(rules.meetsDistanceRequirements(driver, job));
    }

    @Test
    public void onlyIgnoredDispatchedJobsCountAsIgnored() {
        // The stored ignored list is "12,45". Job 45 counts as ignored in status 2 but not in
        // status 3, and job 7, which is not listed, never counts.
        SessionService.getInstance(app).set(SessionService.KEY_IGNORED_JOB_IDS, "12,45");
        JobService rules = new JobService(app);
        JobObject job = new JobObject().setJobId(45).setStatus(new JobStatusObject().setStatusId(2));

        assertTrue(rules.isIgnoredJob(job));
        assertFalse(rules.isIgnoredJob(job.setStatus(new JobStatusObject().setStatusId(3))));
        assertFalse(rules.isIgnoredJob(new JobObject().setJobId(7).setStatus(new JobStatusObject().setStatusId(2))));
    }
}
