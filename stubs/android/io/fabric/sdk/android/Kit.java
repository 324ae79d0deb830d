/*
 * Stand-in for Crashlytics / Fabric / Answers (not served): events are written to the log.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
