/*
 * Posts the app's system notifications for a low battery, an SD card error and a running Bluetooth
 * service. Each case pairs a create…Channel method, which registers an Android 8.0+ channel, with
 * a method that builds a notification on that same channel ID and posts it under a fixed
 * notification id. lowBattery and sdcardError do not register their own channel. On API 26 and
 * later the matching create…Channel call therefore has to come first, or the system drops the
 * notification. getBTServiceNotification registers its own channel, posts, and also returns a
 * Notification built from the same builder.
 */
package com.ws.WinCam.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ws.WinCam.R;

public class SysNotification {
    /**
     * Channel IDs shared between each channel's registration and the builders that post to it;
     * changing one after a channel exists makes a new channel rather than renaming the old one.
     */
    private static String LowBatteryChannelID="556881234";
    private static String SDCardErrorChannelID="556881233";
    private static String BTServiceChannelID="556881235";

    /****
     * Create battery notification
     ****/
    public static void createLowBatteryChannel(Context context){
        // Channels exist only from API 26; on older versions nothing is registered and the
        // builder's channel ID is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = context.getString(R.string.notification_channel_low_battery_label);
            String description = context.getString(R.string.notification_channel_low_battery_desc);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(LowBatteryChannelID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager =context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts under id 918, so a repeat call replaces the earlier low-battery notification instead
     * of adding another.
     */
    public static void lowBattery(Context context){
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, LowBatteryChannelID)
                        .setSmallIcon(R.mipmap.ic_stat_notify)
                        .setContentTitle("WinCam")
                        .setContentText(context.getString(R.string.notification_channel_low_battery_content))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(918, mBuilder.build());
    }
    /****
     * Create SD card error notification
     ****/
    public static void createSDCardErrorChannel(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = context.getString(R.string.notification_channel_sdcard_error_label);
            String description = context.getString(R.string.notification_channel_sdcard_error_content);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(SDCardErrorChannelID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void sdcardError(Context context){
        // The launcher icon is decoded on every call for the large icon; Sysutils.LoadBitmap can
        // return null, and then no large icon is set.
        Bitmap bitmap = Sysutils.LoadBitmap(context,R.mipmap.ic_launcher_round);
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context, SDCardErrorChannelID)
                    .setSmallIcon(R.mipmap.ic_stat_notify)
                    .setLargeIcon(bitmap)
                    .setContentTitle("WinCam")
                    .setContentText(context.getString(R.string.notification_channel_sdcard_error_content))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setColor(context.getResources().getColor(R.color.pieUsed));
        // PRIORITY_HIGH and these vibrate and light defaults act on devices below API 26; from API
        // 26 the channel's IMPORTANCE_DEFAULT governs instead.
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Fixed id 823: another SD card error replaces the one already shown.
        notificationManager.notify(823, mBuilder.build());
    }
    /****
     * Bluetooth service
     ****/
    public static void createBTServiceChannel(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = context.getString(R.string.notification_channel_bt_service_label);
            String description = context.getString(R.string.notification_channel_bt_service_content);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(BTServiceChannelID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static Notification getBTServiceNotification(Context context){
        // Registering a channel that already exists leaves its importance unchanged, so this can
        // run on every call.
        createBTServiceChannel(context);
        Bitmap bitmap = Sysutils.LoadBitmap(context,R.mipmap.ic_launcher_round);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, BTServiceChannelID)
                        .setSmallIcon(R.mipmap.ic_stat_notify)
                        .setLargeIcon(bitmap)
                        .setContentTitle("WinCam")
                        .setContentText(context.getString(R.string.notification_channel_bt_service_content))
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setColor(context.getResources().getColor(R.color.pieUsed));
        // Zero turns off the default sound, vibration and lights, in line with PRIORITY_MIN on
        // devices below API 26.
        mBuilder.setDefaults(0);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The notification is posted here under id 604, and the return value is a second, separate
        // build of the same builder with identical content.
        notificationManager.notify(604, mBuilder.build());

        return mBuilder.build();
    }
}
