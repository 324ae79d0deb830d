/*
 * Drives the job summary and payment screen end to end. A helper logs in, assigns job 101 to
 * driver 7, walks it through accept, arrival, pick-up and completion on the in-process server,
 * then opens the summary for a chosen id and waits for its details. Tests edit price and tip
 * through a dialog, complete the job by cash, feed a Square result for credit, and read the job
 * back with a notifybase post to check payment status, method and actual price. Other tests cover
 * rejected and zero prices, the setting that blocks editing, the Square-not-installed message,
 * editing before the job loads, and a job that is already paid.
 */
package com.zensatra.drivermodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zensatra.drivermodule.DriverAppTestCase;
import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.services.SessionService;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The job summary and payment. */
public class JobSummaryTest extends DriverAppTestCase {

    /**
     * Posts an action for job 101 directly to the in-process server with the session's access
     * token and returns the reply's data object; the tests use notifybase this way to read back
     * payment fields.
     */
    private JSONObject drive(String action, String body) throws Exception {
        return server.route("POST", "/job/101/" + action, new HashMap<String, String>(), new JSONObject(body),
                SessionService.getInstance(app).getKeyAccessToken()).getJSONObject("data");
    }

    /** The driver has taken job 101 from 12 Water St to Times Sq; its summary opens. */
    private JobSummaryActivity openSummary(int jobId) throws Exception {
        logIn("dana", "taxi-7");
        dispatch("assign", "{\"job_id\": 101, \"driver_id\": 7}");
        // The four posts move job 101 through accept, in front, picked up and completed in that
        // order; pick-up and completion send the coordinates of each end.
        drive("driveraccepted", "{}");
        drive("infront", "{}");
        drive("pickedup", "{\"latitude\": 40.7150, \"longitude\": -74.0080}");
        drive("completed", "{\"latitude\": 40.7580, \"longitude\": -73.9855}");
        waitFor(() -> SessionService.getInstance(app).getCompany() != null);
        // The jobId extra picks the job shown, so openSummary(90) still prepares job 101 but opens
        // the already-paid job 90.
        JobSummaryActivity summary = Robolectric.buildActivity(JobSummaryActivity.class,
                new Intent(app, JobSummaryActivity.class).putExtra("jobId", jobId)).setup().get();
        // An empty pick-up field means the job has not loaded yet, so waiting on it keeps the
        // assertions from reading blank views.
        waitFor(() -> text(summary, R.id.txtPickupLocation).length() > 0);
        return summary;
    }

    private static String text(JobSummaryActivity summary, int id) {
        return ((TextView) summary.findViewById(id)).getText().toString();
    }

    /**
     * Opens the price dialog from the edit image, fills in price and tip, confirms with the
     * positive button and idles so the final-price label is updated before callers assert; it is
     * package-visible so other tests can reuse it.
     */
    static void editPrice(JobSummaryActivity summary, String price, String tip) {
        summary.findViewById(R.id.imgEditPrice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etxtPrice)).setText(price);
        ((EditText) dialog.findViewById(R.id.etxtTip)).setText(tip);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void cashPaymentWithEditedTipCompletesTheJob() throws Exception {
        JobSummaryActivity summary = openSummary(101);
        assertEquals("12 Water St", text(summary, R.id.txtPickupLocation));
        assertEquals("Times Sq", text(summary, R.id.txtDropoffLocation));
        assertEquals("3.20 mi", text(summary, R.id.txtDistance));
        assertEquals("$24.50", text(summary, R.id.txtSuggestedPrice));
        // Before any edit, the final price equals the suggested one.
        assertEquals("$24.50", text(summary, R.id.txtFinalPrice));

        editPrice(summary, "30", "5");
        // A price of 30 plus a tip of 5 gives a final price of $35.00, the sum of the two.
        assertEquals("$35.00", text(summary, R.id.txtFinalPrice));
        summary.findViewById(R.id.btnCompleteJob).performClick();

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        JSONObject job = drive("notifybase", "{}");
        assertEquals("paid", job.getString("payment_status"));
        assertEquals("cash", job.getString("payment_method"));
        // The server records cash, paid, and 35.0, so the tip is included in the actual price.
        assertEquals(35.0, job.getDouble("actual_price"), 0);
    }

