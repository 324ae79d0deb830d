/*
 * Sends messages, marks them as read and fetches driver messages by posting to or getting fixed
 * /message paths, passing each raw JSON reply to the caller's listener without parsing it.
 */
package com.zensatra.drivermodule.api;

import android.content.Context;

import com.android.volley.Response;
import com.zensatra.drivermodule.model.MessageObject;

import java.util.HashMap;

import org.json.JSONObject;

public class ApiMessage extends ApiClient {

    public ApiMessage(Context c) {
        super(c);
    }

    public void send(Integer toUserId, String text, Response.Listener<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        // toUserId must not be null, since toString is called on it; it goes out as the recipient
        // employee id.
        params.put("to_employee_id", toUserId.toString());
        params.put("message", text);

        super.post("/message", params, callback);
    }

    /**
     * Marks a message as read
     * @param messageObject MessageObject to mark as read
     * @param callback Success callback
     */
    public void markAsRead(MessageObject messageObject, Response.Listener<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        super.post("/message/"+messageObject.getMessageId()+"/markasread", params, callback);
    }

    public void getCannedResponses(Response.Listener<JSONObject> callback) {
        // The type filter is fixed, so only the driver set of canned responses is requested.
        super.get("/message/cannedresponses?type=driver", callback);
    }

    public void getRecentMessage(Response.Listener<JSONObject> callback) {
        super.get("/message/recent", callback);
    }
}
