/*
 * Stand-in for Google Cloud Messaging (it needs the Google Play services app): a push is an intent
 * whose extras are the message data, and each install gets a token of its own.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    /**
     * Each start delivers one push: the intent's "from" extra and all of its extras as the data.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
