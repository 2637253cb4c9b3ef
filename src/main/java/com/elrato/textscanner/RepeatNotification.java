/*
 * Broadcast receiver that, on each broadcast, posts one silent, auto-cancelling notification whose
 * tap opens MainActivity on a rebuilt back stack. On Android O and later it sets a fixed channel
 * ID on the notification and creates that channel with sound, lights and vibration off before
 * posting. The notification ID is the same on every call, so a new post replaces the earlier one
 * rather than stacking beside it.
 */
package com.elrato.textscanner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.elrato.textscanner.activity.MainActivity;

public class RepeatNotification extends BroadcastReceiver{


    /**
     * Used by both the builder and the channel; on O and later a notification whose channel ID
     * matches no created channel is not shown.
     */
    private static final String channelId  = "Channel2019";
    @Override
    public void onReceive(Context context, Intent intent) {


        Log.d("AA","OK");
        Intent appIntent = new Intent(context, MainActivity.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The stack puts MainActivity's declared parent activities ahead of it, so Back from the
        // opened screen walks that hierarchy.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(appIntent);
        PendingIntent mainIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getResources().getString(R.string.notification))
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(0).setOngoing(false)
                .setContentIntent(mainIntent);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        Notification notification = builder.build();


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("no sound");
            channel.setSound(null,null);
            channel.enableLights(false);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(false);
            // Safe to repeat on every broadcast: creating a channel that already exists only
            // updates its name and description, and the user's settings for it are kept.
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(999, notification);
    }
}
