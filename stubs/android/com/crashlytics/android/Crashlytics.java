/*
 * Stand-in for Crashlytics / Fabric / Answers (not served): events are written to the log.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
