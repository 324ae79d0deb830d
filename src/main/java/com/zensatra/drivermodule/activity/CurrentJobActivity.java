/*
 * Runs the driver's screen for one active job. It fetches the current job on resume, shows its
 * details and map markers, and moves the job through its statuses with press-and-hold buttons that
 * call ApiJob. The job lives in currentJob and is mirrored into SessionService; refreshJobView
 * reads it to rebuild the rows, buttons, markers and route line. A local broadcast receiver,
 * registered in onResume and removed in onPause and onDestroy, passes socket job updates to
 * updateCurrentJob and location updates to the in-front button and the camera. Jobs still awaiting
 * acceptance show an accept/decline splash with an optional countdown that auto-declines when it
 * runs out.
 */
package com.zensatra.drivermodule.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.android.volley.Response;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.GpsNotEnabledException;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.api.ApiJob;
import com.zensatra.drivermodule.api.ApiResponse;
import com.zensatra.drivermodule.api.callback.ApiJobCallback;
import com.zensatra.drivermodule.constants.PermissionKeys;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.JobStatusObject;
import com.zensatra.drivermodule.model.LocationObject;
import com.zensatra.drivermodule.model.ObjectFactory;
import com.zensatra.drivermodule.model.OptionObject;
import com.zensatra.drivermodule.services.LocationService;
import com.zensatra.drivermodule.services.SessionService;
import com.zensatra.drivermodule.utils.Permissions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentJobActivity extends BaseActivity implements OnMapReadyCallback {

    private static final String TAG = "CurrentJobActivity";

    /**
     * Package names passed to Intent.setPackage so a view intent opens only in that app; WAZE is
     * also checked with appInstalledOrNot before the Waze branch of doNavigationIntent is taken.
     */
    public static String GOOGLE_MAPS = "com.google.android.apps.maps";
    public static String WAZE = "com.waze";

    // UI Elements
    private Button mBtnStatusUpdate;
    /**
     * Disabled while a notify request is in flight. It is re-enabled only when determineButtons
     * runs again for the status whose case sets it enabled; the other statuses hide it.
     */
    private Button mBtnNotifyBase;
    private Button mBtnAcceptJob;
    private Button mBtnDeclineJob;
    private ImageButton mBtnToggleJobDetails;
    private ImageButton mBtnNavigate;
    private MenuItem mRefreshMenuItem;

    /**
     * Acceptance countdown started by showStartSplash. clearAcceptanceCountdownTimer cancels it on
     * accept, decline, a new splash, a cleared job, pause and destroy. Cancelling does not null
     * the field, so later cancels hit the same finished timer.
     */
    private CountDownTimer mCountdownTimer;

    /**
     * Filled lazily on the first getOptionsLayout call and reused after that.
     */
    public LinearLayout mOptionsLayout = null;

    // Maps
    private SupportMapFragment mapView;
    /**
     * Stays null until onMapReady delivers the map, so marker and camera code checks it before
     * use.
     */
    protected GoogleMap map = null;
    /**
     * Pickup marker. The old marker is removed before a new one is added, so at most one pickup
     * marker is tracked at a time.
     */
    private Marker mCurrentJobMarker = null;
    /**
     * Dropoff marker, replaced the same way as the pickup marker whenever refreshJobView draws it.
     */
    private Marker mDropoffLocationMarker = null;

    /**
     * Route segments added by the direction response in drawDirections; clearPolyLines removes
     * them from the map and empties this list before each new request.
     */
    private List<Polyline> directionPolyLines = new ArrayList<>();

    /**
     * Assigned in onResume, not in onCreate. showStartSplash, the accept and decline handlers,
     * refreshCurrentJob and the receiver all dereference it, so they rely on onResume having run
     * first.
     */
    protected SessionService mSession;

    /**
     * Assigned in onCreate and read by doNavigationIntent for the stored map-app choice.
     */
    SessionService sessionService;

    private int currentJobLayoutHeight;

    /**
     * Built once in onCreate but only registered while the activity is resumed, so job and
     * location broadcasts are ignored while paused.
     */
    private BroadcastReceiver resultReceiver;

    /**
     * Expandable job-details panel; toggleJobDetails slides it in and out and swaps the status bar
     * text to match.
     */
    LinearLayout mCurrentJobActionsView;
    /**
     * The job this screen shows. It is null when there is no job, and setCurrentJob also turns
     * cancelled and pending jobs into null.
     */
    JobObject currentJob;

    /**
     * Only wires up views and click handlers. The job itself is loaded later by refreshCurrentJob
     * in onResume, which runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_job);

        sessionService = SessionService.getInstance(getApplicationContext());

        // The receiver is created here so that onResume, onPause and onDestroy all unregister and
        // register the same instance.
        resultReceiver = createBroadcastReceiver();

        // UI Elements

        mBtnStatusUpdate = (Button) findViewById(R.id.btnStatusUpdate);
        mBtnNotifyBase = (Button) findViewById(R.id.ibNotifyBase);

        mBtnAcceptJob = (Button) findViewById(R.id.btnAcceptJob);
        mBtnDeclineJob = (Button) findViewById(R.id.btnDeclineJob);
        mCurrentJobActionsView = (LinearLayout) findViewById(R.id.currentJobActionsView);

        mBtnToggleJobDetails = (ImageButton) findViewById(R.id.btnToggleJobDetails);
        mBtnNavigate = (ImageButton) findViewById(R.id.imgBtnNavigate);

        // A failure here is only printed; the map is still requested below.
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        SupportMapFragment mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.currentJobMapView);

        // The map arrives asynchronously through onMapReady, so every use of map before then sees
        // null.
        mapView.getMapAsync(this);

        // Passing null makes notifyBase fall back to currentJob.
        mBtnNotifyBase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notifyBase(null);
            }
        });

        // Passing null makes the accept handler fall back to the job stored in the session.
        mBtnAcceptJob.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("~~!@~!@onClick", "mbtnAcceptJob");
                handleAcceptJobButtonClicked(null);
            }
        });

        // Passing null makes the decline handler fall back to the job stored in the session; the
        // countdown passes its own job instead.
        mBtnDeclineJob.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleDeclineJobButtonClicked(null);
            }
        });
    }

    /**
     * Stores the map and turns on the my-location layer. The layer is turned on only when fine or
     * coarse location permission is held; if neither is granted, permission is requested and
     * neither the layer nor the camera is set up on this call.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Permissions.requestLocationPermission(this, PermissionKeys.LOCATION_REQUEST);
        } else {
            //noinspection MissingPermission
            map.setMyLocationEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);

            try {
                // With GPS off the exception is only printed and the camera keeps its default
                // position; a null location also leaves the camera alone.
                Location location = LocationService.getInstance(this).getCurrentLocation();
                // Zoom 11 frames the area around the driver; updateMapCamera later tightens this
                // to 13.
                if (null != location)
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 11));

            } catch (GpsNotEnabledException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Collapses or expands the details panel. When collapsing, the status bar shows where the
     * driver is heading: the dropoff address once the job is in front or picked up and has a
     * dropoff, otherwise the pickup address. When expanding, it shows the driver as "<full name>
     * #<driver number>". With no job, the panel is simply hidden.
     */
    public void toggleJobDetails() {



        TextView status = (TextView) findViewById(R.id.txtStatusBar);
          final ImageButton toggleButton = (ImageButton) findViewById(R.id.btnToggleJobDetails);

        // Without a job there is nothing to expand, so the panel is forced hidden without an
        // animation.
        if (currentJob == null) {
            mCurrentJobActionsView.setVisibility(LinearLayout.GONE);
        }
        else {
            if (mCurrentJobActionsView.getVisibility() == LinearLayout.VISIBLE) {

                if (currentJob != null) {
                    if ((currentJob.isPickedUp() || currentJob.isInFront()) && currentJob.hasDropoffLocation()) {
                        status.setText(currentJob.getDropoffLocationDisplay());
                    } else {
                        if (currentJob.hasPickupLocation()) {
                            status.setText(currentJob.getPickupLocationDisplay());
                        }
                    }
                }

                // The panel is set GONE only in onAnimationEnd, after the 200 ms slide-out
                // finishes; setting it earlier would cut the animation off. The arrow icon flips
                // at the same moment.
                YoYo.with(Techniques.SlideOutDown)
                        .duration(200)
                        .withListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mCurrentJobActionsView.setVisibility(LinearLayout.GONE);
                                toggleButton.setImageResource(R.drawable.ic_keyboard_arrow_up_white_24dp);



                            }
                        })
                        .playOn(mCurrentJobActionsView );

            } else {
                YoYo.with(Techniques.SlideInUp)
                        .duration(200)
                        .playOn(mCurrentJobActionsView);
                // The panel is made visible as soon as the slide-in starts, so the animation has a
                // visible view to move.
                mCurrentJobActionsView.setVisibility(LinearLayout.VISIBLE);


                status.setText(SessionService.getInstance(this).getLoggedInUser().getFullName() + " #" + SessionService.getInstance(this).getLoggedInUser().getDriverNumber());

                toggleButton.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
            }
        }
    }

    /**
     * Opens an external navigation app toward the job's next stop. A null argument uses
     * currentJob. The destination is the pickup location, or the dropoff once the job is in front
     * or picked up and has a dropoff. The app is Waze only when the stored setting says "Waze" and
     * Waze is installed; otherwise the Google Maps app is used.
     */
    public void doNavigationIntent(JobObject passedJob) {

        JobObject job = passedJob;

        if (job == null) {
            job = currentJob;
        }

        try {

            // If GPS is off, this throws straight to the catch below, which shows the
            // location-services alert and starts no intent.
            Location currentLocation = LocationService.getInstance(this).getCurrentLocation();

            LocationObject destination;
            destination = job.getPickupLocation();


            if (job.isInFront() || job.isPickedUp()) {
                if (job.hasDropoffLocation()) {
                    destination = job.getDropoffLocation();

                }
            }

            // Default used when no map choice has been stored in the session.
            String selectedMap = "GoogleMap";
            boolean wazeInstalled = appInstalledOrNot(WAZE);

            if(sessionService.get("settings_map_selection") != null)
                selectedMap = sessionService.get("settings_map_selection");

            // WAZE + SETTINGS
            if(selectedMap != null && wazeInstalled) {

                // Waze gets a geo URI holding only the destination, both as the point and as the
                // query, e.g. 40.7,-74.0 becomes "geo:40.7,-74.0?q=40.7,-74.0"; it works out its
                // own start point.
                if(selectedMap == "Waze" || selectedMap.equals("Waze")) {

                    // Show Waze
                    String uri = "geo:"+destination.getLatitude()+","+destination.getLongitude() + "?q="+ destination.getLatitude()+","+destination.getLongitude();
                    Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    mapIntent.setPackage(WAZE);
                    startActivity(mapIntent);
                }
                else {

                    // Show GoogleMap w/ current address

                    Intent googleMapIntent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&daddr=" + destination.getLatitude() + "," + destination.getLongitude()));
                    // Google Maps is given both ends of the trip: saddr is the driver's current
                    // position and daddr the destination.
                    googleMapIntent.setPackage(GOOGLE_MAPS);

                    startActivity(googleMapIntent);
                }
            }
            else {
                // GoogleMap && no waze
                if(currentLocation != null && destination != null) {
                    // In this branch the intent is sent only when both the current location and
                    // the destination are known; otherwise the tap does nothing.
                    Intent googleMapIntent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&daddr=" + destination.getLatitude() + "," + destination.getLongitude()));
                    googleMapIntent.setPackage(GOOGLE_MAPS);
                    startActivity(googleMapIntent);
                }
            }






        } catch (GpsNotEnabledException e) {
            LocationService.getInstance(this).showLocationServicesNotEnabledAlert(this);
        }
    }



    /**
     * Returns whether a package is installed. getPackageInfo throws NameNotFoundException for a
     * missing package, and that exception is the only way this returns false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }



    /**
     * Asks for confirmation, then sends the notify-passenger request for the given job, or
     * currentJob when the argument is null. The response's "data" object is parsed into a
     * JobObject and passed to updateCurrentJob, which re-renders the screen. A response that
     * arrives while the activity is finishing or rotating is dropped.
     */
    public void notifyPassenger(JobObject passedJob) {

        final JobObject finalJob;

        if (passedJob == null) {
            finalJob = currentJob;
        } else {
            finalJob = passedJob;
        }

        // setCancelable(false) means the dialog can only be closed with Yes or No, not by tapping
        // outside it or pressing back.
        new AlertDialog.Builder(CurrentJobActivity.this)
                .setMessage("Are you sure you want to notify the passenger via text message?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        showLoadingAction(null);
                        mBtnNotifyBase.setEnabled(false);

                        ApiJob api = new ApiJob(CurrentJobActivity.this);
                        api.notifyPassenger(finalJob, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                if (!isChangingConfigurations() && !isFinishing()) {

                                    hideLoadingAction();
                                    try {
                                        // A response without a "data" object throws JSONException,
                                        // which is only printed; the loading indicator is already
                                        // hidden by then.
                                        JSONObject data = response.getJSONObject("data");
                                        updateCurrentJob(ObjectFactory.createJobObjectFromJSON(data.toString()));

                                        Log.d("API RESPONSE:", response.toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }


    /**
     * Same confirmation-then-request flow as notifyPassenger, but asks the base to call the
     * passenger. A null job, with currentJob also null, shows an "Invalid Job" toast instead of
     * sending anything.
     */
    public void notifyBase(JobObject passedJob) {

        final JobObject finalJob;

        if (passedJob == null) {
            finalJob = currentJob;
        } else {
            finalJob = passedJob;
        }

        new AlertDialog.Builder(CurrentJobActivity.this)
                .setMessage("Are you sure you want to have base call the passenger?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {



                        if (finalJob != null) {

                            showLoadingAction(null);
                            // Disabled so the request cannot be sent twice. It is re-enabled when
                            // the returned job is rendered and determineButtons reaches the case
                            // that enables it.
                            mBtnNotifyBase.setEnabled(false);

                            ApiJob api = new ApiJob(CurrentJobActivity.this);
                            api.notifyBase(finalJob, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    if (!isChangingConfigurations() && !isFinishing()) {

                                        hideLoadingAction();
                                        try {
                                            JSONObject data = response.getJSONObject("data");
                                            updateCurrentJob(ObjectFactory.createJobObjectFromJSON(data.toString()));

                                            Log.d("API RESPONSE:", response.toString());

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            });
                        }
                        else {
                            Toast.makeText(CurrentJobActivity.this, "Invalid Job", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }

    /**
     * Sends the in-front status for the job. The callback only hides the loading indicator and
     * does not apply the returned job, so the status button stays disabled until a later job
     * update or refresh runs determineButtons again.
     */
    public void markAsInfront(JobObject job) {
        showLoadingAction(null);
        mBtnStatusUpdate.setEnabled(false);

        ApiJob api = new ApiJob(this);
        api.markAsInFront(job, new ApiJobCallback() {
            @Override
            public void onComplete(JobObject job) {
                if (!isChangingConfigurations() && !isFinishing()) {

                    hideLoadingAction();

                }
            }
        });
    }

    /**
     * Sends the picked-up status along with the driver's current location. If GPS is off, the
     * alert is shown and the loading state and button are restored, so the driver can try again
     * after enabling it.
     */
    public void markAsPickedUp(JobObject job) {
        showLoadingAction(null);
        mBtnStatusUpdate.setEnabled(false);
        try {
            ApiJob api = new ApiJob(this);
            api.markAsPickedUp(job, LocationService.getInstance(this).getCurrentLocation(), new ApiJobCallback() {
                @Override
                public void onComplete(JobObject job) {
                    if (!isChangingConfigurations() && !isFinishing()) {

                        hideLoadingAction();
                    }
                }
            });
        } catch (GpsNotEnabledException e1) {
            LocationService.getInstance(this).showLocationServicesNotEnabledAlert(this);
            hideLoadingAction();
            mBtnStatusUpdate.setEnabled(true);
        }
    }

    /**
     * Sends the completed status with the driver's current location. On success the current job is
     * cleared, which also stores null in the session and plays the notification sound, and the
     * summary screen opens for the job the API returned. A null returned job skips the summary.
     */
    public void markAsCompleted(JobObject job) {
        showLoadingAction(null);
        mBtnStatusUpdate.setEnabled(false);

        final ApiJob api = new ApiJob(this);
        try {
            api.markAsCompleted(job, LocationService.getInstance(this).getCurrentLocation(), new ApiJobCallback() {
                @Override
                public void onComplete(JobObject job) {
                    if (!isChangingConfigurations() && !isFinishing()) {

                        // The callback's job parameter shadows the method argument, so the summary
                        // uses the server's copy of the job.
                        setCurrentJob(null);
                        if (null != job) {
                            showJobSummaryActivity(job.getJobId());
                        }
                    }
                }
            });
        } catch (GpsNotEnabledException e1) {
            LocationService.getInstance(this).showLocationServicesNotEnabledAlert(this);
            hideLoadingAction();
            mBtnStatusUpdate.setEnabled(true);
        }
    }

    /**
     * Fills the accept/decline splash for a job awaiting acceptance: pickup short name, optional
     * notes, reservation time and distance, e.g. 1.55 becomes "1.55 miles away". Each optional row
     * is hidden first and shown only when it has data, so values from a previous job never linger.
     * It hides the details panel, shows the splash and, if the company enables it, starts an
     * auto-decline countdown.
     */
    public void showStartSplash(final JobObject job) {
        mBtnAcceptJob.setEnabled(true);
        mBtnDeclineJob.setEnabled(true);

        TextView txtPickupLocation = (TextView) findViewById(R.id.txtStartJobPickupLocation);
        // getPickupLocation is dereferenced without a check, so a pending job needs a pickup
        // location.
        txtPickupLocation.setText(job.getPickupLocation().getShortName());

        ImageView imgPickupLocationNotes = (ImageView) findViewById(R.id.imgStartJobPickupLocationNotes);
        imgPickupLocationNotes.setVisibility(View.GONE);

        TextView txtPickupLocationNotes = (TextView) findViewById(R.id.txtStartJobPickupLocationNotes);
        txtPickupLocationNotes.setVisibility(View.GONE);
        if (null != job.getPickupLocationNotes()) {
            txtPickupLocationNotes.setVisibility(View.VISIBLE);
            txtPickupLocationNotes.setText(job.getPickupLocationNotes());
            imgPickupLocationNotes.setVisibility(View.VISIBLE);
        }

        ImageView imgReservationPickupTime = (ImageView) findViewById(R.id.imgStartJobReservationPickupTime);
        imgReservationPickupTime.setVisibility(View.GONE);

        TextView txtReservationPickupTime = (TextView) findViewById(R.id.txtStartJobReservationPickupTime);
        txtReservationPickupTime.setVisibility(View.GONE);
        if (job.isReservation()) {
            txtReservationPickupTime.setText(job.getPickupDate());
            txtReservationPickupTime.setVisibility(View.VISIBLE);
            imgReservationPickupTime.setVisibility(View.VISIBLE);
        }

        ImageView imgStartJobPickupLocationDistance = (ImageView) findViewById(R.id.imgStartJobPickupLocationDistance);
        imgStartJobPickupLocationDistance.setVisibility(View.GONE);

        TextView txtStartJobPickupLocationDistance = (TextView) findViewById(R.id.txtStartJobPickupLocationDistance);
        txtStartJobPickupLocationDistance.setVisibility(View.GONE);

        Float distance = getDistanceToPickupLocation(job);
        if (null != distance) {
            txtStartJobPickupLocationDistance.setText(distance.toString() + " miles away");
            txtStartJobPickupLocationDistance.setVisibility(View.VISIBLE);
            imgStartJobPickupLocationDistance.setVisibility(View.VISIBLE);
        }

        // Draws the pickup marker only if the map is ready and the job's status id is at least
        // STATUS_IN_FRONT.
        createPickupJobMarker(job);

        findViewById(R.id.currentJobActionsView).setVisibility(View.GONE);
        findViewById(R.id.acceptJobView).setVisibility(View.VISIBLE);

        final LinearLayout acceptanceTimerLayout = (LinearLayout) findViewById(R.id.acceptanceTimerLayout);
        acceptanceTimerLayout.setVisibility(View.GONE);

        final TextView txtTimer = (TextView) findViewById(R.id.txtTimer);

        // Any previous countdown is cancelled first, so two timers cannot both auto-decline.
        clearAcceptanceCountdownTimer();

        // Count down setup
        if ((null != mSession.getCompany()) && (mSession.getCompany().isSettingTrue("enable_acceptance_timer"))) {
            // With the timer setting on but no "acceptance_timeout" key, the timer row is shown
            // but no countdown starts.
            acceptanceTimerLayout.setVisibility(View.VISIBLE);
            if (mSession.getCompany().getSettings().containsKey("acceptance_timeout")) {
                // The setting must be numeric text, or Integer.valueOf throws
                // NumberFormatException.
                Integer acceptanceTimeout = Integer.valueOf(mSession.getCompany().getSettings().get("acceptance_timeout"));

                // The setting is in seconds, e.g. 30 gives a 30000 ms timer ticking every 1000 ms;
                // a value of 0 or below falls back to the fixed 20 s timer.
                if (acceptanceTimeout > 0) {
                    mCountdownTimer = new CountDownTimer((acceptanceTimeout * 1000), 1000) {
                        // Whole seconds come from integer division, e.g. 12400 ms left shows "Auto
                        // declining in 12 seconds".
                        public void onTick(long millisUntilFinished) {
                            txtTimer.setText("Auto declining in " + Long.toString(millisUntilFinished / 1000) + " seconds");
                        }

                        // When the time runs out, the same decline path as the button is used,
                        // with the job the splash was built for.
                        public void onFinish() {
                            // Auto-decline
                            handleDeclineJobButtonClicked(job);
                        }
                    }.start();
                } else {
                    // Fallback time out
                    mCountdownTimer = new CountDownTimer(20000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            txtTimer.setText("Auto declining in " + Long.toString(millisUntilFinished / 1000) + " seconds");
                        }

                        public void onFinish() {
                            // Auto-decline
                            handleDeclineJobButtonClicked(job);
                        }
                    }.start();
                }
            }
        } else {
            acceptanceTimerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a drawable by name through getIdentifier and scales it to the given pixel size; the
     * false argument turns off bilinear filtering.
     */
    public Bitmap resizeMapIcons(String iconName,int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getPackageName()));
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }

    /**
     * Replaces any earlier pickup marker with a new one and zooms to 11 on the pickup point.
     * Nothing happens unless the map is ready, the job has a pickup location and its status id is
     * at least STATUS_IN_FRONT.
     */
    private void createPickupJobMarker(JobObject job) {
        if (map != null && job != null) {
            if (job.getPickupLocation() != null) {
                if (job.getStatus().getStatusId() >= JobStatusObject.STATUS_IN_FRONT) {
                    if (mCurrentJobMarker != null) {
                        mCurrentJobMarker.remove();
                    }
                    mCurrentJobMarker = map.addMarker(new MarkerOptions()
                            .title("Pickup location")
                            .snippet(job.getPickupLocation().getShortName())
                            .position(new LatLng(job.getPickupLocation().getLatitude(), job.getPickupLocation().getLongitude()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_person_pin_circle_black_24dp)));
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(job.getPickupLocation().getLatitude(), job.getPickupLocation().getLongitude()), 11));
                }
            }
        }
    }

    /**
     * Builds a Static Maps request URL for a 600x300 image at scale 2, with a customer marker at
     * the pickup. A driver marker is appended only when the location is known, using the logged-in
     * user's car-type icon and falling back to "sedan.png" when any link in that chain is null.
     * Each marker is written as "icon:<icon>|lat,lng".
     */
    private String getStaticMapUrl(ImageView container, JobObject job) {

        String url = "";


        Location driverLocation = getDriverCurrentLocation();

        // Size
        url = "https://maps.googleapis.com/maps/api/staticmap?size=600x300&scale=2";

        // Add customer marker
        url += "&markers=icon:http://assets.example/icon_person_color_48.png|" + job.getPickupLocation().getLatitude() + "," + job.getPickupLocation().getLongitude();


        if (driverLocation != null) {
            // Add driver marker based on car type

            String carTypeIcon = "sedan.png";

            if (mSession.getLoggedInUser() != null)
                if (mSession.getLoggedInUser().getCarType() != null)
                    if (mSession.getLoggedInUser().getCarType().getIcon() != null)
                        carTypeIcon = mSession.getLoggedInUser().getCarType().getIcon();

            url += "&markers=icon:http://assets.example/" + carTypeIcon + "|" + driverLocation.getLatitude() + "," + driverLocation.getLongitude();
        }
        Log.e("string", url);
        return url;

    }

    /**
     * Hides the accept/decline splash; refreshJobView calls this before every redraw.
     */
    public void hideStartSplash() {
        findViewById(R.id.acceptJobView).setVisibility(View.GONE);
    }

    /**
     * Stops the countdown and sends the driver's acceptance for the given job, or the session's
     * current job when the argument is null. The callback re-enables the button but leaves the
     * splash up; the splash goes away once the next job update reaches refreshJobView, which hides
     * it for jobs no longer pending acceptance.
     */
    public void handleAcceptJobButtonClicked(JobObject job) {

        clearAcceptanceCountdownTimer();

        showLoadingAction(null);
        mBtnAcceptJob.setEnabled(false);

        final JobObject theJob;
        if (null == job) {
            theJob = mSession.getCurrentJob();
        } else {
            theJob = job;
        }

        if (null != theJob) {
            ApiJob apiJob = new ApiJob(this);
            apiJob.markAsDriverAccepted(theJob, new ApiJobCallback() {
                @Override
                public void onComplete(JobObject job) {
                    if (!isChangingConfigurations() && !isFinishing()) {
                        Log.e("~~~~~~~~ ", "markAsDriverAccepted done");
                        hideLoadingAction();
                        mBtnAcceptJob.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Stops the countdown and sends the driver's refusal for the given job, or the session's
     * current job when null. Unlike accept, the callback hides the splash itself. Both the decline
     * button and the countdown's onFinish come through here.
     */
    public void handleDeclineJobButtonClicked(JobObject job) {

        clearAcceptanceCountdownTimer();

        showLoadingAction(null);
        mBtnDeclineJob.setEnabled(false);

        final JobObject theJob;
        if (null == job) {
            theJob = mSession.getCurrentJob();
        } else {
            theJob = job;
        }

        if (null != theJob) {
            ApiJob apiJob = new ApiJob(this);
            apiJob.markAsDriverDeclined(theJob, new ApiJobCallback() {

                @Override
                public void onComplete(JobObject job) {
                    if (!isChangingConfigurations() && !isFinishing()) {
                        Log.e("~~~~~~~~ ", "markAsDriverDeclined done");
                        hideLoadingAction();
                        mBtnDeclineJob.setEnabled(true);
                        hideStartSplash();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the whole screen from a job. A job pending acceptance gets only the splash, with
     * the navigate and toggle buttons hidden. Otherwise every optional row is hidden and then
     * shown only when the job has data for it, so nothing stale remains. After that it updates the
     * markers, the status buttons and the route, rebinds the navigate and toggle buttons, and
     * expands the details panel if it is collapsed.
     */
    public void refreshJobView(final JobObject job) {

        Log.e("drawDirection ", "refreshJobView");

        // Any job, pending or not, replaces the "no active job" placeholder.
        this.findViewById(R.id.noActiveJob).setVisibility(View.GONE);
        hideStartSplash();

        if (job.isPendingAcceptance()) {
            showStartSplash(job);
            mBtnNavigate.setVisibility(View.GONE);
            mBtnToggleJobDetails.setVisibility(View.GONE);
        } else {
            // Assign Job Details
            final TextView txtPickupLocation = (TextView) findViewById(R.id.txtPickupLocation);

            txtPickupLocation.setText(job.getPickupLocationDisplay());

            ImageView imgPickupLocationNotes = (ImageView) findViewById(R.id.imgPickupLocationNotes);
            imgPickupLocationNotes.setVisibility(View.GONE);

            TextView txtPickupLocationNotes = (TextView) findViewById(R.id.txtPickupLocationNotes);
            txtPickupLocationNotes.setVisibility(View.GONE);
            if (null != job.getPickupLocationNotes()) {
                txtPickupLocationNotes.setVisibility(View.VISIBLE);
                txtPickupLocationNotes.setText(job.getPickupLocationNotes());
                imgPickupLocationNotes.setVisibility(View.VISIBLE);
            }

            ImageView imgReservationPickupTime = (ImageView) findViewById(R.id.imgReservationPickupTime);
            imgReservationPickupTime.setVisibility(View.GONE);

            TextView txtReservationPickupTime = (TextView) findViewById(R.id.txtReservationPickupTime);
            txtReservationPickupTime.setVisibility(View.GONE);

            if (job.isReservation()) {
                txtReservationPickupTime.setText(job.getPickupDate());
                txtReservationPickupTime.setVisibility(View.VISIBLE);
                imgReservationPickupTime.setVisibility(View.VISIBLE);

            }

            TextView txtContact = (TextView) findViewById(R.id.txtContact);
            ImageView txtContactImg = (ImageView) findViewById(R.id.imgContact);
            ImageView btnCallCustomer = (ImageView) findViewById(R.id.btn_call_customer);
            txtContact.setVisibility(View.GONE);
            txtContactImg.setVisibility(View.GONE);
            btnCallCustomer.setVisibility(View.GONE);

            // The call button needs a contact name and a company setting: "never" hides it,
            // "always" shows it, and "per-job" follows the job's flag. Any other value, or no
            // company, leaves it hidden.
            if (job.getContactName() != null) {
                txtContact.setText(job.getContactName()); // contact info
                txtContact.setVisibility(View.VISIBLE);
                txtContactImg.setVisibility(View.VISIBLE);


                // call passenger
                if (mSession.getCompany() != null) {
                    if (mSession.getCompany().getDriverAppShowPassengerContactInfo() != null) {
                        Log.e("CurrentJobActivity", mSession.getCompany().getDriverAppShowPassengerContactInfo());
                        if (mSession.getCompany().getDriverAppShowPassengerContactInfo().equals("never")) {
                            btnCallCustomer.setVisibility(View.GONE);
                        } else if (mSession.getCompany().getDriverAppShowPassengerContactInfo().equals("always")) {
                            btnCallCustomer.setVisibility(View.VISIBLE);
                        } else if (mSession.getCompany().getDriverAppShowPassengerContactInfo().equals("per-job")) {
                            if (job.isShowContatDetails()) {
                                btnCallCustomer.setVisibility(View.VISIBLE);
                            } else {
                                btnCallCustomer.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            // The listener is bound even while the button is hidden and captures this call's job,
            // so it dials the phone of the job last rendered.
            btnCallCustomer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    callPhoneNumber(job.getPhone(), CurrentJobActivity.this);

                }
            });

            TextView txtAccount = (TextView) findViewById(R.id.txtAccount);
            ImageView txtAccountLabel = (ImageView) findViewById(R.id.imgAccount);
            txtAccount.setVisibility(View.GONE);
            txtAccountLabel.setVisibility(View.GONE);

            if (job.getAccount() != null && job.getAccount().getName() != null) {
                txtAccount.setText(job.getAccount().getName()); // account name
                txtAccount.setVisibility(View.VISIBLE);
                txtAccountLabel.setVisibility(View.VISIBLE);
            }

            TextView txtCarType = (TextView) findViewById(R.id.txtCarType);
            ImageView imgCar = (ImageView) findViewById(R.id.imgCar);
            txtCarType.setVisibility(View.GONE);
            imgCar.setVisibility(View.GONE);


            // The car types are joined into one line by the job; the row is shown whenever the
            // list is non-null.
            if (job.getCarTypes() != null) {
                txtCarType.setText(job.getCarTypesDelimitedString()); // car types
                txtCarType.setVisibility(View.VISIBLE);
                imgCar.setVisibility(View.VISIBLE);
            }


            ImageView imgOptions = (ImageView) findViewById(R.id.imgOptions);
            TextView txtJobOptions = (TextView) findViewById(R.id.txtJobOptions);
            imgOptions.setVisibility(View.GONE);
            txtJobOptions.setVisibility(View.GONE);

            // Option alternate names are joined by OptionObject into one delimited line.
            if (job.getJobOptions() != null) {
                txtJobOptions.setText(OptionObject.getDelimitedOptionAlternateNames(job.getJobOptions())); // job options
                txtJobOptions.setVisibility(View.VISIBLE);
                imgOptions.setVisibility(View.VISIBLE);
            }

            TextView txtDropoffLocation = (TextView) findViewById(R.id.txtDropoffLocation);
            ImageView imgDropoffLocation = (ImageView) findViewById(R.id.imgDropoffLocation);


            txtDropoffLocation.setVisibility(View.GONE);
            imgDropoffLocation.setVisibility(View.GONE);

            // The dropoff marker and row need the map, a dropoff with a location id, and a status
            // id at least STATUS_IN_FRONT. The old marker is removed before the new one is added.
            if (map != null && job != null) {
                if (job.getDropoffLocation() != null) {
                    if (job.getStatus().getStatusId() >= JobStatusObject.STATUS_IN_FRONT) {
                        if(job.hasDropoffLocation()) {
                            if(job.getDropoffLocation().getLocationId() != null) {
                                txtDropoffLocation.setVisibility(View.VISIBLE);
                                imgDropoffLocation.setVisibility(View.VISIBLE);



                                txtDropoffLocation.setText(job.getDropoffLocation().getShortName());
                                if (mDropoffLocationMarker != null) {
                                    mDropoffLocationMarker.remove();
                                }
                                mDropoffLocationMarker = map.addMarker(new MarkerOptions()
                                        .title("Dropoff location")
                                        .snippet(job.getDropoffLocation().getShortName())
                                        .position(new LatLng(job.getDropoffLocation().getLatitude(), job.getDropoffLocation().getLongitude()))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_beenhere_black_24dp)));
                            }
                        }
                    }
                }
            }

            // show estimated price
            TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
            ImageView txtPriceLabel = (ImageView) findViewById(R.id.imgPrice);
            txtPrice.setVisibility(View.GONE);
            txtPriceLabel.setVisibility(View.GONE);

            // The estimated price is shown only from STATUS_IN_FRONT on and only when the job
            // allows it; the value is placed after a dollar sign without formatting.
            if (job.getStatus().getStatusId() >= JobStatusObject.STATUS_IN_FRONT) {
                if (job.showEstimatedPrice()) {
                    txtPriceLabel.setVisibility(View.VISIBLE);
                    txtPrice.setText(
                            "$" + job.getEstimatedPrice()
                    );
                    txtPrice.setVisibility(View.VISIBLE);
                }
            }

            // show notes
            TextView txtDriverNotes = (TextView) findViewById(R.id.txtNotes);
            ImageView txtDriverNotesLabel = (ImageView) findViewById(R.id.imgDriverNotes);
            txtDriverNotes.setVisibility(View.GONE);
            txtDriverNotesLabel.setVisibility(View.GONE);

            if (job.getDriverNotes() != null) {
                txtDriverNotes.setVisibility(View.VISIBLE);
                txtDriverNotesLabel.setVisibility(View.VISIBLE);
                txtDriverNotes.setText(job.getDriverNotes());
            }

            // This row is hidden unless the job reports a pre-authorized payment.
            TableRow rowPaymentPreauthorized = (TableRow) findViewById(R.id.rowPaymentPreauthorized);
            rowPaymentPreauthorized.setVisibility(View.GONE);
            if (job.paymentIsPreAuthorized()) {
                rowPaymentPreauthorized.setVisibility(View.VISIBLE);
            }

            // Same pickup-marker replacement as createPickupJobMarker, but without moving the
            // camera, so a refresh does not pull the view away from the driver.
            if (map != null && job != null) {
                if (job.getPickupLocation() != null) {
                    if (job.getStatus().getStatusId() >= JobStatusObject.STATUS_IN_FRONT) {
                        if (mCurrentJobMarker != null) {
                            mCurrentJobMarker.remove();
                        }
                        mCurrentJobMarker = map.addMarker(new MarkerOptions()
                                .title("Pickup location")
                                .snippet(job.getPickupLocation().getShortName())
                                .position(new LatLng(job.getPickupLocation().getLatitude(), job.getPickupLocation().getLongitude()))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_person_pin_circle_black_24dp)));
                    }
                }
            }

            // Show Buttons

            determineButtons(job);

            // Show Path if job is meant to navigate to

            drawDirections(job);

            // Button Actions
            mBtnToggleJobDetails.setVisibility(View.VISIBLE);
            // Listeners are set again on every refresh, replacing the earlier ones, so they act on
            // the latest state.
            mBtnToggleJobDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleJobDetails();
                }
            });

            // A null argument makes doNavigationIntent use currentJob at tap time, not the job
            // captured here.
            mBtnNavigate.setVisibility(View.VISIBLE);
            mBtnNavigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doNavigationIntent(null);
                }
            });

            // Each non-pending refresh leaves the details panel expanded; toggleJobDetails also
            // puts the driver name into the status bar.
            if (mCurrentJobActionsView.getVisibility() != View.VISIBLE) {
                toggleJobDetails();
            }
        }


    }

    /**
     * Decides whether the in-front button is enabled. It starts at true and becomes false only
     * when a location is known, its accuracy is at most 100 m, the company has the proximity check
     * enabled, and the distance in feet exceeds the company limit. For example, 0.05 miles is 264
     * ft: near with a 500 ft limit, not near with 200 ft. Without a location or with poor
     * accuracy, the driver is never blocked.
     */
    public boolean isNearPickupLocation(JobObject job) {
        boolean is_near = true;
        Location driverLocation = getDriverCurrentLocation();
        if (null != driverLocation) {
            if (driverLocation.getAccuracy() <= 100) {
                Float distance = getDistanceToPickupLocation(job);
                if (mSession.getCompany() != null) {
                    if (mSession.getCompany().isArrivedProximityCheckEnabled()) {
                        double defaultDistance = mSession.getCompany().getArrivalProximityFeet();
                        if (this.getDistanceInFeet(distance) <= defaultDistance) {
                            is_near = true;
                        } else {
                            is_near = false;
                        }
                    }
                }
            } else {
                // Driver's accuracy is too low, allow them to click infront
                Log.e("isNearPickupLocation", "Driver's accuracy is too low, allow them to click infront");
            }
        }
        return is_near;
    }

    /**
     * Converts miles to feet, e.g. 0.25 miles becomes 1320 ft; the input has already been rounded
     * to two decimals by getDistanceToPickupLocation.
     */
    private Float getDistanceInFeet(Float miles) {

        return 5280 * miles;
    }

    /**
     * Returns null when the driver's location is unknown. Location.distanceTo gives
     * metres, which are converted to miles and rounded half-up to two places. Example: 2500 m ×
     * 0.00062137 = 1.553425, which gives 1.55. 1609 m gives 0.99978, which rounds to 1.0.
     */
    public Float getDistanceToPickupLocation(JobObject job) {
        Float distance = null;
        Location driverLocation = getDriverCurrentLocation();
        if (null != driverLocation) {
            distance = Float.valueOf(driverLocation.distanceTo(job.getPickupLocation().getLocationObject()));

            // Convert to miles
            float distanceToMiles = (float) (distance * 0.00062137);
            distance = BigDecimal.valueOf(distanceToMiles).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return distance;
    }

    /**
     * GPS being off is treated like an unknown location: both give null, and callers treat null as
     * having no position.
     */
    public Location getDriverCurrentLocation() {
        Location location = null;
        try {
            location = LocationService.getInstance(this).getCurrentLocation();
        } catch (GpsNotEnabledException e) {
            // do nothing
        }
        return location;
    }

    /**
     * Enabled shows the in-front label and style; disabled greys the button out with the en-route
     * label, so the driver cannot report arrival too early.
     */
    public void drawPickupButton(boolean isEnabled) {
        if (isEnabled) {
            mBtnStatusUpdate.setEnabled(true);
            mBtnStatusUpdate.setBackgroundResource(R.drawable.button_infront);
            mBtnStatusUpdate.setText(getString(R.string.current_job_status_button_in_front));
        } else {
            mBtnStatusUpdate.setEnabled(false);
            mBtnStatusUpdate.setBackgroundResource(R.drawable.button_disabled);
            mBtnStatusUpdate.setText(getString(R.string.current_job_status_button_enroute_to_pickup));
        }
    }

    /**
     * Sets up the status and notify-base buttons for the job's status id. Each handled case sets
     * the label and background and binds both listeners: a short tap only shows "Please press and
     * hold", and a long press plays a knock sound and sends the next status. Status ids not
     * handled here leave the buttons as they were. Listeners are rebound on each call, so they
     * capture the latest job.
     */
    public void determineButtons(final JobObject job) {
        final JobStatusObject status = job.getStatus();

        switch (status.getStatusId()) {

            case 4: // In progress: show in front button, enabled only when near the pickup location
                boolean isNear = isNearPickupLocation(job);
                if (isNear) {
                    drawPickupButton(true);
                } else {
                    drawPickupButton(false);
                }
                showButton(mBtnStatusUpdate, true);
                mBtnStatusUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DriverModuleController.getInstance().makeShortToast("Please press and hold", CurrentJobActivity.this);
                    }
                });
                mBtnStatusUpdate.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        DriverModuleController.getInstance().playSound(R.raw.quiet_knock, CurrentJobActivity.this);

                        markAsInfront(job);
                        return true;
                    }
                });
                // The notify-base button is hidden at this stage and shown only by the next case.
                showButton(mBtnNotifyBase, false);
                break;

            // Show picked up button and hide the in front button
            case 5:

                mBtnStatusUpdate.setEnabled(true);
                showButton(mBtnStatusUpdate, true);
                mBtnStatusUpdate.setText(getString(R.string.current_job_status_button_picked_up));
                mBtnStatusUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DriverModuleController.getInstance().makeShortToast("Please press and hold", CurrentJobActivity.this);
                    }
                });
                mBtnStatusUpdate.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DriverModuleController.getInstance().playSound(R.raw.quiet_knock, CurrentJobActivity.this);

                        markAsPickedUp(job);
                        return true;
                    }
                });
                mBtnStatusUpdate.setBackgroundResource(R.drawable.button_pickedup);

                // show the notify base button if the passenger hasn't been notified yet
                if(job.getPassengerNotifiedDate() == null) {
                    // The button is shown only while the passenger has no notified date; once
                    // notified it is enabled but its visibility is left as it was.
                    mBtnNotifyBase.setEnabled(true);
                    showButton(mBtnNotifyBase, true);
                }
                else {
                    mBtnNotifyBase.setEnabled(true);
                }
                break;

            // Show dropped off button and hide the picked up button
            case 6:

                mBtnStatusUpdate.setEnabled(true);
                showButton(mBtnStatusUpdate, true);
                mBtnStatusUpdate.setText(getString(R.string.current_job_status_button_dropped_off));
                mBtnStatusUpdate.setBackgroundResource(R.drawable.button_done);
                mBtnStatusUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DriverModuleController.getInstance().makeShortToast("Please press and hold", CurrentJobActivity.this);
                    }
                });
                mBtnStatusUpdate.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DriverModuleController.getInstance().playSound(R.raw.quiet_knock, CurrentJobActivity.this);

                        markAsCompleted(job);
                        return true;
                    }
                });

                showButton(mBtnNotifyBase, false);
                break;

            // The final label with both listeners removed, so the button no longer reacts to taps.
            case 7:
                mBtnStatusUpdate.setEnabled(true);
                showButton(mBtnStatusUpdate, true);
                mBtnStatusUpdate.setText(getString(R.string.current_job_status_button_completed));
                mBtnStatusUpdate.setBackgroundResource(R.drawable.button_done);

                mBtnStatusUpdate.setOnClickListener(null);
                mBtnStatusUpdate.setOnLongClickListener(null);
                showButton(mBtnNotifyBase, false);
                break;
        }
    }

    /**
     * Hides only a currently VISIBLE button, so a button that is INVISIBLE stays INVISIBLE instead
     * of becoming GONE.
     */
    public void showButton(Button btn, boolean showBtn) {
        if (showBtn) {
            btn.setVisibility(android.widget.Button.VISIBLE);
        } else {
            if (btn.getVisibility() == android.widget.Button.VISIBLE) {
                btn.setVisibility(android.widget.Button.GONE);
            }
        }
    }

    /**
     * ImageButton version with the same rule: only a VISIBLE button is switched to GONE.
     */
    public void showButton(ImageButton btn, boolean showBtn) {
        if (showBtn) {
            btn.setVisibility(android.widget.Button.VISIBLE);
        } else {
            if (btn.getVisibility() == android.widget.Button.VISIBLE) {
                btn.setVisibility(android.widget.Button.GONE);
            }
        }
    }

    /**
     * Applies a job update. If setCurrentJob leaves no job (null, cancelled or pending), the
     * countdown is cancelled and the main screen opens; an IllegalStateException from that
     * transition is only logged. Otherwise the screen is re-rendered from the stored job.
     */
    public void updateCurrentJob(JobObject job) {

        this.setCurrentJob(job);
        if (this.currentJob == null) {

            clearAcceptanceCountdownTimer();
            try {
                showMainActivity();
            } catch (IllegalStateException e) {
                Log.e("CurrentJobFragment", "updateCurrentJob " + e.getMessage());
            }
        } else {
            refreshJobView(this.currentJob);
        }
    }

    /**
     * Cancelled and pending jobs are stored as null, so they close this screen through
     * updateCurrentJob. The result is mirrored into the session, and the notification sound plays
     * on every call, including when the job is cleared.
     */
    private void setCurrentJob(JobObject job) {

        // Cancelled and pending jobs are not kept as the current job
        if (job != null && job.isCancelled()) {
            currentJob = null;
        } else if (job != null && job.isPending()) {
            currentJob = null;
        } else {
            currentJob = job;
        }

        mSession.setCurrentJob(currentJob);
        playJobUpdatedNotification();
    }


    /**
     * The view lookup runs once; later calls return the cached layout.
     */
    public LinearLayout getOptionsLayout() {
        if (mOptionsLayout == null) {
            mOptionsLayout = (LinearLayout) findViewById(R.id.currentJobOptionsView);
        }
        return mOptionsLayout;
    }

    /**
     * Fetches the driver's current job from the API. A job goes through handleIncomingJob, which
     * skips the cancelled and pending filter and the sound of setCurrentJob. No job clears the
     * session and shows the placeholder. Responses that arrive while the activity is finishing or
     * rotating are dropped.
     */
    public void refreshCurrentJob() {

        ApiJob apiJob = new ApiJob(this);
        apiJob.getCurrent(new ApiJobCallback() {
            @Override
            public void onComplete(JobObject job) {
                if (!isChangingConfigurations() && !isFinishing()) {

                    if (job != null) {
                        hideLoadingAction();
                        handleIncomingJob(job);
                    } else {
                        hideLoadingAction();
                        mSession.setCurrentJob(null);

                        findViewById(R.id.noActiveJob).setVisibility(View.VISIBLE);

                    }
                }
            }
        });
    }

    /**
     * currentJob is read back from the session after storing, so the screen shows whatever the
     * session holds.
     */
    public void handleIncomingJob(JobObject job) {
        mSession.setCurrentJob(job);
        currentJob = mSession.getCurrentJob();
        refreshJobView(currentJob);
    }

    /**
     * Listens for the package-wide local broadcast. "job:updated" reads the latest socket job from
     * the controller: with a current job, it is applied only if it is the same job; without one,
     * it is applied only if it is assigned to the logged-in driver and ready to start.
     * "location:updated" refreshes the in-front button while the job is in progress and then moves
     * the camera.
     */
    private BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("job:updated")) {
                    Log.d("CurrentJobFragment", "::createBroadCastReceiver - Received job:updated");
                    // The socket job is used without a null check, so a job:updated broadcast
                    // needs a job already set on the controller.
                    JobObject job = DriverModuleController.getInstance().getSocketJob();

                    if (currentJob != null) {
                        Log.i("CurrentJobFragment", "user has a current job");
                        // user has a job
                        // determine if new job update matches the same job
                        if (job.isSame(currentJob)) {
                            updateCurrentJob(job);
                        }

                    } else {
                        // driver doesnt have a job
                        if (job.getDriver() != null) {
                            if (job.isDriver(mSession.getLoggedInUser())) {
                                if (job.isReadyToStart()) {
                                    updateCurrentJob(job);
                                }
                            }
                        }
                    }
                } else if (intent.hasExtra("location:updated")) {
                    if (currentJob != null) {
                        // Proximity is rechecked on each location update only while in progress,
                        // so the in-front button turns on and off as the driver gets near the
                        // pickup or moves away.
                        if (currentJob.getStatus().isInProgress()) {
                            boolean isNear = isNearPickupLocation(currentJob);
                            if (isNear) {
                                Log.e("LocationUpdated", "Near pickup location, show pickup button");
                                drawPickupButton(true);

                            } else {
                                Log.e("LocationUpdated", "NOT near pickup location, HIDE pickup button");
                                drawPickupButton(false);
                            }
                        }
                    }
                    // The camera follows every location update, with or without a job.
                    updateMapCamera();
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d("onOptionsItemSelected", item.toString());

        // The menu item is passed to showLoadingAction, and the refresh callback hides the loading
        // state again.
        if (item.getItemId() == R.id.btn_action_refresh) {
            showLoadingAction(item);
            refreshCurrentJob();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mSession must be assigned before refreshCurrentJob, whose callback and the receiver both
        // use it.
        mSession = SessionService.getInstance(this);
        refreshCurrentJob();
        if (resultReceiver != null) {
            // Unregistering first keeps the receiver from being registered twice.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        }

        // The filter's action is the app's package name, so only local broadcasts sent with that
        // action reach this screen.
        LocalBroadcastManager.getInstance(CurrentJobActivity.this).registerReceiver(resultReceiver, new IntentFilter(getPackageName()));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("!!!!!!!---", "onPause!!!!!!");

        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        }
        // The countdown stops while paused. On resume, refreshCurrentJob re-renders a pending job,
        // and showStartSplash starts a new full countdown.
        clearAcceptanceCountdownTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearAcceptanceCountdownTimer();
        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        }
    }

    /**
     * Uses the driver's current location as the route start; with GPS off, it shows the alert and
     * draws nothing.
     */
    public void drawDirections(JobObject job) {

        Log.e("drawDirections job", "");

        try {
            drawDirections(job, LocationService.getInstance(this).getCurrentLocation());

        } catch (GpsNotEnabledException e1) {
            LocationService.getInstance(this).showLocationServicesNotEnabledAlert(this);
        }
    }

    /**
     * Requests and draws a route from origin to the job's next stop. This only happens when the
     * job has a dropoff location object. The destination is the dropoff once the job is in front
     * or picked up and has a dropoff, otherwise the pickup while the status id is from
     * STATUS_IN_PROGRESS up to but not including STATUS_PICKED_UP. Old lines are cleared before
     * the request, so with no destination the route simply disappears.
     */
    public void drawDirections(final JobObject job, Location origin) {


        if (job.getDropoffLocation() != null) {
            LatLng destination = null;

            if ((job.isInFront() || job.isPickedUp()) && job.hasDropoffLocation()) {
                Log.e("drawDirections", "drawing to dropoff location");
                destination = new LatLng(job.getDropoffLocation().getLatitude(), job.getDropoffLocation().getLongitude());
            } else if (job.getStatus().getStatusId() >= JobStatusObject.STATUS_IN_PROGRESS && job.getStatus().getStatusId() < JobStatusObject.STATUS_PICKED_UP) {
                Log.e("drawDirections", "drawing to pickup location");
                destination = new LatLng(job.getPickupLocation().getLatitude(), job.getPickupLocation().getLongitude());
            }

            clearPolyLines();

            if (destination != null) {

                try {
                    ApiJob apiJob = new ApiJob(this);
                    // A null origin throws inside this try; it is only logged and no route is
                    // drawn.
                    apiJob.getDirection(new LatLng(origin.getLatitude(), origin.getLongitude()), destination, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {


                            if (!isChangingConfigurations() && !isFinishing()) {
                                try {
                                    ApiResponse resp = new ApiResponse(response);

                                    Gson gson = new Gson();
                                    // The response's data object is mapped by Gson onto the
                                    // directions library's Direction model, so the server must
                                    // return that shape.
                                    Direction direction = gson.fromJson(resp.getDataObject().toString(), Direction.class);

                                    Log.d("GoogleDirection", response.toString());

                                    if (direction != null) {
                                        if (direction.isOK()) {
                                            // Get first route
                                            ArrayList<LatLng> directionPositionList = direction.getRouteList().get(0).getLegList().get(0).getDirectionPoint();
                                            directionPolyLines.add(map.addPolyline(DirectionConverter.createPolyline(getApplicationContext(), directionPositionList, 5,
                                                    ContextCompat.getColor(CurrentJobActivity.this.getApplicationContext(), R.color.ColorAccent))));
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("Exception:", e.toString());
                                }

                            }
                        }
                    });
                } catch (Exception e) {

                    Log.e("drawDirections error", "Beats me");
                }
            }
        }
    }

    /**
     * Removes each line from the map and then empties the list, so the next route starts from
     * nothing.
     */
    private void clearPolyLines() {
        for (Polyline polylineToRemove : directionPolyLines) {
            polylineToRemove.remove();
        }
        directionPolyLines.clear();
    }

    /**
     * Set after the first zoom to level 13. After that the camera follows the driver only while
     * the driver is in view.
     */
    boolean isMapZoomed;

    /**
     * Keeps the camera on the driver. Before the first zoom, or while the driver is inside the
     * visible region, a zoom above 13 only pans, and any other zoom animates to 13. For example,
     * the 11 from onMapReady becomes 13 on the first update, while 15 stays 15 and only pans. Once
     * the driver leaves the view after that first zoom, the camera is left where the user put it.
     */
    private void updateMapCamera() {
        try {
            Location location = LocationService.getInstance(this).getCurrentLocation();
            if (location != null && map != null) {
                LatLng lastLoc = new LatLng(location.getLatitude(), location.getLongitude());
                Float targetZoom = 13f;
                if (map.getProjection().getVisibleRegion().latLngBounds.contains(lastLoc) || !isMapZoomed) {

                    if (map.getCameraPosition().zoom > targetZoom) {
                        map.animateCamera(CameraUpdateFactory.newLatLng(lastLoc));
                    } else {
                        // First time
                        isMapZoomed = true;
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                lastLoc, targetZoom));
                    }

                }
            }
        } catch (GpsNotEnabledException e) {

        }
    }

    /**
     * Opens the main screen before the default back handling finishes this activity.
     */
    @Override
    public void onBackPressed() {
        showMainActivity();
        super.onBackPressed();
    }

    /**
     * Plays the default notification sound, posted to a Handler on the calling thread's looper; if
     * the system returns no ringtone, nothing plays.
     */
    private void playJobUpdatedNotification() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
        if (ringtone != null) {
            Handler myHandler = new Handler();
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    ringtone.play();
                }
            });
        }
    }

    /**
     * Safe to call at any time; with no timer it only logs, and a timer that is already cancelled
     * or finished is cancelled again without effect.
     */
    private void clearAcceptanceCountdownTimer() {
        Log.e("@@@@ clearing", "acceptacing countdown timer");
        if (mCountdownTimer != null) {
            Log.e("@@@@ CLEARED", "acceptacing countdown timer");
            mCountdownTimer.cancel();
        }

    }

    /**
     * Calls the number directly with ACTION_CALL. A null number or a device without telephony does
     * nothing. On Android 6.0 and later without the call permission, permission is requested and
     * no call is made, so the driver has to tap again after granting it.
     */
    public void callPhoneNumber(String phoneNumber, Context context) {

        if (phoneNumber != null) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Permissions.hasCallPhonePermission(context)) {
                    Permissions.requestCallPhonePermission(context);
                } else {
                    //Creating intent to make a call
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(callIntent);
                }
            }
        }
    }


}
