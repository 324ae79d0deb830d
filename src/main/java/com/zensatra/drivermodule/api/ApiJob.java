/*
 * Wraps the job endpoints of the server. Each method builds a path such as /job/42/pickedup, fills
 * a string parameter map and hands both to the inherited get or post. Methods that take a
 * Response.Listener pass the raw JSON reply straight through. Methods that take an ApiJobCallback
 * route the reply through handleJobResponse, which turns the 'data' object into a JobObject or
 * yields null. The class holds no state of its own, so no call depends on an earlier one having
 * been made.
 */
package com.zensatra.drivermodule.api;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.zensatra.drivermodule.api.callback.ApiJobCallback;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.ObjectFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiJob extends ApiClient {

    public ApiJob(Context c) {
        super(c);
    }

    /**
     * Gets information about a specific job
     * @param objectWithJobId A JobObject with a valid job id
     * @param callback Success callback
     */
    public void get(JobObject objectWithJobId, Response.Listener<JSONObject> callback) {
        // Only getJobId is read from the object; with id 42 the request goes to /job/42.
        super.get("/job/" + objectWithJobId.getJobId(), callback);
    }


    /**
     * Same endpoint as the JobObject overload, but the reply is parsed into a JobObject, or null
     * when the server reports an error or sends no 'data' object.
     */
    public void get(Integer jobId, final ApiJobCallback callback) {
        super.get("/job/" + jobId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleJobResponse(response, callback, "get");
            }
        });
    }

    /**
     * Gets a list of jobs
     *
     * @param callback Success callback
     */
    public void get(Response.Listener<JSONObject> callback) {
        super.get("/job", callback);
    }

    /**
     * Accepts a job on behalf of the driver
     *
     * @param jobObject JobObject with the Job ID
     * @param callback  Success callback
     */
    public void accept(JobObject jobObject, Response.Listener<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        // getDriverDistance must be set, since toString is called on it directly; the value goes
        // out in its default string form.
        params.put("distance", jobObject.getDriverDistance().toString());

        super.post("/job/" + jobObject.getJobId() + "/accept", params, callback);
    }

    /**
     * Gets the Job the Driver is currently working on.
     *
     * @param callback Receives the job, or null on error
     */
    public void getCurrent(final ApiJobCallback callback) {
        super.get("/job/open", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The third argument is only the tag used when logging a JSON parse failure; it
                // has no effect on the request or the result.
                handleJobResponse(response, callback, "markAsCompleted");
            }
        });
    }

    /**
     * Marks the job as 'in front'.
     *
     * @param jobObject Job Object
     * @param callback  Success callback
     */
    public void markAsInFront(JobObject jobObject, final ApiJobCallback callback) {

        // The request carries no fields; the job id and the action name in the path are all it
        // sends.
        HashMap<String, String> params = new HashMap<>();

        super.post("/job/" + jobObject.getJobId() + "/infront", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleJobResponse(response, callback, "markAsCompleted");
            }
        });

    }

    public void markAsDriverAccepted(JobObject job, final ApiJobCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        super.post("/job/" + job.getJobId() + "/driveraccepted", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleJobResponse(response, callback, "markAsCompleted");
            }
        });

    }

    public void markAsDriverDeclined(JobObject jobObject, final ApiJobCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        super.post("/job/" + jobObject.getJobId() + "/driverdeclined", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleJobResponse(response, callback, "markAsCompleted");
            }
        });
    }


    public void markAsPickedUp(JobObject jobObject, Location pickUpLocation, final ApiJobCallback callback) {

        // Set Parameters
        HashMap<String, String> params = new HashMap<>();
        // The pick-up position is sent as two decimal strings, for example "51.5" and "-0.12";
        // pickUpLocation must not be null.
        params.put("latitude", Double.toString(pickUpLocation.getLatitude()));
        params.put("longitude", Double.toString(pickUpLocation.getLongitude()));

        super.post("/job/" + jobObject.getJobId() + "/pickedup", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleJobResponse(response, callback, "markAsCompleted");
            }
        });
    }


    public void markAsCompleted(JobObject jobObject, Location dropOffLocation, final ApiJobCallback callback) {

        // Set Parameters
        HashMap<String, String> params = new HashMap<>();
        // The drop-off position goes out in the same latitude and longitude form as the pick-up
        // call, so dropOffLocation must not be null either.
        params.put("latitude", Double.toString(dropOffLocation.getLatitude()));
        params.put("longitude", Double.toString(dropOffLocation.getLongitude()));

        super.post("/job/" + jobObject.getJobId() + "/completed", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleJobResponse(response, callback, "markAsCompleted");
            }
        });
    }

    /**
     * Parses a job response and passes the job (or null on error) to the callback
     */
    private void handleJobResponse(JSONObject response, ApiJobCallback callback, String caller) {
        // Check for errors
        ApiResponse apiResponse = new ApiResponse(response);
        // ApiResponse flags an error whenever the reply has a non-null 'error' property, whatever
        // else it holds; the callback then gets null.
        if (apiResponse.hasError()) {
            // Return null, there is no useful data in here
            callback.onComplete(null);
        } else {

            // getJSONObject throws when 'data' is missing or is not an object, for example a list
            // reply, which lands in the catch below.
            try {

                // Create JSON Object from 'data' property
                JobObject job = ObjectFactory.createJobObjectFromJSON(response.getJSONObject("data").toString());
                // The 'data' object is turned back into text because the factory takes a JSON
                // string.
                callback.onComplete(job);

            } catch (JSONException e) {

                // There was an error parsing JSON
                if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                    // The caller name is the log tag, so a parse failure can be traced to the
                    // request behind it; in each failure path the callback still receives null, so
                    // callers must check for it.
                    Log.e(caller, "" + e.getMessage());
                } else {
                    Log.e(caller, "JSON exception thrown, but there's no exception message");
                }

                // Return job as null
                callback.onComplete(null);

            }
        }
    }

    /**
     * Asks the server to notify the passenger
     *
     * @param jobObject JobObject with JobID
     * @param callback  Success callback
     */
    public void notifyPassenger(JobObject jobObject, Response.Listener<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        super.post("/job/" + jobObject.getJobId() + "/notifypassenger", params, callback);
    }

    /**
     * Asks the server to notify the base
     *
     * @param jobObject JobObject with JobID
     * @param callback  Success callback
     */
    public void notifyBase(JobObject jobObject, Response.Listener<JSONObject> callback) {
        HashMap<String, String> params = new HashMap<>();
        super.post("/job/" + jobObject.getJobId() + "/notifybase", params, callback);
    }

    public void getHistory(String fromDate, String toDate, Response.Listener<JSONObject> callback) {
        // Dates are inserted verbatim without URL encoding, so they must already be in the form
        // the server expects and hold no characters such as '&' or spaces.
        String query = "?from_date=" + fromDate + "&to_date=" + toDate;
        super.get("/job/driverhistory" + query, callback);
    }

    public void completePayment(JobObject jobObject, Double finalAmount, final ApiJobCallback callback) {

        // Define Params
        HashMap<String, String> params = new HashMap<>();
        // finalAmount is unboxed, so it must not be null; 12.5 is sent as "12.5" and 10 as "10.0".
        params.put("final_price", Double.toString(finalAmount));

        // post
        super.post("/job/" + jobObject.getJobId() + "/completepayment", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleJobResponse(response, callback, "completePayment");
            }
        });
    }

    public void completePaymentWithProcessor(JobObject jobObject, Double finalAmount, String processor, String confirmation, final ApiJobCallback callback) {

        // Define Params
        HashMap<String, String> params = new HashMap<>();
        // Posts to the same endpoint as completePayment, adding the processor name and its
        // confirmation string alongside the price.
        params.put("final_price", Double.toString(finalAmount));
        params.put("processor", processor);
        params.put("processor_confirmation", confirmation);


        // post
        super.post("/job/" + jobObject.getJobId() + "/completepayment", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleJobResponse(response, callback, "completePayment");
            }
        });
    }

    public void startQueuedJob(JobObject jobObject, final ApiJobCallback callback) {
        // Define params
        HashMap<String, String> params = new HashMap<>();

        super.post("/job/" + jobObject.getJobId() + "/startqueuedjob", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleJobResponse(response, callback, "startQueuedJob");
            }
        });
    }

    /**
     * The name, phone and notes entries are always put in the map, even when null, while each
     * coordinate is added only when present.
     */
    public void addJob(String name, String phoneNumber, String description, Double pickupLatitude, Double pickupLongitude, Double destinationLatitude, Double destinationLongitude, final ApiJobCallback callback) {

        // Define params
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("phone", phoneNumber);
        params.put("driver_notes", description);


        // Add Coordinates (if we have them)
        if (destinationLatitude != null) {
            params.put("dropoff_location_latitude", Double.toString(destinationLatitude));
        }
        if (destinationLongitude != null) {
            params.put("dropoff_location_longitude", Double.toString(destinationLongitude));
        }
        if (pickupLatitude != null) {
            params.put("pickup_location_latitude", Double.toString(pickupLatitude));
        }
        if (pickupLongitude != null) {
            params.put("pickup_location_longitude", Double.toString(pickupLongitude));
        }

        // Send Post Request
        super.post("/job", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleJobResponse(response, callback, "addJob");
            }
        });
    }


    /**
     * Callback that hands over several jobs at once, as an array, where ApiJobCallback carries a
     * single JobObject.
     */
    public interface ApiJobsCallback {
        abstract void onComplete(JobObject[] jobs);
    }

    public void getDirection(LatLng pickUpLatLng, LatLng dropOffLatLng, Response.Listener<JSONObject> callback) {
        // Coordinates are joined as "lat,lng" with Java's default double formatting, so
        // LatLng(51.5, -0.12) gives 51.5,-0.12; the comma is not encoded.
        String origin = pickUpLatLng.latitude + "," + pickUpLatLng.longitude;
        String destination = dropOffLatLng.latitude + "," + dropOffLatLng.longitude;
        super.get("/location/directions?origin="+origin+"&destination="+destination, callback);
    }

    public void getDistance(LatLng pickUpLatLng, LatLng dropOffLatLng, Response.Listener<JSONObject> callback) {
        String origin = pickUpLatLng.latitude + "," + pickUpLatLng.longitude;
        String destination = dropOffLatLng.latitude + "," + dropOffLatLng.longitude;
        // The distance matrix query uses plural parameter names, origins and destinations, unlike
        // the directions query above.
        super.get("/location/distancematrix?origins="+origin+"&destinations="+destination, callback);
    }
}
