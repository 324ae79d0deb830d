/*
 * Decides whether the driver automatically accepts a dispatched job and, if so, tells the server.
 * handleAutoDispatch first makes sure the job carries the driver's distance and travel time to
 * pickup, taking them from the job itself, then the session's distance cache, then a distance
 * request, and only then calls acceptJob. acceptJob runs the vehicle type, option and distance
 * checks in turn and sends the accept only when all three pass. isIgnoredJob separately checks a
 * job against the session's comma-separated ignored list.
 */
package com.zensatra.drivermodule.services;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.zensatra.drivermodule.GpsNotEnabledException;
import com.zensatra.drivermodule.api.ApiJob;
import com.zensatra.drivermodule.api.ApiResponse;
import com.zensatra.drivermodule.model.CarTypeObject;
import com.zensatra.drivermodule.model.EmployeeObject;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.LocationDistance;
import com.zensatra.drivermodule.model.OptionObject;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobService {

    Context mContext;

    public JobService(Context context) {
        this.mContext = context;
    }

    /**
     * Does nothing while the session already has a current job or when job is null, so this path
     * never takes on a second job.
     */
    public void handleAutoDispatch(final EmployeeObject user, final JobObject job) {
        final SessionService mSessionService = SessionService.getInstance(mContext);
        if(!mSessionService.hasCurrentJob() && job != null) {
            // A distance already on the job is used as is, skipping the location lookup and any
            // network work.
            if (job.getDriverDistance() != null) {
                acceptJob(user, job);
            } else {
                try {
                    final LocationService locationService = LocationService.getInstance(mContext);
                    final Location location = locationService.getCurrentLocation();
                    // Keyed with the driver's position as origin and the pickup as destination; on
                    // a cache miss this same object is filled in and stored.
                    final LocationDistance locationDistance = new LocationDistance();
                    locationDistance.setOriginLat(location.getLatitude());
                    locationDistance.setOriginLong(location.getLongitude());
                    locationDistance.setDestLat(job.getPickupLocation().getLatitude());
                    locationDistance.setDestLong(job.getPickupLocation().getLongitude());
                    LocationDistance locationDistanceResult = SessionService.getInstance(mContext).getLocationDistanceFromCache(locationDistance);
                    if (locationDistanceResult != null) {
                        Log.e("handleAutoDispatch", "locationDistanceResult: "
                                + locationDistanceResult.getMile() + "--"
                                + locationDistanceResult.getDurationSeconds());
                        job.setDriverDistance(locationDistanceResult.getMile());
                        job.setDriverDurationSeconds(locationDistanceResult.getDurationSeconds());
                        acceptJob(user, job);
                    } else {


                        ApiJob api = new ApiJob(mContext);
                        // The request goes out with the pickup as origin and the driver as
                        // destination, the reverse of the cache key's order.
                        api.getDistance(new LatLng(job.getPickupLocation().getLatitude(), job.getPickupLocation().getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    ApiResponse apiResponse = new ApiResponse(response);
                                    JSONObject data = apiResponse.getDataObject();
                                    if (data != null) {
                                        // One origin and one destination, so the single result
                                        // sits at rows[0].elements[0].
                                        JSONArray rows = data.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");
                                        String status = rows.getJSONObject(0).getString("status");
                                        Log.d("STATus:", status);
                                        Log.d("DistanceMatrix rows", rows.getJSONObject(0).toString());
                                        // Any other status, or missing data, ends here without a
                                        // word: no distance is set and the job is not accepted.
                                        if (status.equals("OK")) {

                                            Integer meters = rows.getJSONObject(0).getJSONObject("distance").getInt("value");
                                            // Meters to miles rounded to two decimals; e.g. 5000 m
                                            // gives 3.1068..., times 100 is 310.68, rounded to
                                            // 311, so 3.11.
                                            Double miles = Math.round(((meters * 0.00062137119) * 100.0)) / 100.0;
                                            job.setDriverDistance(miles);

                                            Integer seconds = rows.getJSONObject(0).getJSONObject("duration").getInt("value");
                                            job.setDriverDurationSeconds(seconds);

                                            locationDistance.setDurationSeconds(seconds);
                                            locationDistance.setMile(miles);
                                            // Stored so a later job with the same pickup and
                                            // driver position skips the request.
                                            SessionService.getInstance(mContext).addToLocationDistanceCache(locationDistance);
                                            acceptJob(user, job);

                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("Exception:", e.toString());
                                }
                            }
                        });
                    }
                } catch (GpsNotEnabledException e) {
                    LocationService.getInstance(mContext).showLocationServicesNotEnabledAlert(mContext);
                }
            }

        }
    }

    public boolean isIgnoredJob(JobObject job) {
        SessionService mSession = SessionService.getInstance(mContext);
        boolean result = false;
        // Only dispatched jobs are checked; a null or undispatched job is never counted as
        // ignored.
        if(job != null && job.isDispatched()) {
            if(mSession.getIgnoredJobs() != null) {
                // Ids are compared as whole strings, so job 12 does not match an ignored entry
                // 123.
                if(Arrays.asList(mSession.getIgnoredJobs().split(",")).contains(String.valueOf(job.getJobId())))
                    result = true;
            }
        }
        return result;
    }

    public void acceptJob(EmployeeObject user, JobObject job) {
        // Checks run in order and stop at the first failure; handleAutoDispatch sets the driver
        // distance before calling this, and the distance check reads it.
        boolean accept = true;

        // Verify Car Type
        if(!hasRightVehicleType(user, job)) accept = false;

        // Required Filter Requirements
        if(accept && !meetsFilterRequirements(user, job)) accept = false;

        // Within maximum pickup distance
        if(accept && !meetsDistanceRequirements(user, job)) accept = false;

        if(accept) {
            ApiJob api = new ApiJob(mContext);
            // The server's answer is only logged; nothing here records the job as accepted.
            api.accept(job, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d("acceptJob RESPONSE:", response.toString());
                    } catch (Exception e) {
                        Log.e("Json exception:", e.toString());
                    }
                }
            });
        }
    }

    /**
     * Returns true when the job has no car type list; otherwise true only if the driver's car type
     * name equals, ignoring case, one of the job's names. A null user, a driver without a car
     * type, a null job or an empty list all give false.
     */
    public boolean hasRightVehicleType(EmployeeObject user, JobObject job) {
        boolean result = true;
        Boolean hasRightVehicleType = false;

        // this probably shouldn't happen
        if(job != null && job.getCarTypes() == null) return true;

        if(user == null || user.getCarType() == null) {
            result = false;

        }

        // Verify Car Type
        if(user == null || user.getCarType() != null) {
            if (job != null && user != null) {
                String driverCarType = user.getCarType().getName();
                for (int i = 0; i < job.getCarTypes().size(); i++) {
                    CarTypeObject carType = job.getCarTypes().get(i);

                    if (carType.getName().equalsIgnoreCase(driverCarType)) {
                        hasRightVehicleType = true;
                        break;
                    }
                }
            }
            result = hasRightVehicleType;
        }

        return result;
    }

    public boolean meetsFilterRequirements(EmployeeObject user, JobObject job) {
        boolean result = true;
        Log.d("stuff", job.toString());
        // this probably shouldn't happen
        if (job != null && job.getJobOptions() == null) return true;

        if (user == null || user.getOptions() == null) {
            result = false;
        } else {

            // Required Filter Requirements
            Boolean meetsFilterRequirements = false;
            if (job != null && user != null) {
                // Every job option id must be among the driver's ids; e.g. job {2,5} passes a
                // driver with {1,2,5} but fails one with {2}. A job with an empty list passes.
                Integer[] driverOptionIds = OptionObject.getOptionIds(user.getOptions());
                Integer[] jobOptionIds = OptionObject.getOptionIds(job.getJobOptions());
                meetsFilterRequirements = true;
                for (int i = 0; i < jobOptionIds.length; i++) {
                    Integer jobOptionId = jobOptionIds[i];
                    if (!Arrays.asList(driverOptionIds).contains(jobOptionId)) {
                        meetsFilterRequirements = false;
                        break;
                    }
                }
            }
            result = meetsFilterRequirements;
        }

        return result;
    }

    public boolean meetsDistanceRequirements(EmployeeObject user, JobObject job) {
        // A null or non-positive limit means no limit; otherwise the distance must be strictly
        // below it, so 5.0 miles fails a limit of 5.
        return job != null && (job.getDistanceLimit() == null || job.getDistanceLimit() <= 0 || job.getDriverDistance() < job.getDistanceLimit());
    }
}
