/*
 * Tests run against the DispatchServer through DriverAppTestCase, covering API wrappers that no
 * screen calls, ObjectFactory parsing and GoogleMapsService. Every asynchronous answer goes into
 * the shared replies list through the raw, job and employee listener factories. reply() pumps the
 * main looper until the list has an entry, then takes the oldest one. Because of that, each
 * request is read back with one reply() call, in the order the answers arrive. The Maps test stops
 * the request queue so it can capture request URLs, then restarts the queue for a later session
 * check.
 */
package com.zensatra.drivermodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.zensatra.drivermodule.api.ApiApplication;
import com.zensatra.drivermodule.api.ApiEmployee;
import com.zensatra.drivermodule.api.ApiJob;
import com.zensatra.drivermodule.api.ApiMessage;
import com.zensatra.drivermodule.api.ApiResponse;
import com.zensatra.drivermodule.api.callback.ApiEmployeeCallback;
import com.zensatra.drivermodule.api.callback.ApiJobCallback;
import com.zensatra.drivermodule.model.CompanyObject;
import com.zensatra.drivermodule.model.EmployeeObject;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.LocationObject;
import com.zensatra.drivermodule.model.ObjectFactory;
import com.zensatra.drivermodule.services.GoogleMapsService;
import com.zensatra.drivermodule.services.SessionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The API calls that no screen makes, and GoogleMapsService's requests. */
public class ApiTest extends DriverAppTestCase {

    /**
     * A FIFO shared by every listener in a test. Entries are JSON responses, jobs, employees or
     * booleans, and each caller casts what it expects.
     */
    private final List<Object> replies = new ArrayList<>();

