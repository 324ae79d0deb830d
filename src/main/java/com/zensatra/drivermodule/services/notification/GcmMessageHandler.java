/*
 * Turns each incoming push message into a system notification whose title is the stored company
 * name and whose text is the message field. Nothing is shown until a company is cached. A job_id
 * in the payload makes tapping the notification open the job queue with that id.
 */
package com.zensatra.drivermodule.services.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.zensatra.drivermodule.R;
import com.zensatra.drivermodule.activity.JobQueueActivity;
import com.zensatra.drivermodule.services.SessionService;

public class GcmMessageHandler extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        NotificationCompat.Builder mNotifyBuilder = null;
        NotificationManager mNotificationManager = (NotificationManager)
            getSystemService(NOTIFICATION_SERVICE);

        String message = data.getString("message");
        // With no stored company the message is dropped; otherwise getCompany() is rebuilt again
        // for the title.
        if (SessionService.getInstance(this).getCompany() != null) {
            mNotifyBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(SessionService.getInstance(this).getCompany().getName())
                .setContentText(message)
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        if (mNotifyBuilder != null) {
            if (data.getString("job_id") != null) {
                Intent resultIntent = new Intent(this, JobQueueActivity.class);
                // job_id must be a decimal integer string, otherwise Integer.valueOf throws
                // NumberFormatException.
                resultIntent.putExtra("jobId", Integer.valueOf(data.getString("job_id")));
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent whose extras
                // are replaced by the latest job id; FLAG_ONE_SHOT lets it fire once.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                );
                mNotifyBuilder.setContentIntent(resultPendingIntent);
            }

            int defaults = 0;
            defaults = defaults | Notification.DEFAULT_LIGHTS;
            defaults = defaults | Notification.DEFAULT_VIBRATE;
            defaults = defaults | Notification.DEFAULT_SOUND;

            mNotifyBuilder.setDefaults(defaults);
            mNotifyBuilder.setAutoCancel(true);

            // The fixed id 9001 makes each new notification replace the previous one.
            mNotificationManager.notify(9001, mNotifyBuilder.build());
        }

    }

    private void createNotification(String from, String body, String url, int nJobID) {}
}
