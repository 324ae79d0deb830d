/*
 * Adds driver calls to ApiClient's authenticated GET: locations are passed through raw, and queued
 * jobs are turned from the response's data array into JobObject instances for an ApiJob callback.
 */
package com.zensatra.drivermodule.api;

import android.content.Context;

import com.android.volley.Response;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.ObjectFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiDriver extends ApiClient {

  public ApiDriver(Context context) {
    super(context);
  }

  public void getLocations(Response.Listener<JSONObject> onSuccess) {
    super.get("/driver/locations", onSuccess);
  }

  public void getQueue(final ApiJob.ApiJobsCallback onSuccess) {

    super.get("/driver/queuedjobs", new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        try {
          ApiResponse apiResponse = new ApiResponse(response);
          JSONArray jobs = apiResponse.getDataArray();

          // When ApiResponse finds no data array, the callback gets an empty array rather than
          // null.
          JobObject[] jobObjects = new JobObject[jobs != null ? jobs.length() : 0];

          if (jobs != null) {
            for (int i=0;i<jobs.length();i++){
              JobObject job = ObjectFactory.createJobObjectFromJSON(jobs.getJSONObject(i).toString());
              jobObjects[i] = job;
            }
          }

          // A JSONException from any element skips this line, so the callback never runs for that
          // response.
          onSuccess.onComplete(jobObjects);

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

  }


}
