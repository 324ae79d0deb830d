/*
 * Stand-in for Google Cloud Messaging (it needs the Google Play services app): a push is an intent
 * whose extras are the message data, and each install gets a token of its own.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
