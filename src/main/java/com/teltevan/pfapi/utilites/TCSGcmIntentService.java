/*
 * Runs one intent at a time on IntentService's worker thread. The notification uses the app's
 * label as its title and a system chat icon, on a channel created when the platform needs one.
 */
package com.teltevan.pfapi.utilites;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Handles the pushed message that TCSGcmBroadcastReceiver hands over: its "message" text is shown
 * as a notification, then the receiver's wake lock is released.
 */
public class TCSGcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "tcs_push";

    public TCSGcmIntentService() {
        super("TCSGcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras or without a message shows nothing but still reaches the
        // release below.
        if (extras != null && extras.getString("message") != null) {
            sendNotification(extras.getString("message"));
        }
        // Must run on every path, or the receiver's wake lock stays held.
        TCSGcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0 on; creating the same channel id again does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(message);
        // The fixed id makes each new message replace the notification still showing.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
