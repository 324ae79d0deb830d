/*
 * Shows an incoming message from the base in a modal dialog and lets the driver answer with a
 * canned response, free text, or both. popMessageDialog is the entry point: on its first call it
 * fetches the canned responses into a list kept for the life of this service. It opens the dialog
 * only when the message's recipient id is 0 or equals the logged-in user's id.
 * showInstantMessageDialog closes the dialog held in the shared field before building a new one.
 * Both buttons mark the message as read through ApiMessage, and REPLY also sends the composed text
 * to the sender's employee id.
 */
package com.zensatra.drivermodule.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.Utils;
import com.zensatra.drivermodule.api.ApiMessage;
import com.zensatra.drivermodule.model.MessageObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService {

    /**
     * Stays null until the first popMessageDialog call; after that the same list feeds the spinner
     * of every dialog this service shows.
     */
    private ArrayList<CharSequence> cannedResponses = null;

    /**
     * Holds only the latest dialog, which is the one dismissDialog closes.
     */
    private AlertDialog dialog;

    public MessagingService(){
    }

    public void showInstantMessageDialog(final Context context, final MessageObject message){

        dismissDialog();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final ApiMessage apiMessage = new ApiMessage(context);

        final View imView = inflater.inflate(R.layout.instant_message, null);
        final Spinner spinner = (Spinner) imView.findViewById(R.id.canned_responses);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);

        // Position 0 is a placeholder; the reply handler compares the selection with this exact
        // text, ignoring case, to tell whether a response was chosen.
        adapter.add("Select a response");

        // Expects popMessageDialog to have created the list already.
        adapter.addAll(this.cannedResponses);
        // setup the adapter
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        TextView dialogMessage = (TextView)imView.findViewById(R.id.message);
        dialogMessage.setText(message.getMessage());

        TextView messageDate = (TextView)imView.findViewById(R.id.messageDate);
        messageDate.setText(Utils.getLocalizedDate(message.getDateCreated()));

        // Not cancelable, so back and outside taps do nothing; it closes through CLOSE, a
        // successful reply or dismissDialog.
        dialog = new AlertDialog.Builder(context)
                .setView(imView)
                .setTitle("Message from Base (" + message.getFromUser().getFullName() + ")")
                .setCancelable(false)
                .setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApiMessage apiMessage = new ApiMessage(context);
                        apiMessage.markAsRead(message, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("markAsRead response:", response.toString());
                            }
                        });
                    }
                })
                .setNeutralButton("REPLY", null)
                .create();

        dialog.show();
        // A final local is needed for the inner class, since the field may point to a newer dialog
        // by the time the send response arrives.
        final AlertDialog messageDialog = dialog;

        // getButton returns null until the dialog is shown, so this must follow show(). A listener
        // set on the button itself replaces the dialog's default handling, which would dismiss it
        // on every press, so the dialog stays open after an empty or failed reply.
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Runs on every REPLY press, before the text is checked, so an empty or failed
                // reply still marks the message read.
                apiMessage.markAsRead(message, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("markAsRead response:", response.toString());
                    }
                });

                String messageString = "";
                String spinnerText = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();

                if (!spinnerText.equalsIgnoreCase("Select a response")){
                    messageString = spinnerText;
                }

                EditText reply = (EditText)imView.findViewById(R.id.reply);

                // Free text alone is sent as typed; with a canned response chosen, the text is
                // appended after a period with its first letter capitalised, e.g. "On my way" and
                // "running late" give "On my way. Running late".
                if (messageString.isEmpty() && !reply.getText().toString().isEmpty()){
                    messageString = reply.getText().toString();
                }
                else if (!messageString.isEmpty() && !reply.getText().toString().isEmpty()){
                    messageString += ". " + reply.getText().toString().substring(0, 1).toUpperCase() + reply.getText().toString().substring(1);
                }

                if (!messageString.isEmpty()){

                    apiMessage.send(message.getFromUser().getEmployeeId(), messageString,  new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // A null data.message counts as failure; a reply without a data
                                // object lands in the catch below.
                                if (response.getJSONObject("data").isNull("message")){
                                    DriverModuleController.getInstance().makeShortToast("Failed to send message, please try again", context);
                                }
                                else{
                                    DriverModuleController.getInstance().makeShortToast("Your message has been successfully sent", context);
                                    // Only this message's dialog is closed; a newer one stays
                                    // open.
                                    messageDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                DriverModuleController.getInstance().makeShortToast("Failed to send message, please try again. " + e.getMessage(), context);
                            }

                        }
                    });

                }
                else{
                    DriverModuleController.getInstance().makeShortToast("Please enter a message to send", context);
                }

            }
        });

    }


    /**
     * The list is assigned before the request, so a call made while the request is pending takes
     * the else branch and shows a dialog with only the responses added so far. A response that
     * fails to parse leaves the list non-null, so this service never fetches it again.
     */
    public void popMessageDialog(final Context context, final MessageObject msg){
        if (this.cannedResponses == null) {
            this.cannedResponses = new ArrayList<CharSequence>();

            ApiMessage apiMessage = new ApiMessage(context);

            apiMessage.getCannedResponses(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // make sure we have not already changed activities
                    if (context != null &&
                        !((Activity)context).isChangingConfigurations() &&
                        !((Activity) context).isFinishing()) {


                        // The check above casts the context to Activity, so callers must pass one;
                        // a finishing or recreating activity gets no responses and no dialog.
                        try {
                            JSONArray messages = response.getJSONArray("data");
                            for (int i = 0; i < messages.length(); i++) {
                                JSONObject message = messages.getJSONObject(i);
                                cannedResponses.add(message.getString("message"));
                            }

                            // A message addressed to another user shows nothing; the same test is
                            // repeated in the else branch for the cached case.
                            if (msg.getToUser().getEmployeeId() == 0 || msg.getToUser().getEmployeeId().equals(SessionService.getInstance(context).getLoggedInUser().getEmployeeId())) {

                                showInstantMessageDialog(context, msg);
                            }

                        } catch (JSONException e) {
                            DriverModuleController.getInstance().makeShortToast("Failed to load canned responses", context);
                        }
                    }



                }
            });


        } else {
            if (msg.getToUser().getEmployeeId() == 0 || msg.getToUser().getEmployeeId().equals(SessionService.getInstance(context).getLoggedInUser().getEmployeeId())) {

                showInstantMessageDialog(context, msg);
            }
        }
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    public void dismissDialog(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

}
