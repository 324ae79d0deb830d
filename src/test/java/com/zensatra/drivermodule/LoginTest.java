/*
 * Tests of the start without a session and of logging in, run against the DispatchServer's seeded
 * account. They check that launching with no session finishes MainActivity and opens
 * LoginActivity. A good login fills the session and opens home, and the credentials are prefilled
 * on the next login screen after the session is cleared. A wrong password only shows a toast. The
 * battery-optimisation alert shown at login links to the system settings.
 */
package com.zensatra.drivermodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import com.zensatra.drivermodule.activity.LoginActivity;
import com.zensatra.drivermodule.activity.MainActivity;
import com.zensatra.drivermodule.services.SessionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start without a session, and logging in. */
public class LoginTest extends DriverAppTestCase {

    @Test
    public void launcherWithoutSessionShowsLoginScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // MainActivity is built from the package's launch intent, as the launcher would start it.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // With no session, the launcher activity finishes itself and starts LoginActivity instead.
        assertTrue(launcher.isFinishing());
        LoginActivity login = startedActivity(LoginActivity.class);
        assertEquals("User name", ((EditText) login.findViewById(R.id.email)).getHint().toString());
        assertEquals("Password", ((EditText) login.findViewById(R.id.password)).getHint().toString());
        assertEquals("Log in", ((Button) login.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void goodLoginStartsSessionOpensHomeAndPrefillsNextTime() throws Exception {
        MainActivity main = logIn("dana", "taxi-7");

        SessionService session = SessionService.getInstance(app);
        assertTrue(session.isLoggedIn());
        // The session's user map stores ids as strings: user 7 and company 1.
        assertEquals("7", session.getUser().get(SessionService.KEY_USER_ID));
        assertEquals("1", session.getUser().get(SessionService.KEY_COMPANY_ID));
        assertFalse(main.isFinishing());

        // Clearing the session still leaves the last user name and password to prefill the next
        // login screen.
        session.clear(app);
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("dana", ((EditText) next.findViewById(R.id.email)).getText().toString());
        assertEquals("taxi-7", ((EditText) next.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void badPasswordIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("dana");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login).performClick();

        // The refusal arrives asynchronously as a toast. No session is created and no activity is
        // started.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect user name or password. Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionService.getInstance(app).isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void batteryOptimizationAlertOffersTheSettings() throws Exception {
        // Setting up LoginActivity alone is enough to show the alert.
        Robolectric.buildActivity(LoginActivity.class).setup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());

        // The OK view closes the alert and starts the system screen for ignoring battery
        // optimisations.
        alert.findViewById(R.id.tv_ok).performClick();
        assertFalse(alert.isShowing());
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
