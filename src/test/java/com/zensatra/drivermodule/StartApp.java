/*
 * Starts the app under Robolectric from its launch intent, follows each screen that finishes
 * itself on to the activity it started, and prints the visible text of the screen where the chain
 * stops.
 */
package com.zensatra.drivermodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric creates the app and its launcher activity, follows the screen
 * that opens, and prints what it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The package manager's launch intent names the first activity class to build.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        while (intent != null && intent.getComponent() != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // A screen that finishes during setup is treated as a redirect, and the next started
            // activity is built in its place. A screen that stays open ends the loop, and so does
            // a finishing screen that started nothing.
            intent = screen.isFinishing() ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
        }
        // screen stays null only when there was no launch intent, and then this line throws.
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all of
     * its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // EditText extends TextView, so it is tested before the clickable check. Other
            // clickable text views count as buttons, and the rest as plain text.
            String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
            // Empty text falls back to the hint in brackets, so an empty field prints as "[" plus
            // its hint plus "]".
            System.out.println("  " + kind + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
