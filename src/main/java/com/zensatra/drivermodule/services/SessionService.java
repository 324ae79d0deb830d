/*
 * Keeps the driver's login session, cached profile, company and job state in SharedPreferences
 * behind one shared instance, and moves the user between the login and main screens. handleLogin
 * authenticates and saves the entered credentials in a separate login preferences file. It then
 * stores the token and ids through start and opens the main screen. checkLogin later requires all
 * four ids, re-validates the employee with the server, caches the returned employee and company as
 * JSON, and clears the session if no employee comes back. Queued jobs live only in memory, and the
 * distance cache is a static list shared by every caller.
 */
package com.zensatra.drivermodule.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.ValidateUserAccountCallbackInterface;
import com.zensatra.drivermodule.activity.LoginActivity;
import com.zensatra.drivermodule.activity.MainActivity;
import com.zensatra.drivermodule.api.ApiClient;
import com.zensatra.drivermodule.api.ApiEmployee;
import com.zensatra.drivermodule.api.ApiResponse;
import com.zensatra.drivermodule.model.ApplicationSettings;
import com.zensatra.drivermodule.model.CompanyObject;
import com.zensatra.drivermodule.model.EmployeeObject;
import com.zensatra.drivermodule.model.JobObject;
import com.zensatra.drivermodule.model.LocationDistance;
import com.zensatra.drivermodule.model.ObjectFactory;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionService {

    /**
     * Created on the first getInstance call and reused afterwards, so the context passed on later
     * calls is ignored.
     */
    private static SessionService sInstance = null;

    // Shared preferences file names
    private static final String LOGIN_PREF_NAME = "ZensaTraLoginPrefs";

    // Shared Preferences
    protected SharedPreferences pref;
    /**
     * Holds only the saved username and password, in its own file, so clear(), which empties pref
     * through editor, leaves them in place.
     */
    protected SharedPreferences loginPref;
    /**
     * Every setter below commits through this one editor; commit writes synchronously before
     * returning.
     */
    protected SharedPreferences.Editor editor;
    protected SharedPreferences.Editor loginEditor;

    // Shared pref mode
    private static final int PRIVATE_MODE = Context.MODE_PRIVATE;

    // All Shared Preferences Keys
    public static final String KEY_LOGGED_IN_USER       = "logged_in_user";
    public static final String KEY_ACCESS_TOKEN         = "access_token";
    public static final String KEY_COMPANY_ID           = "company_id";
    public static final String KEY_COMPANY              = "company";
    public static final String KEY_GCM_TOKEN            = "gcm_token";
    public static final String KEY_IGNORED_JOB_IDS      = "ignored_job_ids";
    public static final String KEY_USERNAME             = "username";
    public static final String KEY_USER_ID              = "user_id";
    public static final String KEY_CURRENT_JOB          = "current_job";
    public static final String KEY_QUEUED_JOBS          = "queued_jobs";
    public static final String KEY_SAVED_USERNAME       = "saved_username";
    public static final String KEY_SAVED_PASSWORD       = "saved_password";
    public static final String KEY_SETTINGS_MAP_SELECTION = "settings_map_selection";

    /**
     * Kept in memory only: never written to preferences, so it is lost when the process ends, and
     * clear() does not reset it.
     */
    protected JobObject[] queuedJobs;
    /**
     * Static and public, so all instances and callers share one list; nothing in this class
     * removes entries, so it grows with each add.
     */
    public static ArrayList<LocationDistance> mLocationDistanceCache = new ArrayList<>();

    /**
     * Notified from checkLogin when a company is stored where none was before; while null, no one
     * is told.
     */
    protected SetCompanyInterface setCompanyInterface;

    public void setCompanyDetailsListener(SetCompanyInterface setCompanyInterface) {
        this.setCompanyInterface = setCompanyInterface;
    }

    /**
     * Protected, so code outside the package and its subclasses obtains the shared instance
     * through getInstance; pref comes from the controller while loginPref is opened by name in
     * private mode.
     */
    protected SessionService(Context context) {
        if (pref == null) {
            pref = DriverModuleController.getInstance().getSharedPreferences(context);
            editor = pref.edit();
        }

        if (loginPref == null) {
            loginPref = context.getSharedPreferences(LOGIN_PREF_NAME, PRIVATE_MODE);
            loginEditor = loginPref.edit();
        }
    }

    /**
     * Returns the same instance for the rest of the process once created; the first caller's
     * context decides which preferences are opened.
     */
    public static SessionService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SessionService(context);
        }

        return sInstance;
    }

    /**
     * Generic string write to the session preferences; like every other key there, it is removed
     * by clear().
     */
    public void set(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key was never set or has been cleared.
     */
    public String get(String key) {
        return pref.getString(key, null);
    }

    /**
     * An empty username or token throws InvalidParameterException, and a null one throws
     * NullPointerException from isEmpty. user_id and company_id are not checked; with Android
     * preferences a null value removes the key, which later makes checkLogin send the user back to
     * the login screen.
     */
    public void start(String username, String access_token, String user_id, String company_id) {
        if (username.isEmpty()) {
            throw new InvalidParameterException("SessionStart: Invalid username");
        }

        if (access_token.isEmpty()) {
            throw new InvalidParameterException("SessionStart: Invalid access token");
        }

        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_ACCESS_TOKEN, access_token);
        editor.putString(KEY_USER_ID, user_id);
        editor.putString(KEY_COMPANY_ID, company_id);
        editor.commit();
    }

    /**
     * Runs asynchronously: the result arrives on one of the two Volley listeners, and the caller
     * gets no return value.
     */
    public void handleLogin(final String username, final String password, final Activity activity) {
        ApiClient client = new ApiClient(activity);
        client.authenticate(username, password,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    JSONObject object = apiResponse.getDataObject();
                    // A response without a data object is treated as bad credentials, while
                    // network or HTTP failures go to the error listener instead.
                    if (object == null) {
                        DriverModuleController.getInstance().makeLongToast("Incorrect user name " +
                            "or password. Please try again", activity);
                    } else {
                        // The entered password is written as given to the separate login file,
                        // which clear() does not touch.
                        if (loginEditor != null) {
                            loginEditor.putString(KEY_SAVED_USERNAME, username);
                            loginEditor.putString(KEY_SAVED_PASSWORD, password);
                            loginEditor.commit();
                        }
                        // The session is committed before navigation, so isLoggedIn already
                        // returns true when the main screen opens.
                        SessionService.this.start(username,
                            apiResponse.getString("access_token_id"),
                            apiResponse.getString("employee_id"),
                            apiResponse.getString("company_id"));
                        SessionService.this.sendToMainActivity(activity);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("ApiClient Error: ", error.toString());
                    DriverModuleController.getInstance().makeLongToast("Failed to log in, please try again", activity);
                }
            });
    }

    public String getSavedUsername() {
        // Falls back to an empty string, not null, when nothing was saved.
        return loginPref != null ? loginPref.getString(KEY_SAVED_USERNAME, "") : "";
    }

    public String getSavedPassword() {
        return loginPref != null ? loginPref.getString(KEY_SAVED_PASSWORD, "") : "";
    }

    /**
     * Only the token is checked, whereas checkLogin is stricter and needs all four values.
     */
    public boolean isLoggedIn() {
        return pref.getString(KEY_ACCESS_TOKEN, null) != null;
    }

    /**
     * Wipes every key in the session preferences, including the cached employee, company, current
     * job and GCM token, then opens the login screen. Queued jobs in memory and the distance cache
     * survive.
     */
    public void clear(Context context) {
        editor.clear();
        editor.commit();
        sendToLoginActivity(context);
    }

    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUser() {
        // Missing keys map to null values rather than being left out of the map.
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
        user.put(KEY_ACCESS_TOKEN, pref.getString(KEY_ACCESS_TOKEN, null));
        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));
        user.put(KEY_COMPANY_ID, pref.getString(KEY_COMPANY_ID, null));
        return user;
    }

    /**
     * Quick check for login
     * */
    public void checkLogin(final ValidateUserAccountCallbackInterface callback, final Context context) {
        HashMap<String, String> user = getUser();
        // Checks data
        if (user.get(KEY_USERNAME) == null || user.get(KEY_ACCESS_TOKEN) == null ||
            user.get(KEY_COMPANY_ID) == null || user.get(KEY_USER_ID) == null) {
            sendToLoginActivity(context);
        } else {
            // Validate employee
            ApiEmployee apiEmployee = new ApiEmployee(context);
            HashMap<String, String> params = new HashMap<>();
            // Push token and platform are added together and only when a token is stored;
            // otherwise the request carries no params.
            if (SessionService.getInstance(context).getGcmToken() != null) {
                params.put("push_token", SessionService.getInstance(context).getGcmToken());
                params.put("platform", "android");
            }
            apiEmployee.validate(params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing data, employee or company key throws JSONException and
                            // lands in the catch below, which reports failure without clearing the
                            // session.
                            JSONObject employeeDataJson = response.getJSONObject("data");
                            EmployeeObject eo = ObjectFactory.createEmployeeObjectFromJson(
                                employeeDataJson.getJSONObject("employee").toString());
                            CompanyObject co = ObjectFactory.createCompanyObjectFromJson(
                                employeeDataJson.getJSONObject("company").toString());

                            if (eo != null) {
                                setLoggedInUser(eo);
                                if (co != null) {
                                    // Checked before saving: the listener fires only when
                                    // getCompany() returned null before this save, e.g. the first
                                    // validation after a login or clear(), and not on later
                                    // refreshes of an already stored company.
                                    boolean updateCompany = (getCompany() == null);
                                    setCompany(co);
                                    if (updateCompany && setCompanyInterface != null) {
                                        setCompanyInterface.companyDetailsUpdated();
                                    }
                                }
                                callback.onComplete(true);
                            } else {
                                // The callback is told first, then the session is wiped and the
                                // login screen opened.
                                callback.onComplete(false);
                                SessionService.this.clear(context);
                            }
                        } catch (JSONException ex) {
                            Log.e("ValidateError", ex.getMessage());
                            DriverModuleController.getInstance().makeShortToast("Failed to validate employee", context);
                            callback.onComplete(false);
                        }
                    }
                },
                context
            );
        }
    }

    /**
     * Clears activities above MainActivity and finishes the calling one, so Back does not return
     * to it.
     */
    public void sendToMainActivity(Activity activity) {
        Intent i = new Intent(activity, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
        activity.finish();
    }

    /**
     * NEW_TASK lets this start from a non-activity context such as a service; unlike
     * sendToMainActivity, the caller is not finished.
     */
    public void sendToLoginActivity(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Null removes the stored employee; otherwise its JSON replaces it. Returns this for chaining,
     * like the other setters.
     */
    public SessionService setLoggedInUser(EmployeeObject eo) {
        if (eo == null) {
            editor.remove(KEY_LOGGED_IN_USER);
            editor.commit();
        } else {
            editor.putString(KEY_LOGGED_IN_USER, eo.toJson());
            editor.commit();
        }
        return this;
    }

    public SessionService setCompany(CompanyObject co) {
        if (co == null) {
            editor.remove(KEY_COMPANY);
            editor.commit();
        } else {
            editor.putString(KEY_COMPANY, co.toJson());
            editor.commit();
        }
        return this;
    }

    /**
     * Rebuilt from JSON on each call; when nothing is stored, fromJson receives null.
     */
    public CompanyObject getCompany() {
        CompanyObject co = new CompanyObject();
        return co.fromJson(pref.getString(KEY_COMPANY, null));
    }

    public EmployeeObject getLoggedInUser() {
        EmployeeObject eo = new EmployeeObject();
        return eo.fromJson(pref.getString(KEY_LOGGED_IN_USER, null));
    }

    public SessionService clearLoggedInUser() {
        editor.remove(KEY_LOGGED_IN_USER);
        editor.commit();
        return this;
    }

    /**
     * Same null-removes rule as setLoggedInUser, applied to the job being worked on.
     */
    public SessionService setCurrentJob(JobObject jo) {
        if (jo == null) {
            editor.remove(KEY_CURRENT_JOB);
            editor.commit();
        } else {
            editor.putString(KEY_CURRENT_JOB, jo.toJson());
            editor.commit();
        }
        return this;
    }

    public JobObject getCurrentJob() {
        JobObject jo = new JobObject();
        return jo.fromJson(pref.getString(KEY_CURRENT_JOB, null));
    }

    public SessionService clearCurrentJob() {
        editor.remove(KEY_CURRENT_JOB);
        editor.commit();
        return this;
    }

    /**
     * Tests only that a string is stored, without parsing it.
     */
    public boolean hasCurrentJob() {
        return pref.getString(KEY_CURRENT_JOB, null) != null;
    }

    public String getKeyAccessToken() {
        return pref.getString(KEY_ACCESS_TOKEN, null);
    }

    public SessionService setGcmToken(String gcmToken) {
        if (gcmToken == null) {
            editor.remove(KEY_GCM_TOKEN);
            editor.commit();
        } else {
            editor.putString(KEY_GCM_TOKEN, gcmToken);
            editor.commit();
        }
        return this;
    }

    /**
     * Returns the raw stored string, or null when absent.
     */
    public String getIgnoredJobs() {
        return pref.getString(KEY_IGNORED_JOB_IDS, null);
    }

    public String getGcmToken() {
        return pref.getString(KEY_GCM_TOKEN, null);
    }

    public SessionService setQueuedJobs(JobObject[] jobObjects) {
        this.queuedJobs = jobObjects;
        return this;
    }

    public JobObject[] getQueuedJobs() {
        return this.queuedJobs;
    }

    /**
     * Linear search comparing all four coordinates with equals; the first matching entry wins, and
     * null means no entry matched.
     */
    public static LocationDistance getLocationDistanceFromCache(LocationDistance locationDistance) {
        for (int i = 0; i < mLocationDistanceCache.size(); i++) {
            LocationDistance ld = mLocationDistanceCache.get(i);
            if (ld.getOriginLat().equals(locationDistance.getOriginLat()) &&
                ld.getOriginLong().equals(locationDistance.getOriginLong()) &&
                ld.getDestLat().equals(locationDistance.getDestLat()) &&
                ld.getDestLong().equals(locationDistance.getDestLong())) {
                Log.d("Distance Cache Item: ", locationDistance.toString());
                return mLocationDistanceCache.get(i);
            }
        }
        return null;
    }

    /**
     * Appends without looking for an existing match, so duplicates are possible and lookups return
     * the earliest one.
     */
    public static void addToLocationDistanceCache(LocationDistance locationDistance) {
        Log.d("Add to Distance Cache:", locationDistance.toString());
        mLocationDistanceCache.add(locationDistance);
    }

    /**
     * Each setting is stored under its own preference key, with one commit for the batch; a null
     * list writes nothing, and a repeated key keeps the last value.
     */
    public void saveSettings(ArrayList<ApplicationSettings> settingsArrayList) {
        if (settingsArrayList != null) {
            for (ApplicationSettings as : settingsArrayList) {
                editor.putString(as.getPreferenceKey(), as.getSelectedOption());
            }
            editor.commit();
        }
    }

    /**
     * Callback registered through setCompanyDetailsListener and fired from checkLogin.
     */
    public interface SetCompanyInterface {
        public abstract void companyDetailsUpdated();
    }
}