    @Test
    public void zeroPriceIsRefusedWhenTheDriverSetsPrices() throws Exception {
        JobSummaryActivity summary = openSummary(101);

        editPrice(summary, "30", ".");
        // A tip of "." is not a number, so the entry is refused with a toast and the final price
        // keeps its $24.50.
        assertEquals("Invalid price amount", ShadowToast.getTextOfLatestToast());
        assertEquals("$24.50", text(summary, R.id.txtFinalPrice));

        editPrice(summary, "", "");
        // Empty price and tip pass the dialog and count as zero.
        assertEquals("$0.00", text(summary, R.id.txtFinalPrice));
        summary.findViewById(R.id.btnCompleteJob).performClick();
        idle();

        // Completing with a zero total raises the same toast, and the server still reports the job
        // as pending.
        assertEquals("Invalid price amount", ShadowToast.getTextOfLatestToast());
        assertEquals("pending", drive("notifybase", "{}").getString("payment_status"));
    }

    @Test
    public void withoutPriceEditingTheSuggestedPriceIsCharged() throws Exception {
        // Setting "0" before the summary opens turns off driver price editing.
        dispatch("settings", "{\"allow_driver_to_edit_final_price\": \"0\"}");
        JobSummaryActivity summary = openSummary(101);
        assertEquals(View.GONE, summary.findViewById(R.id.imgEditPrice).getVisibility());
        Dialog shown = ShadowDialog.getLatestDialog();
        summary.findViewById(R.id.txtFinalPrice).performClick();
        summary.findViewById(R.id.finalPriceContainer).performClick();
        // The latest dialog was captured before both clicks, so an editor opened by either view
        // would have replaced it.
        assertSame(shown, ShadowDialog.getLatestDialog());

        summary.findViewById(R.id.btnCompleteJob).performClick();

        // Without editing, completion charges the suggested 24.50.
        waitFor(() -> "paid".equals(drive("notifybase", "{}").getString("payment_status")));
        assertEquals(24.5, drive("notifybase", "{}").getDouble("actual_price"), 0);
    }

    @Test
    public void creditGoesToSquareWhichCannotCharge() throws Exception {
        PackageInfo square = new PackageInfo();
        square.packageName = "com.squareup";
        // A package named com.squareup is registered in the shadow package manager; the test still
        // expects the not-installed message after the Square button is pressed, and no payment is
        // recorded.
        shadowOf(app.getPackageManager()).installPackage(square);
        JobSummaryActivity summary = openSummary(101);

        summary.findViewById(R.id.rdCredit).performClick();
        assertEquals(View.VISIBLE, summary.findViewById(R.id.btnOpenSquare).getVisibility());
        summary.findViewById(R.id.btnOpenSquare).performClick();

        assertEquals("Square Register is not installed", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("pending", drive("notifybase", "{}").getString("payment_status"));
    }

    @Test
    public void squareChargeRecordsThePriceWithTheTip() throws Exception {
        JobSummaryActivity summary = openSummary(101);
        editPrice(summary, "30", "5");

        // The result is fed directly as Square's reply: request code 1, RESULT_OK and a client
        // transaction id; the screen then records a credit payment of price plus tip, 35.0.
        summary.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("com.squareup.register.CLIENT_TRANSACTION_ID", "sq-1"));

        waitFor(() -> "paid".equals(drive("notifybase", "{}").getString("payment_status")));
        assertEquals("credit", drive("notifybase", "{}").getString("payment_method"));
        assertEquals(35.0, drive("notifybase", "{}").getDouble("actual_price"), 0);
    }

    @Test
    public void priceCannotBeEditedBeforeTheJobLoads() throws Exception {
        logIn("dana", "taxi-7");
        // Stopping the request queue keeps job 90 from ever loading.
        DriverModuleController.getInstance().getRequestQueue(app).stop();
        JobSummaryActivity summary = Robolectric.buildActivity(JobSummaryActivity.class,
                new Intent(app, JobSummaryActivity.class).putExtra("jobId", 90)).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();

        summary.findViewById(R.id.imgEditPrice).performClick();

        // The price dialog must not open for an unloaded job, so the latest dialog is unchanged.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void paidJobShowsItsPaymentAndGoesBack() throws Exception {
        JobSummaryActivity summary = openSummary(90);
        // Job 90 is already paid; the go-back button appearing shows the paid layout is in place.
        waitFor(() -> summary.findViewById(R.id.btnGoBack).getVisibility() == View.VISIBLE);
        assertEquals("PAID", text(summary, R.id.txtPaymentStatus));
        assertEquals("CASH", text(summary, R.id.txtPaymentMethod));
        assertEquals("$27.00", text(summary, R.id.txtFinalPrice));
        // A paid job offers no complete button.
        assertEquals(View.GONE, summary.findViewById(R.id.btnCompleteJob).getVisibility());

        summary.findViewById(R.id.btnGoBack).performClick();
        // Going back finishes the activity rather than starting another screen.
        assertTrue(summary.isFinishing());
    }
}
