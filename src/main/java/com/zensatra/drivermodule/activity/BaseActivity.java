/*
 * Base screen that the driver module's screens extend. onCreate checks the stored login and, once
 * the check reports a valid account, starts DataService with the user, company and token.
 * Subclasses then call setContentView, which wraps their layout in the drawer layout and fills the
 * action bar. From onResume to onPause the screen is marked visible in DriverModuleController and
 * listens for local broadcasts whose action is the package name, and a logged-in driver without
 * the location permission is asked for it. The drawer menu switches screens and records the chosen
 * item so the next screen shows it checked.
 */
package com.zensatra.drivermodule.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.zensatra.drivermodule.DriverModuleController;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.ValidateUserAccountCallbackInterface;
import com.zensatra.drivermodule.constants.PermissionKeys;
import com.zensatra.drivermodule.model.ObjectFactory;
import com.zensatra.drivermodule.services.DataService;
import com.zensatra.drivermodule.services.MessagingService;
import com.zensatra.drivermodule.services.RadioService;
import com.zensatra.drivermodule.services.SessionService;
import com.zensatra.drivermodule.utils.Permissions;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the driver's screens: checks the session and puts the driver on duty, lays the screen
 * under a navigation drawer with the radio button in the action bar, asks for the location
 * permission, and acts on what DataService broadcasts while the screen is showing.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate; subclasses read the logged-in user's data through it.
     */
    protected SessionService mSession;

    /**
     * Only the job:updated broadcast uses it; when no listener is set, that broadcast is ignored.
     */
    private SetCurrentJobInterface setCurrentJobListener;
    private ProgressDialog mProgressDialog;
    /**
     * The last item given to showLoadingAction, kept so that a later call with null, or
     * hideLoadingAction, can reach it.
     */
    private MenuItem mLoadingMenuItem;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Made once in onCreate so that onResume and onPause register and unregister the same
     * instance.
     */
    private BroadcastReceiver mDataServiceReceiver;
    /**
     * One instance per screen so that onPause can dismiss the dialog it opened.
     */
    private final MessagingService mMessagingService = new MessagingService();

    public interface SetCurrentJobInterface {
        void currentJobUpdated();
    }

    public void setSetCurrentJobListener(SetCurrentJobInterface setCurrentJobListener) {
        this.setCurrentJobListener = setCurrentJobListener;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to every view
        // this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSession = SessionService.getInstance(this);
        mDataServiceReceiver = createDataServiceReceiver();

        // Starts the service only when the check reports a valid account.
        mSession.checkLogin(new ValidateUserAccountCallbackInterface() {
            @Override
            public void onComplete(boolean isValid) {
                if (isValid) {
                    startDataService();
                }
            }
        }, this);
        // Checked right after the check is started: with no stored login the screen closes at
        // once, whatever checkLogin reports later.
        if (!mSession.isLoggedIn()) {
            finish();
        }
    }

    /**
     * Puts the driver on duty: DataService connects the socket and starts tracking the location.
     */
    private void startDataService() {
        Intent intent = new Intent(this, DataService.class);
        // The stored ids are strings, and each must hold an integer or parseInt throws
        // NumberFormatException.
        intent.putExtra("user_id", Integer.parseInt(mSession.getUser().get(SessionService.KEY_USER_ID)));
        intent.putExtra("company_id", Integer.parseInt(mSession.getUser().get(SessionService.KEY_COMPANY_ID)));
        intent.putExtra("access_token", mSession.getKeyAccessToken());
        startService(intent);
    }

    /**
     * The screen's layout goes into the content frame of the drawer layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent so it can become the whole content view; the subclass layout is
        // attached inside its content_frame.
        mDrawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) mDrawerLayout.findViewById(R.id.content_frame), true);
        super.setContentView(mDrawerLayout);

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.action_bar_radio, null),
                new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END));
        // The radio button sits at the end of the action bar, and RadioService sets it up for this
        // screen.
        new RadioService().initializeRadioButton((ImageButton) actionBar.getCustomView().findViewById(R.id.btn_radio), actionBar, this);

        if (enableNavDrawer()) {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            // syncState sets the toggle's icon to match the drawer's current open or closed state.
            mDrawerToggle.syncState();
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * A screen that must not show the drawer overrides this to return false, and the drawer is
     * then locked closed.
     */
    protected boolean enableNavDrawer() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DriverModuleController.getInstance().setActivityVisible(true);
        // Only intents whose action is the package name reach the receiver, and only while this
        // screen is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDataServiceReceiver, new IntentFilter(getPackageName()));
        // Asked only when a session is logged in; the request uses the LOCATION_REQUEST code.
        if (mSession.isLoggedIn() && !Permissions.hasLocationPermission(this)) {
            Permissions.requestLocationPermission(this, PermissionKeys.LOCATION_REQUEST);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // 0 means no drawer item has been recorded yet, so nothing is checked; otherwise the item
        // picked on any screen is shown checked here too.
        if (mNavigationView != null && DriverModuleController.getCurrentNavigationView() != 0) {
            mNavigationView.setCheckedItem(DriverModuleController.getCurrentNavigationView());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DriverModuleController.getInstance().setActivityVisible(false);
        // Pairs with the register in onResume; broadcasts sent while the screen is paused do not
        // reach this receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDataServiceReceiver);
        // Open dialogs are closed so that none is left tied to a screen that is going away.
        mMessagingService.dismissDialog();
        hideProgressDialog();
    }

    private BroadcastReceiver createDataServiceReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The checks run in order and the first match wins, so an intent carrying several
                // of these extras triggers only the earliest one.
                if (intent.hasExtra("radio:broadcast")) {
                    new RadioService().play(intent.getStringExtra("radio:broadcast"), null, BaseActivity.this);
                } else if (intent.hasExtra("message:from_dispatcher")) {
                    try {
                        mMessagingService.popMessageDialog(BaseActivity.this, ObjectFactory.createMessageObjectFromJson(intent.getStringExtra("message:from_dispatcher")));
                    } catch (JSONException e) {
                        // A message that cannot be parsed is only logged, and no dialog is shown.
                        Log.e("BaseActivity", "Unreadable message: " + e.getMessage());
                    }
                } else if (DataService.INTENT_CLOSE.equals(intent.getStringExtra("application"))) {
                    // When DataService announces it is closing, this closes this screen and every
                    // screen below it in the same task.
                    finishAffinity();
                } else if (intent.hasExtra("job:updated") && setCurrentJobListener != null) {
                    setCurrentJobListener.currentJobUpdated();
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first; otherwise a tap there would fall
        // through to the refresh check and the super call.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.btn_action_refresh) {
            // A spinner replaces the refresh icon, and then recreate rebuilds the screen, which
            // runs onCreate again and reloads its data.
            showLoadingAction(item);
            recreate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        mDrawerLayout.closeDrawers();
        int id = item.getItemId();
        // Going off duty asks DataService to close; returning false leaves the item unchecked and
        // the recorded navigation item unchanged.
        if (id == R.id.nav_item_off_duty) {
            startService(new Intent(this, DataService.class).setAction(DataService.INTENT_CLOSE));
            return false;
        }
        // Recorded before switching so that the next screen's onPostResume checks the same item.
        DriverModuleController.setCurrentNavigationView(id);
        if (id == R.id.nav_item_main) {
            showMainActivity();
        } else if (id == R.id.nav_item_current_job) {
            showCurrentJobActivity();
        } else if (id == R.id.nav_item_upcoming_jobs) {
            startActivity(new Intent(this, JobQueueActivity.class));
        } else if (id == R.id.nav_item_job_history) {
            startActivity(new Intent(this, JobHistoryActivity.class));
        } else if (id == R.id.nav_item_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        return true;
    }

    public void showProgressDialog(String message) {
        // One dialog is made on first use and then reused; it cannot be cancelled, so it stays on
        // screen until hideProgressDialog is called.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing when no dialog was ever made or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A spinner takes the place of the given menu item, or of the last one given when it is null.
     */
    public void showLoadingAction(MenuItem item) {
        if (item != null) {
            mLoadingMenuItem = item;
        }
        if (mLoadingMenuItem != null) {
            mLoadingMenuItem.setActionView(new ProgressBar(this));
        }
    }

    /**
     * Ends every loading sign: the menu spinner and the progress dialog.
     */
    public void hideLoadingAction() {
        if (mLoadingMenuItem != null) {
            mLoadingMenuItem.setActionView(null);
        }
        hideProgressDialog();
    }

    public void showMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP returns to a running MainActivity and closes the
        // screens above it, instead of starting a second MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void showCurrentJobActivity() {
        Intent intent = new Intent(this, CurrentJobActivity.class);
        // SINGLE_TOP reuses the job screen when it is already on top rather than stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void showJobSummaryActivity(Integer jobId) {
        Intent intent = new Intent(this, JobSummaryActivity.class);
        // The id is passed under the key jobId.
        intent.putExtra("jobId", jobId);
        startActivity(intent);
    }
}
