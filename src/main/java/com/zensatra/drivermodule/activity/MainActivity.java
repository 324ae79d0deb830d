/*
 * Runs the driver's home screen: a map with driver and pickup markers, a list of available jobs,
 * and a status bar for the current job. Each resume with location available clears the map, list
 * and pin table, registers a local broadcast receiver, fetches jobs and requests the map. The map
 * callback then loads the active drivers. Every job, whether fetched or broadcast, passes through
 * handleIncomingJob, which keeps the adapter, the pickup pins and the pickup distances in step.
 * The markers and driverMarkers tables map ids to map markers so that each pin is drawn once and
 * can later be removed.
 */
package com.zensatra.drivermodule.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.GpsNotEnabledException;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.Utils;
import com.zensatra.drivermodule.adapter.JobsAdapter;
import com.zensatra.drivermodule.api.ApiDriver;
import com.zensatra.drivermodule.api.ApiJob;
import com.zensatra.drivermodule.api.ApiResponse;
import com.zensatra.drivermodule.constants.PermissionKeys;
import com.zensatra.drivermodule.model.EmployeeObject;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.LocationDistance;
import com.zensatra.drivermodule.model.LocationObject;
import com.zensatra.drivermodule.model.ObjectFactory;
import com.zensatra.drivermodule.services.JobService;
import com.zensatra.drivermodule.services.LocationService;
import com.zensatra.drivermodule.services.SessionService;
import com.zensatra.drivermodule.services.notification.GcmRegistrationIntentService;
import com.zensatra.drivermodule.utils.Permissions;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainActivity extends BaseActivity implements OnMapReadyCallback, BaseActivity.SetCurrentJobInterface, SessionService.SetCompanyInterface {

    private static final String TAG = "MainActivity";
    protected Context mContext;
    SupportMapFragment mapView;
    private RecyclerView.LayoutManager mJobsLayoutManager;
    private JobsAdapter mJobsAdapter;
    private BroadcastReceiver mResultReceiver;
    private RecyclerView mJobsRecyclerView;

    protected GoogleMap map = null;
    /**
     * Maps a job id to its pickup pin. It is cleared whenever the map is cleared, so pins are
     * redrawn after a resume.
     */
    private HashMap<Integer, Marker> markers = new HashMap<>();
    /**
     * Maps an employee id to that driver's map marker.
     */
    private HashMap<Integer, Marker> driverMarkers = new HashMap<>();

    /**
     * Runs the repeating flash animation on the status bar while a job is current.
     */
    private Handler jobInProgressWarningHandler;

    /**
     * Set once updateMapCamera has zoomed to the target level. After that, the camera follows the
     * driver only while the driver is still in view.
     */
    private boolean isMapZoomed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        Fabric.with(this, new Crashlytics());

        // Registers this screen for current-job and company-detail callbacks. The broadcast
        // receiver is only created here and is registered later in onResumeActivities.
        setSetCurrentJobListener(this);
        SessionService.getInstance(this).setCompanyDetailsListener(this);

        mContext = this;
        mResultReceiver = createBroadcastReceiver();

        mJobsRecyclerView = findViewById(R.id.jobRecyclerView);
        mJobsLayoutManager = new LinearLayoutManager(this);
        mJobsRecyclerView.setLayoutManager(mJobsLayoutManager);
        mJobsAdapter = new JobsAdapter(this, new ArrayList<JobObject>());
        mJobsRecyclerView.setAdapter(mJobsAdapter);
        mJobsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // GCM registration starts only when Play services are usable.
        if(Utils.playServicesIsValid(this)){
            Intent intent = new Intent(this, GcmRegistrationIntentService.class);
            startService(intent);
        }

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The my-location layer is switched on only when location services are enabled. On API
        // level M and above the runtime location permission is also required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Permissions.hasLocationPermission(this)) {
                if(checkLocationService()) {
                    map.setMyLocationEnabled(true);
                }
			}
        } else {
            if(checkLocationService()) {
                map.setMyLocationEnabled(true);
            }
	  }
        map.getUiSettings().setZoomControlsEnabled(false);

        //Check location availability
        try {
            Location location = LocationService.getInstance(this).getCurrentLocation();
            if (location != null) {
                // The first camera position centres on the driver at zoom 11 when a location is
                // known. A disabled GPS only logs the exception and leaves the camera as it is.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 11));
            }
        } catch (GpsNotEnabledException e) {
            e.printStackTrace();
        }

        //Show available drivers on the map
        getActiveDrivers();
    }


    /**
     * Fetches the available jobs and passes each one through handleIncomingJob. Results are
     * dropped if the activity is finishing or being recreated. Because the parse loop sits inside
     * one try, a bad job stops the loop and the rest are skipped.
     */
    public void getAvailableJobs() {
        ApiJob apiJob = new ApiJob(this);
        apiJob.get(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (isChangingConfigurations() || isFinishing()) return;
                    hideLoadingAction();

                    ApiResponse apiResponse = new ApiResponse(response);
                    JSONArray jobs = apiResponse.getDataArray();
                    if (jobs != null) {
                        for (int i = 0; i < jobs.length(); i++) {
                            JobObject job = ObjectFactory.createJobObjectFromJSON(
                                    jobs.getJSONObject(i).toString()
                            );
                            handleIncomingJob(job);
                        }
                    }

                } catch (Exception exception) {
                    Log.e("getAvailableJobsEx:", exception.toString());
                }
            }
        });
    }


    public void getActiveDrivers() {

        // Only the drivers' markers are removed, so the pickup pins stay. driverMarkers is emptied
        // to match, so every driver is drawn again from the response.
        if (driverMarkers != null) {
            for (Marker driverMarker : driverMarkers.values()) {
                driverMarker.remove();
            }
            driverMarkers.clear();
        }

        ApiDriver apiDriver = new ApiDriver(this);
        apiDriver.getLocations(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingAction();

                    ApiResponse apiResponse = new ApiResponse(response);
                    JSONArray drivers = apiResponse.getDataArray();
                    if (drivers != null) {

                        for (int i = 0; i < drivers.length(); i++) {
                            JSONObject driver = (JSONObject) drivers.get(i);
                            // A driver is drawn only when it has no marker yet, a non-null
                            // driver_number and both coordinates. A repeated employee_id in the
                            // same response is therefore skipped.
                            Marker m = driverMarkers.get(driver.getInt("employee_id"));

                            if (m == null && !driver.isNull("driver_number")) {
                                if (!driver.isNull("latitude") && !driver.isNull("longitude")) {
                                    Marker marker = map.addMarker(new MarkerOptions()
                                            .position(new LatLng(driver.getDouble("latitude"), driver.getDouble("longitude"))));

                                    // A driver with a job_id gets the green cab icon and any other
                                    // driver gets the plain one.
                                    if (!driver.isNull("job_id")) {
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.cabs_green));
                                    } else {
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.cabs));
                                    }

                                    driverMarkers.put(driver.getInt("employee_id"), marker);
                                }
                            }
                        }

                        Log.i("getActiveDrivers", drivers.toString());
                    }

                } catch (Exception exception) {
                    Log.e("Exception:", exception.toString());
                }
            }
        });
    }


    /**
     * Listens for local broadcasts carrying either a "job:updated" or a "location:updated" extra.
     */
    private BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("job:updated")) {

                    // If driver has a job pending acceptance show job details modal again
                    JobService mJobService = new JobService(mContext);

                    JobObject job = DriverModuleController.getInstance().getSocketJob();

                    // If the broadcast job belongs to the logged-in driver and is ready to start
                    // but still awaiting acceptance, the current-job screen opens and the list is
                    // left unchanged.
                    if (job != null && job.getDriver() != null && job.isDriver(mSession.getLoggedInUser())) {

                        if (job.isReadyToStart() && job.isPendingAcceptance()) {
                            Log.i("notshowingjob", "   showCurrentJobActivity base " + job.getJobId());

                            showCurrentJobActivity();
                            return;
                        }
                    }

                    // Other broadcast jobs enter the list only when the company is loaded, its
                    // hideIneligibleOptinJobs flag is false, and the job is not ignored.
                    if (SessionService.getInstance(mContext).getCompany() != null &&
                            !SessionService.getInstance(mContext).getCompany().hideIneligibleOptinJobs()
                    ) {
                        if (!mJobService.isIgnoredJob(job)) {
                            handleIncomingJob(job);
                            updateLowerStatusBar();
                        }
                    }

                } else if (intent.hasExtra("location:updated")) {

                    updateMapCamera(map);
                }
            }
        };
    }


    /**
     * Moves the camera to the driver's current location with a target zoom of 13. If the map is
     * zoomed in beyond 13, it only pans and keeps the closer zoom; at 13 or below it animates to
     * 13 and sets isMapZoomed. For example, at zoom 15 it pans, and at zoom 11 it zooms to 13.
     * Once isMapZoomed is set and the driver is off-screen, nothing moves.
     */
    private void updateMapCamera(GoogleMap map) {

        try {
            Location currentLocation = LocationService.getInstance(this).getCurrentLocation();
            if (currentLocation != null && map != null) {

                LatLng lastLoc = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                Float targetZoom = 13f;

                if (map.getProjection().getVisibleRegion().latLngBounds.contains(lastLoc) || !isMapZoomed) {
                    if (map.getCameraPosition().zoom > targetZoom) {
                        map.animateCamera(CameraUpdateFactory.newLatLng(lastLoc));
                    } else {
                        isMapZoomed = true;
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLoc, targetZoom));
                    }
                }
            }
        } catch (GpsNotEnabledException e) {
            // no location service enabled
        }
    }


    /**
     * Merges one job into the list and the map. A dispatched job replaces its existing entry, or
     * is added at the top, and gets a pickup pin and a driver distance. Any other status removes
     * the job and its pin. List visibility follows the item count.
     */
    public void handleIncomingJob(JobObject job) {

        JobService mJobService = new JobService(this);

        if (job.isDispatched()) {
            boolean jobExists = false;

            for (int i = 0; i < mJobsAdapter.getItemCount(); i++) {
                JobObject obj = mJobsAdapter.get(i);

                // Jobs are matched by id with equals, so boxed ids compare by value.
                if (obj.getJobId().equals(job.getJobId())) {

                    // The distance and duration already computed for the old entry are copied onto
                    // the incoming job, so an update does not lose them or trigger a new distance
                    // request.
                    if (obj.getDriverDistance() != null) {
                        job.setDriverDistance(obj.getDriverDistance());
                    }
                    if (obj.getDriverDuration() != null) {
                        job.setDriverDurationMinutes(obj.getDriverDuration());
                    }
                    // An existing job that is now ignored is removed from the list rather than
                    // updated.
                    if (!mJobService.isIgnoredJob(job)) {
                        mJobsAdapter.update(i, job);
                    } else {
                        mJobsAdapter.remove(i);
                    }

                    jobExists = true;
                    break;
                }
            }

            if (!jobExists) {
                if (!mJobService.isIgnoredJob(job)) {
                    // A new job goes to the top of the list and plays the default notification
                    // sound. Ignored jobs are neither added nor announced.
                    mJobsAdapter.add(0, job);

                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(this, notification);
                    r.play();
                }
            }


            if (job.getPickupLocation() instanceof LocationObject) {

                // A pickup pin is added only once per job id, and only after the map is ready.
                if (map != null && markers.get(job.getJobId()) == null) {
                    Marker marker = map.addMarker(new MarkerOptions()
                            .title("Pickup location")
                            .snippet(job.getPickupLocation().getShortName())
                            .position(new LatLng(job.getPickupLocation().getLatitude(), job.getPickupLocation().getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_person_pin_circle_black_24dp))
                    );

                    markers.put(job.getJobId(), marker);
                }

                if (job.getDriverDistance() == null) {

                    try {
                        LocationService locationService = LocationService.getInstance(this);
                        final Location location = locationService.getCurrentLocation();

                        if (location == null) {
                            job.setDriverDistance(null);
                            // Returning here skips the list visibility update at the end of this
                            // method, so it is made here.
                            mJobsRecyclerView.setVisibility(mJobsAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                            return;
                        }


                        final LocationDistance locationDistance = new LocationDistance();
                        locationDistance.setOriginLat(location.getLatitude());
                        locationDistance.setOriginLong(location.getLongitude());
                        locationDistance.setDestLat(job.getPickupLocation().getLatitude());
                        locationDistance.setDestLong(job.getPickupLocation().getLongitude());

                        // The cache lookup is keyed on this origin and destination pair. A hit
                        // fills the job at once and avoids a network call.
                        LocationDistance locationDistanceResult = SessionService.getLocationDistanceFromCache(locationDistance);

                        if (locationDistanceResult != null) {
                            Log.e("MainActivity", "locationDistanceResult: " + locationDistanceResult.getMile() + "--" + locationDistanceResult.getDurationSeconds());
                            job.setDriverDistance(locationDistanceResult.getMile());
                            job.setDriverDurationSeconds(locationDistanceResult.getDurationSeconds());
                            mJobsAdapter.update(job);
                        } else {

                            ApiJob apiJob = new ApiJob(this);
                            // The pickup point is passed first and the driver's location second.
                            // The response is read as the first element of the first row.
                            apiJob.getDistance(
                                    new LatLng(job.getPickupLocation().getLatitude(), job.getPickupLocation().getLongitude()),
                                    new LatLng(location.getLatitude(), location.getLongitude()),
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                ApiResponse apiResponse = new ApiResponse(response);
                                                JSONObject distanceJson = apiResponse.getDataObject();
                                                if (distanceJson != null) {

                                                    JSONArray rows = distanceJson.getJSONArray("rows")
                                                            .getJSONObject(0).getJSONArray("elements");
                                                    String status = rows.getJSONObject(0).getString("status");
                                                    Log.d("STATus:", status);

                                                    Log.d("DistanceMatrix rows", rows.getJSONObject(0).toString());

                                                    if (status.equals("OK")) {

                                                        int distanceMeters = rows.getJSONObject(0).getJSONObject("distance").getInt("value");
                                                        // Metres are converted to miles and rounded to two
                                                        // decimals. For example, 16093 m gives 9.99972…,
                                                        // which times 100 rounds to 1000, so the result is
                                                        // 10.0. Likewise, 1500 m gives 0.93.
                                                        double miles = distanceMeters * 0.00062137119;
                                                        miles = (Math.round(miles * 100.0)) / 100.0;
                                                        job.setDriverDistance(miles);

                                                        Integer durationSeconds = rows.getJSONObject(0).getJSONObject("duration").getInt("value");
                                                        job.setDriverDurationSeconds(durationSeconds);

                                                        // Only OK results are cached. Any other status
                                                        // leaves distance and duration null.
                                                        locationDistance.setDurationSeconds(durationSeconds);
                                                        locationDistance.setMile(miles);
                                                        SessionService.addToLocationDistanceCache(locationDistance);

                                                    } else {
                                                        job.setDriverDistance(null);
                                                        job.setDriverDurationSeconds(null);
                                                    }

                                                    mJobsAdapter.update(job);
                                                }

                                            } catch (Exception exception) {
                                                Log.e("Exception:", exception.toString());
                                            }
                                        }
                                    });
                        }

                    } catch (GpsNotEnabledException e) {
                        // When GPS is off, the driver is prompted to enable location services and
                        // the distance stays unset.
                        LocationService locationService = LocationService.getInstance(this);
                        locationService.showLocationServicesNotEnabledAlert(this);
                    }
                }
            }

        } else {
            Log.e(TAG, "::handleIncomingJob - Job is not in dispatched status, remove it from our list of available jobs");

            // Only the first matching entry is removed, together with its pickup pin if one
            // exists.
            for (int i = 0; i < mJobsAdapter.getItemCount(); i++) {
                if (mJobsAdapter.get(i).getJobId().equals(job.getJobId())) {
                    Log.e(TAG, "::handleIncomingJob - Found job in our list, removing");
                    mJobsAdapter.remove(i);
                    if (markers.containsKey(job.getJobId())) {
                        markers.get(job.getJobId()).remove();
                        markers.remove(job.getJobId());
                    }
                    break;
                }
            }
        }

        if (mJobsAdapter.getItemCount() > 0) {
            mJobsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mJobsRecyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // The status bar's flashing ends with the screen.
        if (jobInProgressWarningHandler != null) {
            jobInProgressWarningHandler.removeCallbacksAndMessages(null);
        }
        // The receiver is also unregistered in onPause, so this covers the case where the screen
        // ends without passing through that path.
        if (mResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mResultReceiver);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        if (mResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mResultReceiver);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        DriverModuleController.setCurrentNavigationView(R.id.nav_item_main);

        // The screen is loaded only when location services are enabled. On API level M and above
        // the location permission is also required; without it, nothing is loaded here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Permissions.hasLocationPermission(this)) {
                if(checkLocationService()) {
                    onResumeActivities();
                }
            }
        } else {
            if(checkLocationService()) {
                onResumeActivities();
            }
        }
    }

    /**
     * getMapAsync leads to onMapReady, which in turn loads the active drivers. The receiver is
     * unregistered before it is registered, so it is only registered once.
     */
    private void onResumeActivities(){
        mapView = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView));
        mapView.getMapAsync(MainActivity.this);

        if (mResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mResultReceiver);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mResultReceiver, new IntentFilter(getPackageName()));

        // Start from an empty map and list so that only jobs from this fetch are shown. The pin
        // table is emptied with the map, so each fetched job gets its pin again.
        if (map != null) {
            map.clear();
        }
        markers.clear();

        mJobsAdapter.clear();

        // The progress dialog opens before the job request, whose response calls
        // hideLoadingAction.
        showProgressDialog("Loading...");
        getAvailableJobs();

        updateLowerStatusBar();

        hideLoadingAction();
        Log.i(TAG, "onResume");
    }

    /**
     * Leaving the body empty and not calling super means the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * With a current job, the bar shows its state in the danger colour, opens the job screen when
     * tapped and flashes. Without one, the flashing stops and the bar shows the logged-in driver
     * as full name, " #", driver number.
     */
    public void updateLowerStatusBar() {
        final TextView status = (TextView) findViewById(R.id.txtStatusBar);

        if (mSession.hasCurrentJob()) {
            if (mSession.getCurrentJob().isPendingAcceptance()) {
                status.setText("Job Pending Acceptance");
            } else {
                status.setText("Job in Progress");
            }
            status.setTextColor(ContextCompat.getColor(mContext, R.color.ColorDanger));

            status.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCurrentJobActivity();
                    }
                }
            );

            // Callbacks from an earlier call are cleared first, so only one flash loop runs at a
            // time.
            if (jobInProgressWarningHandler != null) {
                jobInProgressWarningHandler.removeCallbacksAndMessages(null);
            }
            jobInProgressWarningHandler = new Handler();
            jobInProgressWarningHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Each flash lasts 1300 ms and the runnable reposts itself every 1500 ms,
                    // leaving a 200 ms pause between flashes.
                    YoYo.with(Techniques.Flash)
                            .duration(1300)
                            .playOn(status);
                    jobInProgressWarningHandler.postDelayed(this, 1500);
                }
            });


        } else {
            if (jobInProgressWarningHandler != null) {
                jobInProgressWarningHandler.removeCallbacksAndMessages(null);
            }
            SessionService sessionService = SessionService.getInstance(this);
            if (sessionService.isLoggedIn()) {
                EmployeeObject loggedInUser = sessionService.getLoggedInUser();
                if (loggedInUser != null && !TextUtils.isEmpty(loggedInUser.getFullName())) {
                    if (status != null) {
                        status.setTextColor(ContextCompat.getColor(mContext, R.color.ColorPrimaryText));
                        status.setText(loggedInUser.getFullName()+" #"+loggedInUser.getDriverNumber());
                        // The click listener is removed so that tapping the bar no longer opens a
                        // job once none is current.
                        if(status.hasOnClickListeners()) {
                            status.setOnClickListener(null);
                        }
                    }
                }
            }
        }
    }


    private boolean checkLocationService() {
        return Utils.isLocationServiceEnabled(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            // A denied location permission closes the screen. An empty result, from a cancelled
            // request, does nothing.
            case PermissionKeys.LOCATION_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A granted permission loads the screen only if location services are also
                    // enabled.
                    if(checkLocationService()){
                        onResumeActivities();
                    }
                }else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    MainActivity.this.finish();
                }
            }
        }
    }

    @Override
    public void currentJobUpdated() {
        updateLowerStatusBar();
    }

    @Override
    public void companyDetailsUpdated() {
    }
}
