/*
 * Sends JSON requests to the driver backend through a shared Volley queue and filters every
 * authenticated response before it reaches the caller. The URL is the base URL from
 * DriverModuleController plus an endpoint path, and the queue comes from that controller too, so
 * every ApiClient and subclass uses the same queue. The login call sends a fixed API-key header
 * and hands the raw response to the caller's listeners. The get, post, put and delete calls
 * enqueue nothing unless SessionService reports a logged-in user, and they add the stored access
 * token as a header when the request is sent. Their responses that carry a non-null "error" field
 * are logged as Answers custom events and sent to handleApiErrorResponse instead of onSuccess, and
 * three error messages clear the session and cancel all queued requests.
 */
package com.zensatra.drivermodule.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.services.SessionService;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

  /**
   * With zero retries in each DefaultRetryPolicy below, a request gets one attempt and fails with
   * a VolleyError once this 30-second timeout passes.
   */
  private static final int TIMEOUT_MS = 30000;
  /**
   * Read on every authenticated call for the login check and the access token, and cleared by
   * handleApiErrorResponse on a session-ending error.
   */
  protected SessionService mSessionService;
  /**
   * Shared queue from DriverModuleController, so the cancelAll in handleApiErrorResponse reaches
   * requests made by every client instance.
   */
  protected RequestQueue mRequestQueue;
  /**
   * Used for the error toasts and for the lazy Fabric start in logCrashlyticsCustomEvent.
   */
  Context mContext;

  public ApiClient(Context context) {
    mContext = context;
    mSessionService = SessionService.getInstance(context);
    mRequestQueue = DriverModuleController.getInstance().getRequestQueue(context);
  }

  /**
   * Runs whether or not a session exists, and unlike the calls below it passes responses and
   * errors straight to the caller: no "error"-field check, no Answers event and no toast.
   */
  public void authenticate(String username, String password, Response.Listener<JSONObject> onSuccess, Response.ErrorListener onError) {

    Map<String, String> params = new HashMap<String, String>();
    params.put("username", username);
    params.put("password", password);

    // The body becomes a flat JSON object such as {"username": u, "password": p}, posted to the
    // base URL plus "/auth".
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getPath("/auth"), new JSONObject(params), onSuccess, onError) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        // Only the API-key header is sent, because no access token exists before login.
        headers.put("x-api-key", "YOUR_API_KEY");
        return headers;
      }
    };
    // Caching is off so Volley neither stores nor replays a response, and zero retries mean a
    // timed-out request is not sent a second time.
    jsonObjectRequest.setShouldCache(false);
    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    mRequestQueue.add(jsonObjectRequest);
  }

  /**
   * When SessionService reports no login, nothing is sent and no listener is ever called.
   * Transport errors are only logged, so the caller never learns that the request failed.
   */
  public void post(final String endpoint, final Map<String, String> params, final Response.Listener<JSONObject> onSuccess) {
    Log.i("ApiClient POST:", endpoint);

    if (mSessionService.isLoggedIn()) {
      JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getPath(endpoint), new JSONObject(params), new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          try {
            // A null response produces a logged event only, and onSuccess is not called.
            if (response == null) {
              logCrashlyticsCustomEvent("Response Error", getPath(endpoint), new JSONObject(params).toString(), "Response is null");
            } else if (!response.isNull("error")) {
              logCrashlyticsCustomEvent("Response Error", getPath(endpoint), new JSONObject(params).toString(), response.getString("error"));
              // The raw value goes to the handler because the server may send the error either as
              // a string or as an object with a "message" field.
              handleApiErrorResponse(response.get("error"));
            } else {
              onSuccess.onResponse(response);
            }
          } catch (JSONException e) {
            // A parse failure is only logged, and neither the toast nor onSuccess runs.
            logCrashlyticsCustomEvent("JSONException", getPath(endpoint), new JSONObject(params).toString(), e.toString());
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // The request body is rebuilt from params here only to attach it to the logged event.
          logCrashlyticsCustomEvent("VolleyError", getPath(endpoint), new JSONObject(params).toString(), error.toString());
          Log.e("** ApiClientError: ", error.toString() + " -- From endpoint: " + getPath(endpoint));
        }
      }) {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          // Volley calls getHeaders when it sends the request, so the token read here is the
          // current session's token. The user map must hold an "access_token" entry.
          Map<String, String> user = mSessionService.getUser();
          HashMap<String, String> headers = new HashMap<String, String>();
          headers.put("x-access-token", user.get("access_token"));
          return headers;
        }
      };
      jsonObjectRequest.setShouldCache(false);
      jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      mRequestQueue.add(jsonObjectRequest);
    }

  }

  /**
   * Same filtering as the three-argument post, except that Volley transport errors also reach the
   * caller's errorListener, before they are logged. A response carrying an "error" field still
   * goes to handleApiErrorResponse and not to errorListener.
   */
  public void post(final String endpoint, final Map<String, String> params, final Response.Listener<JSONObject> onSuccess, final Response.ErrorListener errorListener) {
    Log.i("ApiClient POST:", endpoint);

    if (mSessionService.isLoggedIn()) {
      JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getPath(endpoint), new JSONObject(params), new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          try {
            if (response == null) {
              logCrashlyticsCustomEvent("Response Error", getPath(endpoint), new JSONObject(params).toString(), "Response is null");
            } else if (!response.isNull("error")) {
              logCrashlyticsCustomEvent("Response Error", getPath(endpoint), new JSONObject(params).toString(), response.getString("error"));
              handleApiErrorResponse(response.get("error"));
            } else {
              onSuccess.onResponse(response);
            }
          } catch (JSONException e) {
            logCrashlyticsCustomEvent("JSONException", getPath(endpoint), new JSONObject(params).toString(), e.toString());
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          errorListener.onErrorResponse(error);
          logCrashlyticsCustomEvent("VolleyError", getPath(endpoint), new JSONObject(params).toString(), error.toString());
        }
      }) {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          Map<String, String> user = mSessionService.getUser();
          HashMap<String, String> headers = new HashMap<String, String>();
          headers.put("x-access-token", user.get("access_token"));
          return headers;
        }
      };
      jsonObjectRequest.setShouldCache(false);
      jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      mRequestQueue.add(jsonObjectRequest);
    }

  }

  public void get(final String endpoint, final Response.Listener<JSONObject> onSuccess) {
    Log.i("ApiClient GET:", endpoint);

    if (mSessionService.isLoggedIn()) {
      // A GET has no body, so the cast null is sent and an empty string is logged as the request.
      JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, getPath(endpoint), (JSONObject) null, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          try {
            if (response == null) {
              logCrashlyticsCustomEvent("Response Error", getPath(endpoint), "", "Response is null");
            } else if (!response.isNull("error")) {
              logCrashlyticsCustomEvent("Response Error", getPath(endpoint), "", response.getString("error"));
              handleApiErrorResponse(response.get("error"));
            } else {
              onSuccess.onResponse(response);
            }
          } catch (JSONException e) {
            logCrashlyticsCustomEvent("JSONException", getPath(endpoint), "", e.toString());
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          logCrashlyticsCustomEvent("VolleyError", getPath(endpoint), "", error.toString());
          Log.e("** ApiClientError: ", error.toString() + " -- From endpoint: " + getPath(endpoint));
        }
      }) {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          Map<String, String> user = mSessionService.getUser();
          HashMap<String, String> headers = new HashMap<String, String>();
          headers.put("x-access-token", user.get("access_token"));
          return headers;
        }
      };
      jsonObjectRequest.setShouldCache(false);
      jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      mRequestQueue.add(jsonObjectRequest);
    }

  }

  /**
   * Same pattern as post with the PUT method. No endpoint is written to the info log.
   */
  public void put(final String endpoint, final Map<String, String> params, final Response.Listener<JSONObject> onSuccess) {

    if (mSessionService.isLoggedIn()) {
      JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, getPath(endpoint), new JSONObject(params), new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          try {
            if (response == null) {
              logCrashlyticsCustomEvent("Response Error", getPath(endpoint), new JSONObject(params).toString(), "Response is null");
            } else if (!response.isNull("error")) {
              logCrashlyticsCustomEvent("Response Error", getPath(endpoint), new JSONObject(params).toString(), response.getString("error"));
              handleApiErrorResponse(response.get("error"));
            } else {
              onSuccess.onResponse(response);
            }
          } catch (JSONException e) {
            logCrashlyticsCustomEvent("JSONException", getPath(endpoint), new JSONObject(params).toString(), e.toString());
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          logCrashlyticsCustomEvent("VolleyError", getPath(endpoint), new JSONObject(params).toString(), error.toString());
          Log.e("** ApiClientError: ", error.toString() + " -- From endpoint: " + getPath(endpoint));
        }
      }) {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          Map<String, String> user = mSessionService.getUser();
          HashMap<String, String> headers = new HashMap<String, String>();
          headers.put("x-access-token", user.get("access_token"));
          return headers;
        }
      };
      jsonObjectRequest.setShouldCache(false);
      jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      mRequestQueue.add(jsonObjectRequest);
    }

  }

  public void delete(final String endpoint, final Map<String, String> params, final Response.Listener<JSONObject> onSuccess) {

    if (mSessionService.isLoggedIn()) {
      // The params go in the body even though the method is DELETE.
      JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, getPath(endpoint), new JSONObject(params), new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          try {
            if (response == null) {
              logCrashlyticsCustomEvent("Response Error", getPath(endpoint), new JSONObject(params).toString(), "Response is null");
            } else if (!response.isNull("error")) {
              logCrashlyticsCustomEvent("Response Error", getPath(endpoint), new JSONObject(params).toString(), response.getString("error"));
              handleApiErrorResponse(response.get("error"));
            } else {
              onSuccess.onResponse(response);
            }
          } catch (JSONException e) {
            logCrashlyticsCustomEvent("JSONException", getPath(endpoint), new JSONObject(params).toString(), e.toString());
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          logCrashlyticsCustomEvent("VolleyError", getPath(endpoint), new JSONObject(params).toString(), error.toString());
          Log.e("** ApiClientError: ", error.toString() + " -- From endpoint: " + getPath(endpoint));
        }
      }) {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
          Map<String, String> user = mSessionService.getUser();
          HashMap<String, String> headers = new HashMap<String, String>();
          headers.put("x-access-token", user.get("access_token"));
          return headers;
        }
      };
      jsonObjectRequest.setShouldCache(false);
      jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      mRequestQueue.add(jsonObjectRequest);
    }
  }

  /**
   * Joins the two strings with no separator added, so the endpoint must begin with "/": a base URL
   * B and "/driver/locations" give "B/driver/locations". The base is read on every call, so a
   * changed base URL affects later requests.
   */
  public String getPath(String endpoint) {
    return DriverModuleController.getInstance().getBaseUrl() + endpoint;
  }

  /**
   * Chooses the toast text: a string error is used as it is, an object's "message" field is used
   * if present, and anything else keeps the default text. The error {"message":"Employee is
   * suspended"} therefore matches below, ignoring case, and forces a logout.
   */
  private void handleApiErrorResponse(Object error) {

    String message = "Something went wrong. Please try again";

    try {
      if (error instanceof String) {
        message = String.valueOf(error);
      } else if (error instanceof JSONObject) {
        if (((JSONObject) error).has("message")) {
          message = ((JSONObject) error).getString("message");
        }
      }
    } catch (JSONException e) {
      // If the message cannot be read, the default text is kept and shown.
      e.printStackTrace();
    }

    // Only these three full messages, compared without regard to case, end the session. Any other
    // wording, even with the same meaning, only shows a toast.
    if (message.equalsIgnoreCase("invalid access token") || message.equalsIgnoreCase("employee is suspended") || message.equalsIgnoreCase("your account is invalid or your paper work has expired. please contact base.")) {

      DriverModuleController.getInstance().makeLongToast(message , mContext);
      // Clears the stored session, so later authenticated calls send nothing until the user logs
      // in again.
      mSessionService.clear(mContext);
      // The filter accepts every request, so all pending requests in the shared queue are
      // cancelled, including those from other callers, and their listeners are not called.
      mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
        @Override
        public boolean apply(Request<?> request) {
          return true;
        }
      });

    } else {

      // Other errors leave the session and the queue untouched.
      DriverModuleController.getInstance().makeLongToast(message , mContext);

    }

  }


  public void logCrashlyticsCustomEvent(String customEventTitle, String urlRequest, String requestBody, String error) {
    // Starts Fabric with Crashlytics on first use, so an event can be logged even when nothing
    // started Fabric earlier.
    if (!Fabric.isInitialized()) {
      Fabric.with(mContext, new Crashlytics());
    }
    // Each event carries the title and three attributes: the full URL, the JSON request body
    // (empty for GET) and the error text.
    Answers.getInstance().logCustom(new CustomEvent(customEventTitle)
            .putCustomAttribute("Url", urlRequest)
            .putCustomAttribute("Request", requestBody)
            .putCustomAttribute("Error", error));
  }

}
