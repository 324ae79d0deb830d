/*
 * Gets a push token for this install and stores it in the SessionService singleton. It runs on
 * IntentService's worker thread, so the blocking getToken call stays off the main thread. An
 * IOException is only logged, and setGcmToken is then not called.
 */
package com.zensatra.drivermodule.services.notification;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.services.SessionService;

import java.io.IOException;

/**
 * Gets this install's push token and keeps it in the session, where the employee validation sends
 * it as push_token.
 */
public class GcmRegistrationIntentService extends IntentService {

    public GcmRegistrationIntentService() {
        // The name given to super is the name of the IntentService's worker thread.
        super("GcmRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The sender id comes from string resources, and the token is requested with the GCM
            // instance-ID scope.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            SessionService.getInstance(this).setGcmToken(token);
        } catch (IOException e) {
            Log.e("GcmRegistration", "Failed to get the push token: " + e.getMessage());
        }
    }
}
