/*
 * Builds Google Maps web-service URLs from coordinates and either queues them as Volley GET
 * requests or returns them as strings. getDistance and getDirections append the key from
 * getGoogleMapsApiKey plus origin and destination to a fixed endpoint, then hand the request to
 * the shared queue, so results and failures arrive only through the caller's listeners.
 * getStaticMapUrl only assembles an image URL from a job's stops and recorded track.
 */
package com.zensatra.drivermodule.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.LocationHistoryPath;

import org.json.JSONObject;

public class GoogleMapsService {

    /**
     * Shared queue from DriverModuleController, fetched once in the constructor; every request
     * from this instance goes through it.
     */
    RequestQueue requestQueue = null;
    private Context context;

    public GoogleMapsService(Context context) {
        this.context = context;
        requestQueue = DriverModuleController.getInstance().getRequestQueue(context);
    }

    public void getDistance(
            LatLng from,
            LatLng to,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // The distance endpoint takes plural origins and destinations; with one pair each, the
        // answer holds a single row with a single element.
        String request = "https://maps.googleapis.com/maps/api/distancematrix/json";
        request += "?key=" + getGoogleMapsApiKey(context);
        request += "&units=imperial";
        request += "&origins=" + from.latitude + "," + from.longitude;
        request += "&destinations=" + to.latitude + "," + to.longitude;

        // No request body is sent, and the parsed JSON reaches the listener rather than being
        // returned.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, request, (JSONObject) null, listener, errorListener);
        requestQueue.add(jsonRequest);
    }

    public void getDirections(LatLng from,
                              LatLng to,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        // The directions endpoint takes singular origin and destination, unlike the distance query
        // above.
        String request = "https://maps.googleapis.com/maps/api/directions/json";
        request += "?key=" + getGoogleMapsApiKey(context);
        request += "&units=imperial";
        request += "&origin=" + from.latitude + "," + from.longitude;
        request += "&destination=" + to.latitude + "," + to.longitude;
        Log.d("getDirections URL", request);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, request, (JSONObject) null, listener, errorListener);
        requestQueue.add(jsonRequest);
    }

    /**
     * Static because it sends nothing and needs no queue. The pickup marker is always added, so
     * the job's eventual pickup location must be set.
     */
    public static String getStaticMapUrl(JobObject job, Context context) {
        String staticUrl = "https://maps.googleapis.com/maps/api/staticmap?size=640x300&scale=2";
        staticUrl += "&markers=color:|label:|" + job.getEventualPickupLocation().getLatitude() + "," + job.getEventualPickupLocation().getLongitude();
        if(job.getEventualDropoffLocation() != null) {
            staticUrl += "&markers=color:|label:|" + job.getEventualDropoffLocation().getLatitude() + "," + job.getEventualDropoffLocation().getLongitude();
        }
        if(job.getLocationHistory() != null && job.getLocationHistory().getPaths() != null) {
            // Each history point follows in list order as "|lat,lng", so two points give a path
            // with two vertices after the style settings.
            staticUrl += "&path=weight:5|color:0x0000ff";
            for (int i = 0; i < job.getLocationHistory().getPaths().size(); i++) {
                LocationHistoryPath path = job.getLocationHistory().getPaths().get(i);
                staticUrl += "|" + path.getLatitude() + "," + path.getLongitude();
            }
        }

        return staticUrl;
    }

    public static String getGoogleMapsApiKey(Context context) {
        String key;
        // The company setting wins only when the company, its settings and the google_api_key
        // entry are all non-null; otherwise the string resource supplies the key.
        if(SessionService.getInstance(context).getCompany() != null && SessionService.getInstance(context).getCompany().getSettings() != null && SessionService.getInstance(context).getCompany().getSetting("google_api_key") != null) {
            key = SessionService.getInstance(context).getCompany().getSetting("google_api_key");
        }
        else
            key = context.getString(R.string.geo_api_key);
        return key;
    }
}
