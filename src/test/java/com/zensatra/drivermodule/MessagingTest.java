/*
 * Tests of dispatcher messages reaching the on-duty driver. They check the message dialog, replies
 * sent as a canned response joined with typed text, a status-bar notification while the app is
 * hidden, and filtering by recipient. Messages are either sent through the DispatchServer or
 * broadcast locally under the package-name action with a message:from_dispatcher extra.
 * lastMessageToBase() signs in to the server as the base account, separately from the app, to read
 * the driver's reply as dispatch would. messageDialog() waits until the latest alert is showing
 * and has a reply field.
 */
package com.zensatra.drivermodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zensatra.drivermodule.services.SessionService;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages from dispatch. */
public class MessagingTest extends DriverAppTestCase {

    private JSONObject lastMessageToBase() throws Exception {
        // Authenticates straight against the server route, bypassing the app, and keeps the
        // returned access token id.
        String token = server.route("POST", "/auth", null, new JSONObject("{\"username\": \"base\", \"password\": \"base-1\"}"), null)
                .getJSONObject("data").getString("access_token_id");
        return server.route("GET", "/message/recent", new HashMap<String, String>(), new JSONObject(), token).optJSONObject("data");
    }

    private AlertDialog messageDialog() throws Exception {
        // The reply field is required so that other alerts shown during the test are not taken for
        // the message dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.reply) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void messageOnScreenIsAnsweredWithACannedAndTypedReply() throws Exception {
        goOnDuty();
        // dispatch returns the created message, and its id is used below to mark it read.
        JSONObject sent = dispatch("message", "{\"to_employee_id\": 7, \"message\": \"Pick up at door 3\"}").getJSONObject("data");

        AlertDialog dialog = messageDialog();
        assertEquals("Message from Base (Base Dispatch)", shadowOf(dialog).getTitle().toString());
        assertEquals("Pick up at door 3", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.messageDate)).getText().toString().contains(" at "));
        Spinner canned = (Spinner) dialog.findViewById(R.id.canned_responses);
        assertEquals(4, canned.getAdapter().getCount());

        // The neutral button sends. With no reply text, it only shows a toast and leaves the
        // dialog open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("Please enter a message to send", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Canned item 1 plus the typed "eta 5 min" reaches the server as "On my way. Eta 5 min":
        // the two are joined by ". " and the typed text is capitalised.
        canned.setSelection(1);
        ((EditText) dialog.findViewById(R.id.reply)).setText("eta 5 min");
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        waitFor(() -> !dialog.isShowing());
        assertEquals("Your message has been successfully sent", ShadowToast.getTextOfLatestToast());
        assertEquals("On my way. Eta 5 min", lastMessageToBase().getString("message"));
        // Marking the dispatched message read on the server gives is_read 1.
        JSONObject read = server.route("POST", "/message/" + sent.getInt("message_id") + "/markasread", null, new JSONObject(),
                SessionService.getInstance(app).getKeyAccessToken()).getJSONObject("data");
        assertEquals(1, read.getInt("is_read"));
    }

    @Test
    public void replySentAsANewMessageArrivesLeavesTheNewOneOpen() throws Exception {
        goOnDuty();
        dispatch("message", "{\"to_employee_id\": 7, \"message\": \"Pick up at door 3\"}");
        AlertDialog first = messageDialog();
        ((EditText) first.findViewById(R.id.reply)).setText("ok");
        first.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // The second message arrives synchronously while the first reply is still being sent.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(app.getPackageName()).putExtra("message:from_dispatcher",
                "{\"message_id\": 6, \"message\": \"Also call base\", \"date_created\": \"2026-12-10 10:00:00\","
                        + " \"from_user\": {\"employee_id\": 1, \"first_name\": \"Base\"}, \"to_user\": {\"employee_id\": 7}}"));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Also call base", ((TextView) second.findViewById(R.id.message)).getText().toString());

        waitFor(() -> "Your message has been successfully sent".equals(ShadowToast.getTextOfLatestToast()));
        // The first reply's success toast must not close the dialog showing the newer message.
        assertTrue(second.isShowing());
    }

    @Test
    public void messageWhileHiddenGoesToTheStatusBar() throws Exception {
        goOnDuty();
        // With home paused, the message goes to the status bar instead of a dialog.
        home.pause();

        dispatch("message", "{\"to_employee_id\": 7, \"message\": \"Call base\"}");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(12323444) != null);
        assertEquals("New Message", shadowOf(shadowOf(notifications).getNotification(12323444)).getContentTitle());
        assertEquals("Call base", shadowOf(shadowOf(notifications).getNotification(12323444)).getContentText());
    }

    @Test
    public void onlyMessagesForThisDriverOrEveryoneShow() throws Exception {
        goOnDuty();
        // Recipient 0 addresses every driver, so driver 7 sees it in a dialog.
        dispatch("message", "{\"to_employee_id\": 0, \"message\": \"Roads closed downtown\"}");
        AlertDialog toAll = messageDialog();
        assertEquals("Roads closed downtown", ((TextView) toAll.findViewById(R.id.message)).getText().toString());
        toAll.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // This message is addressed to employee 8, not the signed-in driver 7.
        Intent forSam = new Intent(app.getPackageName()).putExtra("message:from_dispatcher",
                "{\"message_id\": 5, \"message\": \"Sam only\", \"date_created\": \"2026-12-10 10:00:00\","
                        + " \"from_user\": {\"employee_id\": 1}, \"to_user\": {\"employee_id\": 8}}");
        LocalBroadcastManager.getInstance(app).sendBroadcast(forSam);
        idle();

        // No new dialog opens for it: the latest dialog is still the one for everyone, and it is
        // closed.
        assertEquals("Roads closed downtown", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
