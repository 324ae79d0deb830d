/*
 * Keeps one app-wide fused location client, streams position updates to the server and to in-app
 * listeners, and stores the last location in the session. startListening connects the client;
 * onConnected then registers this object for updates, and each update in onLocationChanged is
 * persisted, broadcast locally as JSON and posted with the current job. Connection state is
 * broadcast under the STR_LOCATION extra as "connecting", "connected", "disconnected" or "error".
 * getCurrentLocation answers from the stored location first and only then asks the live client, so
 * callers such as job dispatch can get a position before the client connects.
 */
package com.zensatra.drivermodule.services;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.zensatra.driver.AppController;
import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.GpsNotEnabledException;
import com.zensatra.drivermodule.activity.MainActivity;
import com.zensatra.drivermodule.api.ApiEmployee;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.utils.Permissions;

import org.json.JSONObject;

public class LocationService implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    protected LocationRequest mLocationRequest;
    protected GoogleApiClient mGoogleApiClient;
    protected ProgressDialog gpsStatusDialog;
    private String TAG = LocationService.class.getName();

    /**
     * Created by the first getInstance call and never cleared.
     */
    private static LocationService sInstance = null;
    /**
     * Extra key for the connection-state strings in local broadcasts.
     */
    public static final String STR_LOCATION = "location";
    /**
     * Extra key carrying the new location as Gson JSON.
     */
    public static final String STR_LOCATION_UPDATED = "location:updated";
    private static final int INTERVAL = 15000;
    private static final int FASTEST_INTERVAL = 1000 * 10;

    Context mContext;

    private Location mCurrentLocation = null;

    /**
     * onConnectionFailed casts this context to MainActivity, so getInstance keeps the latest main
     * activity that calls it. The client itself is built on the application context.
     */
    private LocationService(Context context) {
        mContext = context;

        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(INTERVAL)        // 15 seconds, in milliseconds
                .setFastestInterval(FASTEST_INTERVAL); // 10 seconds, in milliseconds

        // Create the Google API Client
        mGoogleApiClient = new GoogleApiClient.Builder( AppController.getInstance() )
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Only the first call creates the instance. A later call from a main activity, such as one
     * recreated after a rotation, replaces the kept context.
     */
    public static LocationService getInstance(Context context) {
        if( sInstance == null ) {
            sInstance = new LocationService(context);
        } else if (context instanceof MainActivity) {
            sInstance.mContext = context;
        }

        return sInstance;
    }

    public void startListening() {
        Log.d(TAG, "startListening");
        // Every local broadcast here uses the app package name as its action, so receivers
        // register for that one action and tell messages apart by extra.
        Intent intent = new Intent(AppController.getInstance().getPackageName());
        intent.putExtra(STR_LOCATION, "connecting");
        LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);
        // Disconnecting first makes connect lead to onConnected again, so updates get registered
        // anew on an already connected client.
        if(mGoogleApiClient.isConnected()) {
            stopListening();
        }
        mGoogleApiClient.connect();
    }

    public void stopListening() {
        Log.d(TAG, "stopListening");
        // Updates can only be removed through a connected client; disconnect runs either way.
        if(mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
    }

    public Location getCurrentLocation() throws GpsNotEnabledException {
        Log.d(TAG, "getCurrentLocation");

        // Either the GPS or the network provider being on is enough to pass.
        if( !isLocationServicesEnabled() ) {

            throw new GpsNotEnabledException();
        }

        // A stored location always wins, however old; onLocationChanged keeps replacing it as
        // updates arrive.
        mCurrentLocation = getCachedLocation();

        if (mCurrentLocation != null)
        {
            return mCurrentLocation;
        }
        else if(!mGoogleApiClient.isConnected()) {
            // Connecting starts here, but no location is available until onConnected, so the
            // caller gets the exception and must try again later.
            mGoogleApiClient.connect();
            throw new GpsNotEnabledException();
        }

        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // If we cant get a last location, request updates from the Location Services API
        if ( mCurrentLocation == null ) {
            // Returns null in this case; the requested updates later reach onLocationChanged,
            // which stores the location for the next call.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }

        return mCurrentLocation;
    }

    /**
     * The context must be able to show a dialog; OK opens the system location settings, and
     * nothing else reacts to the user's choice.
     */
    public void showLocationServicesNotEnabledAlert(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("Your GPS is disabled. Please click OK to turn on your GPS");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored first so the server post below and later getCurrentLocation calls both see this
        // location.
        setCurrentLocation(location);

        Log.d(TAG, "Better loc acquired: " + location.toString());

        ApiEmployee apiEmployee = new ApiEmployee(AppController.getInstance());

        SessionService sm = SessionService.getInstance(AppController.getInstance());
        JobObject currentJob = null;

        // The current job, if any, is sent along with the position; otherwise null is passed.
        if( sm.hasCurrentJob())  currentJob = sm.getCurrentJob();

        Intent intent = new Intent(AppController.getInstance().getPackageName());
        intent.putExtra(STR_LOCATION_UPDATED, new Gson().toJson(location));
        LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);

        // The server's answer is only logged.
        apiEmployee.updateLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mCurrentLocation.getAccuracy(), currentJob, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("updateLocation :", response.toString());
            }
        });

    }

    public void setCurrentLocation(Location location) {
        Log.d(TAG, "setCurrentLocation");
        // Persisting before assigning the field keeps the session copy and mCurrentLocation in
        // step.
        cacheLocation(location);
        mCurrentLocation = location;
    }

    /**
     * GoogleApiClient functions
     *
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        Log.d(TAG, "Connected");

        Intent intent = new Intent(AppController.getInstance().getPackageName());
        intent.putExtra(STR_LOCATION, "connected");
        LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);

        // From Android M on, location access is a runtime permission, so updates are requested
        // only once it is granted; without it the client stays connected but receives nothing.
        // Earlier versions grant it at install.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ) {
            if( Permissions.hasLocationPermission(AppController.getInstance()))
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } else {
            requestLocationUpdates();
        }

    }

    private void requestLocationUpdates() {

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");

        // Nothing here reconnects; the user and listeners are only told.
        DriverModuleController.getInstance().makeShortToast("Connection suspended...", AppController.getInstance());
        Intent intent = new Intent(AppController.getInstance().getPackageName());
        intent.putExtra(STR_LOCATION, "disconnected");
        LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);

    }

    public static final String LAST_LOCATION_CACHE = "last_location";

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG,  "onConnectionFailed: " + connectionResult.toString() );

        // The resolution screen is started from the main activity, and its result returns there
        // with request code 9000.
        if (connectionResult.hasResolution()) {
            try {

                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult((MainActivity)mContext,
                        9000);

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // With no resolution, listeners get "error" and the user sees the failure text.
            Intent intent = new Intent(AppController.getInstance().getPackageName());
            intent.putExtra(STR_LOCATION, "error");
            LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(intent);

            DriverModuleController.getInstance().makeShortToast("playServices - Connection failed, please reconnect. " + connectionResult.toString(), AppController.getInstance());
        }

    }

    public boolean isLocationServicesEnabled() {

        LocationManager lm = (LocationManager)AppController.getInstance().getSystemService(Context.LOCATION_SERVICE);

        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void cacheLocation(Location location) {

        // Null is ignored, so the previously stored location remains.
        if( location != null ) {

            SessionService sess = SessionService.getInstance(AppController.getInstance());

            // All nine values are written together as strings, so a stored latitude always comes
            // with its matching longitude, accuracy and the rest.
            sess.set("LAST_LOCATION_LAT", String.valueOf(location.getLatitude()));
            sess.set("LAST_LOCATION_LNG", String.valueOf(location.getLongitude()));
            sess.set("LAST_LOCATION_ACCURACY", String.valueOf(location.getAccuracy()));
            sess.set("LAST_LOCATION_ALTITUDE", String.valueOf(location.getAltitude()));
            sess.set("LAST_LOCATION_BEARING", String.valueOf(location.getBearing()));
            sess.set("LAST_LOCATION_ELAPSED_REALTIME_NANOS", String.valueOf(location.getElapsedRealtimeNanos()));
            sess.set("LAST_LOCATION_PROVIDER", String.valueOf(location.getProvider()));
            sess.set("LAST_LOCATION_SPEED", String.valueOf(location.getSpeed()));
            sess.set("LAST_LOCATION_TIME", String.valueOf(location.getTime()));
        }

    }


    public Location getCachedLocation() {

        SessionService sess = SessionService.getInstance(AppController.getInstance());

        String lastLocationLat = sess.get("LAST_LOCATION_LAT");
        String lastLocationLng = sess.get("LAST_LOCATION_LNG");
        String lastLocationAccuracy = sess.get("LAST_LOCATION_ACCURACY");
        String lastLocationAltitude = sess.get("LAST_LOCATION_ALTITUDE");
        String lastLocationBearing = sess.get("LAST_LOCATION_BEARING");
        String lastLocationElapsedRealtimeNanos = sess.get("LAST_LOCATION_ELAPSED_REALTIME_NANOS");
        String lastLocationProvider = sess.get("LAST_LOCATION_PROVIDER");
        String lastLocationSpeed = sess.get("LAST_LOCATION_SPEED");
        String lastLocationTime = sess.get("LAST_LOCATION_TIME");

        Location location = null;

        // Latitude and longitude alone decide whether a location exists; the other fields are
        // parsed expecting cacheLocation to have stored them alongside.
        if( lastLocationLat != null && lastLocationLng != null ) {

            // The provider is restored from the text that cacheLocation wrote with String.valueOf.
            location = new Location(lastLocationProvider);
            location.setLatitude(Double.parseDouble(lastLocationLat));
            location.setLongitude(Double.parseDouble(lastLocationLng));
            location.setAccuracy(Float.parseFloat(lastLocationAccuracy));
            location.setAltitude(Double.parseDouble(lastLocationAltitude));
            location.setBearing(Float.parseFloat(lastLocationBearing));
            location.setElapsedRealtimeNanos(Long.parseLong(lastLocationElapsedRealtimeNanos));
            location.setSpeed(Float.parseFloat(lastLocationSpeed));
            location.setTime(Long.parseLong(lastLocationTime));
        }

        // Null when no location has been stored yet.
        return location;

    }

}
