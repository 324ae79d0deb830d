/*
 * Runs as a sticky Android background service that keeps an on-duty driver connected. It posts an
 * ongoing notification, opens a Socket.IO connection for server events, starts location listening
 * under a partial wake lock and schedules a repeating alarm for the GPS tracker receiver. A start
 * command carrying user_id and company_id sets up the socket and location parts. A start command
 * with the close action takes the driver off duty through stop(), which undoes each of them.
 * Socket listeners run off the main thread and turn server events into session changes, status bar
 * alerts, spoken prompts, activity launches and local broadcasts whose action is the package name.
 * Job updates get the driver's road distance to pickup, taken from a session cache or fetched over
 * the network while the socket thread waits.
 */
package com.zensatra.drivermodule.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.zensatra.driver.AppController;
import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.GpsNotEnabledException;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.activity.CurrentJobActivity;
import com.zensatra.drivermodule.activity.MainActivity;
import com.zensatra.drivermodule.api.ApiEmployee;
import com.zensatra.drivermodule.api.ApiJob;
import com.zensatra.drivermodule.api.ApiResponse;
import com.zensatra.drivermodule.model.CompanyObject;
import com.zensatra.drivermodule.model.EmployeeObject;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.LocationDistance;
import com.zensatra.drivermodule.model.MessageObject;
import com.zensatra.drivermodule.model.ObjectFactory;
import com.zensatra.drivermodule.receiver.GpsTrackerAlarmReceiver;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in instance fields and is set up lazily: onCreate covers the notification manager
 * and session, and onStartCommand covers the socket and location parts.
 */
public class DataService extends Service{

    /**
     * Created once in onCreate and used by stop and both notification methods, which assume it is
     * already set.
     */
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * Null until initLocationListener runs; getDriverDistance does not use this field and fetches
     * its own instance instead.
     */
    protected LocationService mLocationService;
    /**
     * Socket listeners read the session through this field; Android runs onCreate before any
     * onStartCommand, so it is set before a listener can fire.
     */
    private SessionService mSessionService;

    /**
     * Id of the ongoing on-duty notification; stop cancels by this same id. Status bar alerts use
     * a different fixed id, so they never replace this one.
     */
    private int NOTIFICATION = 1002812015;
    /**
     * Replaced on every initSocketListeners call and null until the first one, which both
     * disconnectSocket and the onStartCommand check allow for.
     */
    private Socket socket;
    /**
     * Taken in initLocationListener and released in stop only while still held.
     */
    private PowerManager.WakeLock    mWakeLock;

    /**
     * These three are filled by startAlarmManager; cancelAlarmManager needs alarmManager and
     * pendingIntent and does nothing while either is null.
     */
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Intent gpsTrackerIntent;
    String TAG = getClass().getSimpleName();

