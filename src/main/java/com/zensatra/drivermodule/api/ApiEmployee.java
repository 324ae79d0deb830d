/*
 * Wraps employee endpoints on ApiClient's authenticated calls: location updates, fetching and
 * validating the employee, and logout. Both validate overloads read the app's version name and
 * send it with an on-duty request and a validate request. The two requests are enqueued one after
 * the other without waiting for each other's response. Employee responses are turned into an
 * EmployeeObject by handleEmployeeResponse, which reports null whenever the response is flagged as
 * an error or cannot be parsed.
 */
package com.zensatra.drivermodule.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Response;
import com.zensatra.drivermodule.api.callback.ApiEmployeeCallback;
import com.zensatra.drivermodule.model.EmployeeObject;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.ObjectFactory;

import java.util.HashMap;

import org.json.JSONObject;

public class ApiEmployee extends ApiClient {

  public ApiEmployee(Context context) {
    super(context);
  }

  /** update the location of a driver */
  public void updateLocation(double latitude, double longitude, float accuracy, JobObject job, Response.Listener<JSONObject> onSuccess) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("latitude", Double.toString(latitude));
    params.put("longitude", Double.toString(longitude));
    // A negative accuracy is left out of the body, so -1 sends only latitude and longitude. The
    // job_id is added only when a job is given.
    if (accuracy >= 0) {
      params.put("accuracy", Float.toString(accuracy));
    }
    if (job != null) {
      params.put("job_id", Integer.toString(job.getJobId()));
    }
    super.post("/employee/updatelocation", params, onSuccess);
  }


  /**
   * The response goes through handleEmployeeResponse, so the callback receives an EmployeeObject
   * or null.
   */
  public void get(final ApiEmployeeCallback callback) {
      super.get("/employee", new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          handleEmployeeResponse(response, callback, "validate");
        }
      });
  }


  public void validate(final ApiEmployeeCallback callback, Context context) {

    String versionName = null;

    // With a null context, or an unknown package name, the version key is simply left out.
    if (context != null) {
      try {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(
                context.getPackageName(), 0);
        versionName = info.versionName;
      } catch (PackageManager.NameNotFoundException e) {
        Log.e("ZensaTra", e.getMessage());
      }
    }

    HashMap<String, String> params = new HashMap<String, String>();
    if (versionName != null) params.put("dispatch_app_version", versionName);
    // The on-duty response is ignored. The same params map is also the body of the validate
    // request below.
    super.post("/employee/onduty", params, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        // NOOP
      }
    });

    super.put("/employee/validate", params, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        handleEmployeeResponse(response, callback, "validate");
      }
    });
  }

  /**
   * Adds the version to the caller's own map, which is then sent as the body of both requests.
   */
  public void validate(HashMap<String, String> params, final Response.Listener<JSONObject> onSuccess, Context context) {

    String versionName = null;

    if (context != null) {
      try {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(
                context.getPackageName(), 0);
        versionName = info.versionName;
      } catch (PackageManager.NameNotFoundException e) {
        Log.e("ZensaTra", e.getMessage());
      }
    }

    if (versionName != null) params.put("dispatch_app_version", versionName);

    super.put("/employee/onduty", params, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        Log.d("validate:","marked as on duty");
      }
    });

    super.post("/employee/validate", params, onSuccess);
  }


  /**
   * Sends an empty JSON body. This is the only call here that uses the four-argument post, so
   * transport errors reach the caller.
   */
  public void logout(Response.Listener<JSONObject> onSuccess, Response.ErrorListener errorListener) {
    HashMap<String, String> params = new HashMap<String, String>();
    super.post("/employee/logout", params, onSuccess, errorListener);
  }

  /**
   * Any exception during parsing is logged under the tag in "from", and the callback then receives
   * null, just as it does for an error response.
   */
  private void handleEmployeeResponse(JSONObject response, ApiEmployeeCallback callback, String from) {
    ApiResponse apiResponse = new ApiResponse(response);
    if (apiResponse.hasError()) {
      callback.onComplete(null);
    } else {
      try {
        EmployeeObject employee = ObjectFactory.createEmployeeObjectFromJson(apiResponse.getDataObject().toString());
        callback.onComplete(employee);
      } catch (Exception e) {
        Log.e(from, e.getMessage());
        callback.onComplete(null);
      }
    }
  }

}
