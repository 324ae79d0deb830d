/*
 * Posts base64-encoded stream data to /radio together with the logged-in employee's id.
 */
package com.zensatra.drivermodule.api;

import android.content.Context;

import com.android.volley.Response;
import com.zensatra.drivermodule.services.SessionService;

import java.util.HashMap;

import org.json.JSONObject;

public class ApiRadio extends ApiClient {

    Context mContext;

    public ApiRadio(Context c) {
        super(c);
        // The context is kept because broadcast looks up the session at send time.
        mContext = c;
    }

    public void broadcast(String base64Data, Response.Listener<JSONObject> callback) {

        SessionService sess = SessionService.getInstance(mContext);

        HashMap<String, String> params = new HashMap<>();
        params.put("stream", base64Data);
        // A user must be logged in, since getLoggedInUser is dereferenced directly.
        params.put("user_id", Integer.toString(sess.getLoggedInUser().getEmployeeId()));

        super.post("/radio", params, callback);

    }

}
