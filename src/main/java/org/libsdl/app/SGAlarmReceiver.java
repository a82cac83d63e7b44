/*
 * Turns an alarm broadcast into a posted notification. The title, text and small icon come from
 * the intent's extras. Tapping the notification opens the activity class named in "activityname",
 * in a new task, or reusing that activity if it is already on top.
 */
package org.libsdl.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows the local notification that registernotification scheduled; tapping it opens the activity
 * named by "activityname".
 */
public class SGAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        Intent launch = new Intent();
        launch.setClassName(context, intent.getStringExtra("activityname"));
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse the same PendingIntent
        // for the tap action.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need a channel; creating one whose id already exists adds no
            // second channel, so every alarm posts to "notifications".
            nm.createNotificationChannel(new NotificationChannel("notifications", title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "notifications");
        } else
            builder = new Notification.Builder(context);

        Notification notification = builder.setSmallIcon(intent.getIntExtra("iconid", 0))
                .setContentTitle(title)
                .setContentText(intent.getStringExtra("text"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        // The truncated current time is the notification id, so alarms handled in different
        // milliseconds don't replace each other; setAutoCancel removes each one when tapped.
        nm.notify((int) System.currentTimeMillis(), notification);
    }
}