    /**
     * Records the whole response body, so tests can read fields under "data" that the typed
     * callbacks do not expose.
     */
    private Response.Listener<JSONObject> raw() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                replies.add(response);
            }
        };
    }

    private ApiJobCallback job() {
        return new ApiJobCallback() {
            @Override
            public void onComplete(JobObject job) {
                // A null job is stored as the string "null", so an unknown id shows up as a
                // countable entry that assertEquals can match.
                replies.add(job == null ? "null" : job);
            }
        };
    }

    private ApiEmployeeCallback employee() {
        return new ApiEmployeeCallback() {
            @Override
            public void onComplete(EmployeeObject employee) {
                // The employee is added as given, with no substitution for null.
                replies.add(employee);
            }
        };
    }

    /**
     * Fails through waitFor after its 15-second limit if nothing arrives. remove(0) keeps the
     * answers in arrival order across several requests.
     */
    private Object reply() throws Exception {
        waitFor(() -> !replies.isEmpty());
        return replies.remove(0);
    }

    @Test
    public void versionCheckAndRecentMessage() throws Exception {
        // Logging in first means the API wrappers run under the seeded driver's session.
        logIn("dana", "taxi-7");
        new ApiApplication(app).isLatestVersion(raw());
        assertTrue(((JSONObject) reply()).getJSONObject("data").getBoolean("is_latest"));

        // Sends a message to employee 7, the seeded driver, so getRecentMessage has it to return.
        dispatch("message", "{\"to_employee_id\": 7, \"message\": \"Shift ends at 6\"}");
        new ApiMessage(app).getRecentMessage(raw());
        assertEquals("Shift ends at 6", ((JSONObject) reply()).getJSONObject("data").getString("message"));
    }

    @Test
    public void addedJobIsOfferedToDrivers() throws Exception {
        goOnDuty();
        new ApiJob(app).addJob("Lee Ortiz", "555-0199", "Wheelchair", 40.71, -74.0, 40.75, -73.98, job());

        JobObject added = (JobObject) reply();
        assertEquals("Lee Ortiz", added.getContactName());
        // The job returned by addJob is already marked dispatched.
        assertTrue(added.isDispatched());
        // The same job must then come back over the socket as the controller's socket job, matched
        // by job id.
        waitFor(() -> DriverModuleController.getInstance().getSocketJob() != null
                && added.getJobId().equals(DriverModuleController.getInstance().getSocketJob().getJobId()));
    }

    @Test
    public void jobsAreReadByObjectOrIdAndAnUnknownIdGivesNull() throws Exception {
        logIn("dana", "taxi-7");
        ApiJob api = new ApiJob(app);

        // get accepts a JobObject that carries only its id, or a plain id as on the next call.
        api.get(new JobObject().setJobId(90), raw());
        assertEquals(4990, ((JSONObject) reply()).getJSONObject("data").getInt("job_number"));
        api.get(91, job());
        assertEquals("JFK Terminal 4", ((JobObject) reply()).getDropoffLocation().getShortName());
        // Id 999 is not seeded, so the callback gets null, recorded as "null".
        api.get(999, job());
        assertEquals("null", reply());
    }

    @Test
    public void employeeIsReadAndValidated() throws Exception {
        logIn("dana", "taxi-7");
        ApiEmployee api = new ApiEmployee(app);

        api.get(employee());
        assertEquals("Reyes", ((EmployeeObject) reply()).getLastName());
        // validate also takes the context. Its result carries fields that the plain get is not
        // checked for here: the driver number and the car type.
        api.validate(employee(), app);
        EmployeeObject validated = (EmployeeObject) reply();
        assertEquals(12, (int) validated.getDriverNumber());
        assertEquals("Sedan", validated.getCarType().getName());
    }

    @Test
    public void flatAndNestedPayloadsAreReadWhole() throws Exception {
        // Flat keys carry a type prefix, such as job_pickup_location. A location given as a bare
        // string becomes the short name of a LocationObject.
        JobObject flat = ObjectFactory.createJobObjectFromJSON("{\"job_job_id\": 7, \"job_pickup_location\": \"Pier 17\", \"job_dropoff_location\": \"JFK\"}");
        assertEquals("Pier 17", flat.getPickupLocation().getShortName());
        assertEquals("JFK", flat.getDropoffLocation().getShortName());
        // In the unprefixed form, a dropoff_location_id of 0 alongside a string dropoff_location
        // still yields a location named by that string.
        JobObject nested = ObjectFactory.createJobObjectFromJSON("{\"job_id\": 8, \"dropoff_location_id\": 0, \"dropoff_location\": \"Penn Station\"}");
        assertEquals("Penn Station", nested.getDropoffLocation().getShortName());

        EmployeeObject driver = ObjectFactory.createEmployeeObjectFromJson("{\"employee_employee_id\": 9, \"employee_company_id\": 1, \"employee_car_make\": \"Ford\","
                + " \"employee_car_model\": \"Escape\", \"employee_car_year\": \"2020\", \"employee_car_color\": \"Black\"}");
        assertEquals(Arrays.asList("Ford", "Escape", "2020", "Black"),
                Arrays.asList(driver.getCarMake(), driver.getCarModel(), driver.getCarYear(), driver.getCarColor()));
        CompanyObject company = ObjectFactory.createCompanyObjectFromJson("{\"company_company_id\": 3, \"company_name\": \"Bay Cabs\"}");
        assertEquals(Arrays.asList(3, "Bay Cabs"), Arrays.asList(company.getCompanyId(), company.getName()));

        // A reply with no meta block gives null for a missing meta key instead of throwing.
        assertNull(new ApiResponse(new JSONObject("{\"data\": {}}")).getMeta("page"));
    }

    @Test
    public void googleMapsRequestsCarryTheKey() throws Exception {
        logIn("dana", "taxi-7");
        // Waits for the company, loaded into the session after login, before any Maps request is
        // built.
        waitFor(() -> SessionService.getInstance(app).getCompany() != null);
        RequestQueue queue = DriverModuleController.getInstance().getRequestQueue(app);
        // A stopped queue still accepts requests and fires REQUEST_QUEUED for them but does not
        // dispatch them, so URLs are captured without any Maps traffic.
        queue.stop();
        List<String> urls = new ArrayList<>();
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    urls.add(request.getUrl());
                }
            }
        });
        GoogleMapsService maps = new GoogleMapsService(app);

        // The error listener is null because these requests never run.
        maps.getDistance(new LatLng(40.71, -74.0), new LatLng(40.75, -73.98), raw(), null);
        maps.getDirections(new LatLng(40.71, -74.0), new LatLng(40.75, -73.98), raw(), null);

        // The key and units come first. Distance matrix uses the plural origins/destinations,
        // directions the singular. Coordinates print as Java doubles, so -74 appears as -74.0.
        assertEquals("https://maps.googleapis.com/maps/api/distancematrix/json?key=YOUR_GEO_API_KEY&units=imperial"
                + "&origins=40.71,-74.0&destinations=40.75,-73.98", urls.get(0));
        assertEquals("https://maps.googleapis.com/maps/api/directions/json?key=YOUR_GEO_API_KEY&units=imperial"
                + "&origin=40.71,-74.0&destination=40.75,-73.98", urls.get(1));
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });

        // The static map URL is built only from the pickup coordinates. With no color or label
        // set, the markers parameter keeps those parts empty.
        JobObject job = new JobObject().setPickupLocation(new LocationObject().setLatitude(40.71).setLongitude(-74.0));
        assertEquals("https://maps.googleapis.com/maps/api/staticmap?size=640x300&scale=2&markers=color:|label:|40.71,-74.0",
                GoogleMapsService.getStaticMapUrl(job, app));
        // Changes the company setting on the server. checkLogin then re-validates and records
        // isValid in replies.
        dispatch("settings", "{\"google_api_key\": \"company-key\"}");
        SessionService.getInstance(app).checkLogin(new ValidateUserAccountCallbackInterface() {
            @Override
            public void onComplete(boolean isValid) {
                replies.add(isValid);
            }
        }, app);
        queue.start();
        waitFor(() -> replies.contains(true));
        assertEquals("company-key", GoogleMapsService.getGoogleMapsApiKey(app));
    }
}