    /**
     * Repeat period of the tracker alarm in minutes; startAlarmManager turns it into milliseconds,
     * so 1 gives 60000.
     */
    private int intervalInMinutes = 1;
    @Override
    public void onCreate(){
        Log.i(this.getClass().getSimpleName(), "*** onCreate called! ***");
        // The null checks turn repeated onCreate work on the same instance into no-ops; the
        // notification is posted only after the manager exists, because showOnDutyNotification
        // needs it.
        if(mNotificationManager == null) {
            mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            showOnDutyNotification();
        }
        if(mSessionService == null)
            mSessionService = SessionService.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(this.getClass().getSimpleName(), "*** onStartCommand called! ***");
        // START_STICKY lets the system restart a killed service with a null intent; that case
        // skips both branches, so only onCreate's work is redone and the socket and location stay
        // down until the next start command with ids.
        if(intent != null){
            if(intent.getAction() != null){
                // The close action comes from the notification's Off-Duty button. A driver with a
                // job in progress only gets a toast, and the service keeps running.
                if(INTENT_CLOSE.equals(intent.getAction())){
                    if(SessionService.getInstance(this).hasCurrentJob()){
                        DriverModuleController.getInstance().makeShortToast("You currently have a job in progress. You must complete your job before logging out.", this);
                    }
                    else{
                        //Intent for off duty
                        HashMap<String, String> bparams = new HashMap<>();
                        // Receivers of the package-name broadcast see application=close before
                        // stop tears anything down.
                        bparams.put("application", INTENT_CLOSE);
                        sendBroadcast(bparams);
                        stop();
                    }

                }
            }
            else{
                // Both ids must be present; since hasExtra was checked, getIntExtra falls back to
                // 0 only for a value of the wrong type, and access_token may be null. Each part is
                // set up only when missing or disconnected, so repeated start commands while
                // connected change nothing.
                if(intent.hasExtra("user_id") && intent.hasExtra("company_id")) {
                    if (socket == null || socket.connected() != true)
                        initSocketListeners(intent.getIntExtra("user_id", 0), intent.getIntExtra("company_id", 0), intent.getStringExtra("access_token"));
                    // Location is set up again whenever the location service's client is not
                    // connected, which also calls startListening again and re-arms the alarm.
                    if (mLocationService == null || mLocationService.mGoogleApiClient.isConnected() != true)
                        initLocationListener();
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Sends a local broadcast carrying every entry of params as an extra
     */
    private void sendBroadcast(HashMap<String, String> params){
        // The intent action is the package name, so receivers must register for it. With null or
        // empty params the intent still goes out, just without extras.
        Intent intent = new Intent(this.getPackageName());
        if(params != null && params.size() > 0) {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends a local broadcast with a single extra
     */
    private void sendBroadcast(String action, String message){
        // Here the action argument is the extra key, not the intent action:
        // sendBroadcast(IO_EVENT_SOCKET, "connected") sends a package-name intent whose extra
        // socket holds connected.
        Intent intent = new Intent(this.getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent.putExtra(action, message));
    }

    /**
     * Used both as the intent action of the Off-Duty button and as the value of the application
     * extra broadcast just before stopping.
     */
    public static final String INTENT_CLOSE = "close";

    /**
     * Not a server event: it is the broadcast extra key for socket status values, namely
     * connected, reconnect, reconnecting, disconnect, error and connect_error.
     */
    public static final String IO_EVENT_SOCKET = "socket";
    /**
     * The remaining names are Socket.IO events the listeners subscribe to; the forwarding
     * listeners reuse several of them, or the same literal, as broadcast extra keys.
     */
    public static final String IO_EVENT_JOB_UPDATED = "job:updated";
    public static final String IO_EVENT_EMPLOYEE_SUSPEND = "employee:suspend";
    public static final String IO_EVENT_LOGOUT = "employee:logout";
    public static final String IO_EVENT_LOGOUT_ALL = "employee:logoutall";
    public static final String IO_EVENT_MESSAGE_FROM_DISPATCHER = "message:from_dispatcher";
    public static final String IO_EVENT_RADIO_BROADCAST = "radio:broadcast";
    public static final String IO_EVENT_EMPLOYEE_UPDATED = "employee:updated";
    public static final String IO_EVENT_GET_CURRENT_LOCATION = "employee:get_current_location";
    public static final String IO_EVENT_GET_DISTANCE_TO_LOCATION = "employee:get_distance_to_location";
    public static final String IO_EVENT_JOB_QUEUED = "job:queued";
    public static final String IO_EVENT_JOB_DEQUEUED = "job:dequeued";

    /**
     * Does nothing before the first socket exists; the disconnected socket object stays in the
     * field, so the onStartCommand check sees it as not connected.
     */
    public void disconnectSocket(){
        if(socket != null)
            socket.disconnect();
    }
    /**
     * Takes the driver off duty. The logout request gets empty listeners, so its result and errors
     * are ignored, and the local teardown runs at once without waiting for it.
     */
    public void stop(){
        final ApiEmployee apiEmployee = new ApiEmployee(this);
        apiEmployee.logout(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        mNotificationManager.cancel(NOTIFICATION);
        disconnectSocket();
        // Location may never have started, for example when no start command carried user ids,
        // hence the null check.
        if(mLocationService != null) {
            mLocationService.stopListening();
        }
        // Releasing a wake lock that is not held throws, and stop can run a second time through
        // onDestroy, so both checks are needed before release.
        if(mWakeLock != null) {
            if(mWakeLock.isHeld()){
                Log.e("stop", "releasing wakelock!");
                mWakeLock.release();
            }
        }
        // Alarms outlive the service that set them, so the repeating tracker alarm must be
        // cancelled here explicitly.
        cancelAlarmManager();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("SERVICE:onDestroy", "destroyed");
        // Runs the full teardown also when the system or stopSelf destroys the service; when stop
        // started the shutdown, this runs it again, including another logout request.
        stop();
    }

    /**
     * Returning null means the service cannot be bound and is driven only through start intents
     * and its public methods.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This is used anytime we need to send the WHOLE status bar notification. This is not used
     * to update the Foreground Notification.
     */
    private void sendStatusBarNotification(String title, String message){
        // Same request code 0 and same MainActivity intent as the on-duty notification, so both
        // share one PendingIntent while it is live.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

        Notification tempNotif =
                new Notification.Builder(this).setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.drawable.ic_local_taxi_black_24dp)
                        .setContentIntent(resultPendingIntent)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .build();

        // Every alert shares this fixed id, so a job assignment, cancellation or dispatcher
        // message replaces whichever alert is already showing.
        mNotificationManager.notify(12323444, tempNotif);

    }
    /**
     * Posts the on-duty notification once per service instance; later calls find mNotification set
     * and do nothing.
     */
    private void showOnDutyNotification(){
        if(mNotification == null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

            // The Off-Duty button sends the close action back into onStartCommand; request code
            // 12345 keeps this PendingIntent apart from the activity ones using code 0.
            Intent closeIntent = new Intent(this, DataService.class).setAction(INTENT_CLOSE);
            PendingIntent pcloseIntent = PendingIntent.getService(this, 12345, closeIntent, 0);
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_gps_off_black_24dp, "Off-Duty", pcloseIntent).build();

            // Ongoing and not auto-cancelled, so the user cannot swipe it away; only stop removes
            // it by cancelling NOTIFICATION.
            mNotification = new NotificationCompat.Builder(this).setContentTitle("DriverApp")
                    .setContentText("Active")
                    .setSmallIcon(R.drawable.ic_local_taxi_black_24dp)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .addAction(action)
                    .setPriority(Notification.PRIORITY_MAX)
                    .build();

            mNotificationManager.notify(NOTIFICATION, mNotification);

        }
    }


    /**
     * Each call fetches the LocationService instance, calls startListening again and re-arms the
     * tracker alarm, so it must tolerate running more than once.
     */
    public void initLocationListener(){
        mLocationService = LocationService.getInstance(this);
        mLocationService.startListening();
        PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running for location updates while the screen is off.
        // stop() releases it. A lock that a repeated start command finds still held is kept.
        if (mWakeLock == null || !mWakeLock.isHeld()) {
            mWakeLock    = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LDLocationWakeLock");
            mWakeLock.acquire();
        }

        startAlarmManager();
        Log.e("initLocationListener", "Acquired wakelock");
    }

    /**
     * Each call replaces any earlier socket: it disconnects the old one, builds a new one for
     * getWebSocket(), registers every listener and only then connects, so no early event is
     * missed. The ids and token are captured for the connect handler, which sends them each time
     * the connect event fires.
     */
    public void initSocketListeners(final Integer user_id, final Integer company_id, final String access_token){
        Log.e("** DataService **", "\n\n initSocketListeners called \n\n");
        try {
            IO.Options opts = new IO.Options();
            // forceNew makes IO.socket build a new connection instead of reusing a cached one for
            // the same URL, so a socket that is still connecting is closed before it is replaced.
            opts.forceNew = true;
            disconnectSocket();
            // A malformed URL throws URISyntaxException, which is only printed; socket then still
            // holds the disconnected previous socket, or null on first use.
            socket = IO.socket(getWebSocket(), opts);
            socket
                    .on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            //We connected now, tell the server
                            sendBroadcast(IO_EVENT_SOCKET, "connected");
                            try {
                                JSONObject params = new JSONObject();
                                params.put("user_id", user_id);
                                params.put("company_id", company_id);
                                params.put("access_token", access_token);
                                if (socket != null) {
                                    // If building the JSON fails, the emit is skipped and the
                                    // socket stays connected without the user:init message.
                                    socket.emit("user:init", params);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    })
                    .on(IO_EVENT_JOB_UPDATED, new Emitter.Listener() {
                        /**
                         * This is not executed on the main UI thread!!!!!
                         * @param args
                         */
                        @Override
                        public void call(final Object... args) {
                            try {

                                //JobService - used to handle AutoDispatch
                                JobService mJobService = new JobService(DataService.this);
                                // args[0] holds the job payload; a missing or malformed payload
                                // throws, and the catch then skips the whole update, including the
                                // final store and broadcast.
                                JobObject job = ObjectFactory.createJobObjectFromJSON(args[0].toString());
                                Log.e("JOBUPDATED", args[0].toString());
                                //we need to calculate the distance for the driver
                                job = getDriverDistance(job);

                                // Auto-dispatch jobs go to JobService; any other job may force the
                                // app open when the company flags opt-in jobs for foregrounding.
                                // In both cases the driver-assignment checks further down still
                                // run.
                                if(job.getDispatchType() != null && job.getDispatchType().equals("auto_dispatch")){
                                    mJobService.handleAutoDispatch(mSessionService.getLoggedInUser(), job);
                                }
                                else if(mSessionService.getCompany() != null && mSessionService.getCompany().forceForegroundForOptInJobs() != null && mSessionService.getCompany().forceForegroundForOptInJobs() == true) {
                                    // The opt-in job forces MainActivity open only if the driver
                                    // has no current job, is not yet in the job's pool, has the
                                    // right vehicle type and meets the job's filters.
                                    if(mSessionService.hasCurrentJob() == false) {
                                        if(job.isUserAddedToPool() == false) {
                                            if (hasRightVehicleType(mSessionService.getLoggedInUser(), job) == true) {
                                                if (meetsFilterRequirements(mSessionService.getLoggedInUser(), job) == true) {
                                                    //If job has distance limit, we'll force the job to open if driver's distance < distance_limit
                                                    if(job.getDistanceLimit() == null || job.getDistanceLimit() == 0){
                                                        if (DriverModuleController.getInstance().activityIsVisible() == false) {
                                                            Intent i = new Intent(DataService.this, MainActivity.class);
                                                            // Starting an activity from a service needs
                                                            // FLAG_ACTIVITY_NEW_TASK, because there is no
                                                            // calling task to join.
                                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            DataService.this.startActivity(i);
                                                        }
                                                    }
                                                    else{
                                                        if(job.getDriverDistance() != null && job.getDriverDistance() < job.getDistanceLimit()){
                                                            if (DriverModuleController.getInstance().activityIsVisible() == false) {
                                                                Intent i = new Intent(DataService.this, MainActivity.class);
                                                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                DataService.this.startActivity(i);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }


                                // Only jobs whose driver is the logged-in user reach this block;
                                // other drivers' jobs go straight to the final store and
                                // broadcast.
                                if(job.getDriver() != null && job.isDriver(mSessionService.getLoggedInUser())){

                                    //Bring the app to the foreground for jobs assigned to this driver
                                    if (DriverModuleController.getInstance().activityIsVisible() == false) {
                                        Intent i = new Intent(DataService.this, MainActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        DataService.this.startActivity(i);
                                    }

                                    // An update to the job already held as current: cancelled or
                                    // completed clears it, and active stores the new copy. The
                                    // three checks are independent, so one update can match more
                                    // than one.
                                    if (mSessionService.hasCurrentJob() && job.isSame(mSessionService.getCurrentJob())) {

                                        if (job.isCancelled()) {
                                            //Removes current Job, since we cancelled the job
                                            mSessionService.clearCurrentJob();
                                            //Update the notification bar, in case driver is not currently on the app
                                            if (DriverModuleController.getInstance().activityIsVisible() == false) {
                                                // The status bar alert is posted only when no
                                                // activity is visible, but the spoken message plays
                                                // either way.
                                                sendStatusBarNotification("Job Cancelled", "Cancel pickup at " + job.getPickupLocation().getShortName());
                                            }
                                            DriverModuleController.getInstance().playTextToSpeech("Current job was cancelled", DataService.this);
                                        }
                                        //Job is completed
                                        if (job.isCompleted()) {
                                            mSessionService.clearCurrentJob();
                                        }
                                        if (job.isActive()) {
                                            mSessionService.setCurrentJob(job);
                                            DriverModuleController.getInstance().playTextToSpeech("The current job has been updated", DataService.this);
                                        }
                                    } else { //We have a new job that we're not familiar with and hasn't been added before
                                        // A job that is not the current one becomes current only
                                        // when ready to start; otherwise this branch leaves the
                                        // session as it is.
                                        if (job.isReadyToStart()) {
                                            mSessionService.setCurrentJob(job);

                                            //Assigned a job
                                            if (job.isPendingAcceptance()) {
                                                //this will replace all new messages in a single status bar notification
                                                sendStatusBarNotification("You have been assigned a Job", "Pickup at " + job.getPickupLocation().getShortName());
                                                // The alert and speech go out whether or not the app
                                                // is visible; only the CurrentJobActivity launch
                                                // depends on visibility.
                                                DriverModuleController.getInstance().playTextToSpeech("You have been assigned a job. Pickup location is: " + job.getPickupLocation().getShortName(), DataService.this);


                                                if (DriverModuleController.getInstance().activityIsVisible() == false) {
                                                    Log.i("notshowingjob", " start CurrentJobActivity " + job.getJobId());
                                                    Intent i = new Intent(DataService.this, CurrentJobActivity.class);
                                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    DataService.this.startActivity(i);
                                                }

                                            }
                                        }
                                    }

                                }

                                // Every parsed job is stored on the controller, whether it
                                // concerns this driver or not. The broadcast value is empty, so
                                // the job itself is reachable only through the controller.
                                DriverModuleController.getInstance().setSocketJob(job);
                                sendBroadcast("job:updated", "");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .on(IO_EVENT_LOGOUT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            // A server-side logout of this employee, or of all employees, clears
                            // the session while the service itself keeps running.
                            mSessionService.clear(DataService.this);
                        }
                    })
                    .on(IO_EVENT_LOGOUT_ALL, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                        mSessionService.clear(DataService.this);
                        }
                    })
                    .on(IO_EVENT_RADIO_BROADCAST, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            try {
                                Log.e("**RADIO:BROADCAST", args[0].toString());
                                // With the app in view, the raw payload goes to the UI by
                                // broadcast; otherwise a new RadioService plays it from this
                                // service.
                                if (DriverModuleController.getInstance().activityIsVisible() == true) {
                                    sendBroadcast("radio:broadcast", args[0].toString());
                                } else {
                                    RadioService mRadioService = new RadioService();
                                    mRadioService.play(args[0].toString(), null, DataService.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args){
                            Log.i("Sockets::reconnect", args.toString());
                            sendBroadcast(IO_EVENT_SOCKET, "reconnect");
                        }
                    })
                    .on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
                        @Override
                        public void call(Object... args){
                            Log.i("Sockets::reconnecting", args.toString());
                            // Reconnecting and disconnect reach the UI only while it is visible,
                            // whereas reconnect, error and connect_error are always broadcast.
                            if(DriverModuleController.getInstance().activityIsVisible() == true) {
                                sendBroadcast(IO_EVENT_SOCKET, "reconnecting");
                            }
                        }
                    })
                    .on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args){
                            Log.i("Sockets::disconnect", args.toString());
                            if(DriverModuleController.getInstance().activityIsVisible() == true) {
                                sendBroadcast(IO_EVENT_SOCKET, "disconnect");
                            }
                        }
                    })
                    .on(Socket.EVENT_ERROR, new Emitter.Listener() {
                        @Override
                        public void call(Object... args){
                            Log.i("Sockets::error", args.toString());
                            sendBroadcast(IO_EVENT_SOCKET, "error");
                        }
                    })
                    .on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                        @Override
                        public void call(Object... args){
                            Log.i("Sockets::connect_error", args.toString());
                            sendBroadcast(IO_EVENT_SOCKET, "connect_error");
                        }
                    })
                    .on(IO_EVENT_EMPLOYEE_SUSPEND, new Emitter.Listener() {
                        @Override
                        public void call(Object... args){
                            // A suspension shows a toast and then clears the session, the same as
                            // a logout.
                            DriverModuleController.getInstance().makeLongToast("Your account has been suspended.", DataService.this);
                            mSessionService.clear(DataService.this);
                        }
                    })
                    .on(IO_EVENT_MESSAGE_FROM_DISPATCHER, new Emitter.Listener() {
                        @Override
                        public void call(final Object... args){
                            try {
                                Log.e("message:from_dispatcher", args[0].toString());
                                // The visible app gets the raw JSON; otherwise only the message
                                // text is parsed out for a status bar alert, and a parse failure
                                // drops the message.
                                if(DriverModuleController.getInstance().activityIsVisible() == true){
                                    sendBroadcast("message:from_dispatcher", args[0].toString());
                                }
                                else{
                                    MessageObject mMessageObject = ObjectFactory.createMessageObjectFromJson(args[0].toString());
                                    sendStatusBarNotification("New Message", mMessageObject.getMessage());
                                }
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .on(IO_EVENT_GET_CURRENT_LOCATION, new Emitter.Listener() {
                        @Override
                        public void call(final Object... args){
                            // Both location queries are only forwarded as broadcasts carrying the
                            // raw payload; this service sends no answer itself.
                            sendBroadcast("employee:get_current_location", args[0].toString());
                        }
                    })
                    .on(IO_EVENT_GET_DISTANCE_TO_LOCATION, new Emitter.Listener() {
                        @Override
                        public void call(final Object... args){
                            sendBroadcast("employee:get_distance_to_location", args[0].toString());
                        }
                    })
                    .on(IO_EVENT_JOB_QUEUED, new Emitter.Listener() {
                        @Override
                        public void call(final Object... args){
                            // Queue changes are forwarded unchanged, with the event name as the
                            // extra key.
                            sendBroadcast(IO_EVENT_JOB_QUEUED, args[0].toString());
                        }
                    })
                    .on(IO_EVENT_JOB_DEQUEUED, new Emitter.Listener() {
                        @Override
                        public void call(final Object... args){
                            sendBroadcast(IO_EVENT_JOB_DEQUEUED, args[0].toString());
                        }
                    })
            ;

            socket.connect();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }


    /**
     * FLAG_UPDATE_CURRENT with request code 0 yields the same PendingIntent on every call, so a
     * repeated call replaces the existing alarm rather than adding another.
     */
    private void startAlarmManager() {
        Log.d(TAG, "startAlarmManager");
        alarmManager = (AlarmManager) AppController.getInstance().getSystemService(ALARM_SERVICE);
        gpsTrackerIntent = new Intent(AppController.getInstance(), GpsTrackerAlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, gpsTrackerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first alarm is due immediately, then about every intervalInMinutes*60000 ms; inexact
        // repeating lets the system shift and batch deliveries, and ELAPSED_REALTIME_WAKEUP wakes
        // the device for them.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime()), intervalInMinutes * 60000, pendingIntent);
    }

    private void cancelAlarmManager() {
        Log.d(TAG, "cancelAlarmManager");
        // Does nothing if startAlarmManager never ran, such as when the service never received
        // user ids.
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }


    //Check to make sure the job's car type matches driver's
    private boolean hasRightVehicleType(EmployeeObject user, JobObject job){
        // Both checks build a new JobService on every call and return its answer unchanged.
        JobService jobService = new JobService(this);
        return jobService.hasRightVehicleType(user, job);
    }
    private boolean meetsFilterRequirements(EmployeeObject user, JobObject job){
        JobService jobService = new JobService(this);
        return jobService.meetsFilterRequirements(user, job);
    }


    /**
     * Returns the same job object it receives, with the distance and duration set from the cache
     * or, on a cache miss, from the network reply. It runs on the socket's thread, which waits
     * for that reply (at most as long as the request may take), while the reply itself is
     * delivered on the main thread.
     */
    private JobObject getDriverDistance(final JobObject job) {

        final Location location;
        try{
            // This local variable shadows the field, so the method works even before
            // initLocationListener has set it.
            LocationService mLocationService = LocationService.getInstance(this);
            location = mLocationService.getCurrentLocation();
            // Without a known location the distance is set to null and no request is made; the
            // duration is left unchanged.
            if(location == null){
                job.setDriverDistance(null);
            }
            else {

                // The origin is the pickup point and the destination is the driver, the same order
                // as the getDistance call below; this object is the key for the cache lookup.
                final LocationDistance locationDistance = new LocationDistance();
                locationDistance.setOriginLat(job.getPickupLocation().getLatitude());
                locationDistance.setOriginLong(job.getPickupLocation().getLongitude());
                locationDistance.setDestLat(location.getLatitude());
                locationDistance.setDestLong(location.getLongitude());
                LocationDistance locationDistanceResult = SessionService.getInstance(this).getLocationDistanceFromCache(locationDistance);
                // On a miss the request runs asynchronously while this thread waits on a one-count
                // latch that onResponse releases; await gives up after 30 seconds if no reply
                // comes.
                if(locationDistanceResult == null) {
                    final CountDownLatch distanceReply = new CountDownLatch(1);
                    ApiJob mApiJob = new ApiJob(this);
                    mApiJob.getDistance(new LatLng(job.getPickupLocation().getLatitude(), job.getPickupLocation().getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try{
                                ApiResponse apiResponse = new ApiResponse(response);
                                JSONObject distanceJson = apiResponse.getDataObject();
                                if(distanceJson != null){
                                    // Expects rows[0].elements[0] with a status field; a missing
                                    // array or element throws into the catch before any field of
                                    // the job is set.
                                    JSONArray rows = distanceJson.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");
                                    String status = rows.getJSONObject(0).getString("status");
                                    Log.d("STATus:", status);
                                    Log.d("DistanceMatrix rows", rows.getJSONObject(0).toString());
                                    if(status.equals("ZERO_RESULTS")){
                                        job.setDriverDistance(null);
                                    }
                                    else if(status.equals("OK")){
                                        // Meters become miles rounded to two places: 5000 m times
                                        // 0.00062137119 is 3.10685595, times 100 rounds to 311,
                                        // giving 3.11 miles. Only OK results enter the cache.
                                        int distanceMeters = rows.getJSONObject(0).getJSONObject("distance").getInt("value");
                                        double miles = Math.round(distanceMeters*0.00062137119 * 100.0)/100.0;
                                        Integer durationSeconds = rows.getJSONObject(0).getJSONObject("duration").getInt("value");
                                        job.setDriverDurationSeconds(durationSeconds);
                                        locationDistance.setDurationSeconds(durationSeconds);
                                        locationDistance.setMile(miles);
                                        SessionService.getInstance(DataService.this).addToLocationDistanceCache(locationDistance);
                                        job.setDriverDistance(miles);
                                    }
                                    else{
                                        // Any status other than ZERO_RESULTS and OK clears both
                                        // the distance and the minutes duration; ZERO_RESULTS
                                        // clears only the distance.
                                        job.setDriverDistance(null);
                                        job.setDriverDurationMinutes(null);
                                    }
                                }
                            }
                            catch(Exception e){
                                Log.e("Exception:", e.toString());
                            }
                            // countDown comes after the catch, so a reply that fails to parse
                            // still releases the waiting thread at once.
                            distanceReply.countDown();
                        }
                    });
                    // A reply that arrives after the wait has ended still writes to this same job
                    // object, which may already be stored on the controller.
                    distanceReply.await(30, TimeUnit.SECONDS);
                }
                else{
                    // A cache hit fills both distance and duration from the cached entry, with no
                    // network call.
                    job.setDriverDistance(locationDistanceResult.getMile());
                    job.setDriverDurationSeconds(locationDistanceResult.getDurationSeconds());
                }

            }
        }
        catch (GpsNotEnabledException e){
            // With GPS disabled, the job keeps whatever distance it had and the user is shown the
            // alert about location services.
            LocationService mLocationService = LocationService.getInstance(this);
            mLocationService.showLocationServicesNotEnabledAlert(this);
        }
        catch (InterruptedException e){
            // An interrupted wait returns the job with whatever the reply had set by then.
            Log.e("getDriverDistance", e.toString());
        }

        return job;

    }
    private String getWebSocket(){
        // Uses the company's subdomain to build an https address on a fixed host when the session
        // has a company with a non-empty subdomain, and otherwise falls back to the socket_url
        // string resource, for example before any company is loaded.
        CompanyObject c = SessionService.getInstance(AppController.getInstance()).getCompany();
        if(c == null || TextUtils.isEmpty(c.getSubdomain()))
            return AppController.getInstance().getString(R.string.socket_url);
        else
            return "https://" + c.getSubdomain()+".dispatch-platform.example";
    }
}
