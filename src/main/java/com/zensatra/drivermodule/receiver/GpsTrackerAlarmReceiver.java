package com.zensatra.drivermodule.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensatra.drivermodule.services.LocationService;

/**
 * Fired each minute by DataService's repeating alarm: reconnects location tracking so that updates
 * keep coming while the driver is on duty.
 */
public class GpsTrackerAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationService.getInstance(context).startListening();
    }
}
