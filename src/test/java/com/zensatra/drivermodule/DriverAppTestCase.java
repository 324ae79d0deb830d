package com.zensatra.drivermodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.nineoldandroids.animation.ValueAnimator;
import com.zensatra.drivermodule.activity.LoginActivity;
import com.zensatra.drivermodule.activity.MainActivity;
import com.zensatra.drivermodule.adapter.JobsAdapter;
import com.zensatra.drivermodule.services.DataService;
import com.zensatra.drivermodule.services.LocationService;
import com.zensatra.drivermodule.services.SessionService;

import dispatchserver.DispatchServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app under Robolectric against a fresh stand-in dispatch server, with the driver's
 * device: location on and permitted, sounds playable.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DriverAppTestCase {

    protected DispatchServer server;
    protected Application app;
    protected DataService dataService;
    /** The home screen that logging in opened. */
    protected ActivityController<MainActivity> home;

    @Before
    public void startServerAndDevice() throws Exception {
        for (Field field : new Field[]{SessionService.class.getDeclaredField("sInstance"), DriverModuleController.class.getDeclaredField("sInstance"),
                LocationService.class.getDeclaredField("sInstance"), LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        SessionService.mLocationDistanceCache.clear();
        // The animation library keeps its running animations per thread; a test starts with none.
        for (String animations : new String[]{"sAnimationHandler", "sAnimations", "sPendingAnimations", "sDelayedAnims", "sEndingAnims", "sReadyAnims"}) {
            Field field = ValueAnimator.class.getDeclaredField(animations);
            field.setAccessible(true);
            ((ThreadLocal<?>) field.get(null)).remove();
        }
        server = new DispatchServer(18080, 18081);
        server.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
        if (dataService != null) {
            dataService.disconnectSocket();
        }
        DriverModuleController.getInstance().getRequestQueue(app).stop();
    }

    protected LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    /** The device reports a new fix, as its GPS would: the app asks for one each 15 seconds. */
    protected void moveTo(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds: replies arrive on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The next activity the app started, of the given kind, created and resumed. */
    protected <T extends Activity> T startedActivity(Class<T> kind) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(kind, intent).setup().get();
    }

    /** Logs in on the login screen; returns the home screen that opens. */
    protected MainActivity logIn(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return home.get();
    }

    /** The start of the DataService that the home screen asks for once the driver is validated. */
    protected Intent dataServiceStart() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        while (!DataService.class.getName().equals(start.getComponent().getClassName())) {
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            start = shadowOf(app).getNextStartedService();
        }
        return start;
    }

    /** Logs in as the seeded driver 7 and starts the DataService that the home screen asks for. */
    protected MainActivity goOnDuty() throws Exception {
        MainActivity main = logIn("dana", "taxi-7");
        dataService = Robolectric.buildService(DataService.class, dataServiceStart()).create().startCommand(0, 1).get();
        waitFor(() -> server.socketEvents().contains("user:init 7"));
        return main;
    }

    /** The driver, on duty at the seeded spot, opens the home screen and its offers load. */
    protected MainActivity openHome() throws Exception {
        goOnDuty();
        moveTo(40.7128, -74.0060);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.jobRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && ((JobsAdapter) list.getAdapter()).get(2).getDriverDistance() != null);
        return main;
    }

    /** A row of a list, made and bound by its adapter as the list would. */
    protected static RecyclerView.ViewHolder row(Activity screen, int listId, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /** A private field of the app or of a stand-in, for what no public member shows. */
    protected static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    /** The data of the stand-in server's reply to the signed-in driver's GET of the path. */
    protected JSONObject serverView(String path) throws Exception {
        return server.route("GET", path, new HashMap<String, String>(), new JSONObject(), SessionService.getInstance(app).getKeyAccessToken())
                .getJSONObject("data");
    }

    protected JSONObject dispatch(String action, String body) throws Exception {
        return server.dispatch(action, new JSONObject(body));
    }
}
