/*
 * Builds the login screen, applies the configured logo, background and text colours, and fills in
 * saved credentials when no one is logged in. The login action stores the typed username under
 * USERNAME_PREF_KEY and hands both fields to SessionService. On each resume the activity checks
 * whether the app is exempt from battery optimization, and if not it shows a dialog that can open
 * the system settings. The dialog is held in alertDialog so that pausing or destroying the screen
 * can dismiss it.
 */
package com.zensatra.drivermodule.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.services.SessionService;
import com.zensatra.drivermodule.utils.MakeCustom.SetAppImages;
import com.zensatra.drivermodule.utils.MakeCustom.SetColors;
import com.zensatra.drivermodule.utils.MakeCustom.SetDimensions;
import com.zensatra.drivermodule.utils.ShowCustom.ShowBgImages;

public class LoginActivity extends Activity {

    /**
     * Preference key used with session.set and session.get for the last typed username.
     */
    final public static String USERNAME_PREF_KEY = "login_username";

    ImageView mIvLogo;
    LinearLayout mLlMain;
    SessionService session;
    AlertDialog alertDialog;
    String savedUserName;

    EditText username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        session = SessionService.getInstance(LoginActivity.this);
        savedUserName = session.get(USERNAME_PREF_KEY);
        username = (EditText) findViewById(R.id.email);
        password =  (EditText) findViewById(R.id.password);

        //Setting application images
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mLlMain = (LinearLayout) findViewById(R.id.ll_main);

        // A configured image value of -1 skips loading, so the layout's own logo and background
        // stay.
        if (SetAppImages.getSplashLogoImage() != -1) {
            ShowBgImages.showImage(mIvLogo, SetAppImages.getSplashLogoImage());
        }

        if (SetAppImages.getActivityBgImage() != -1) {
            ShowBgImages.loadActivitybgImage(mLlMain, SetAppImages.getActivityBgImage());
        }

        mIvLogo.setMaxHeight(SetDimensions.getSplashLogoWidth());

        //Setting application colors
        username.setTextColor(SetColors.getLoginTextColors());
        password.setTextColor(SetColors.getLoginTextColors());
        username.setHintTextColor(SetColors.getLoginTextHintColors());
        password.setHintTextColor(SetColors.getLoginTextHintColors());

        // Saved credentials are filled in only when no session is active, and focus moves to the
        // password field.
        if (!session.isLoggedIn()) {
            username.setText(session.getSavedUsername());
            password.setText(session.getSavedPassword());
            password.requestFocus();
        }
    }

    public void login (View view) {
        // The username is stored before the login attempt, whatever its outcome.
        session.set(USERNAME_PREF_KEY, username.getText().toString());
        session.handleLogin(username.getText().toString(), password.getText().toString(), this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissAlert();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissAlert();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so the dialog appears each time the screen returns while the
        // app is still under battery optimization.
        if (!isIgnoringBatteryOptimizations()) {
            showExcludeFromDozeAlert();
        }
    }

    /**
     * Below API level M the check is skipped and the result is true, so the dialog is never shown
     * there.
     */
    private boolean isIgnoringBatteryOptimizations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                return false;
            }
        }
        return true;
    }

    private void showExcludeFromDozeAlert() {

        // Each call builds a new dialog and overwrites alertDialog, so dismissAlert only reaches
        // the most recent one.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.alert_battery_optimization, null);
        alert.setView(view);
        alertDialog = alert.create();

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        // The message is the alert string followed by a space and the app name.
        tvMessage.setText(getString(R.string.alert_battery_optimization) + " "+getString(R.string.app_name));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                try {
                    // The OK button opens the system list of battery-optimization settings. If the
                    // device has no such screen, ActivityNotFoundException is caught and only
                    // logged.
                    startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * The null check covers the case where no dialog has been built yet. The isShowing check skips
     * a dialog that is already closed.
     */
    private void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
