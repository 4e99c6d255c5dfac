/*
 * Turns each push message into at most two notifications and a launcher badge update.
 * onMessageReceived looks at the notification payload and, separately, at a JSON string under the
 * data key "notification"; each that is present goes through handleNotification. That method
 * ensures the channel exists, then posts a notification that opens MainActivity, with a new id
 * each time. A "badge" data value above zero sets the launcher count, which
 * NetworkHelper.userLogOut later removes.
 */
package com.alnotra.nativecampforteachers.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alnotra.nativecampforteachers.R;
import com.alnotra.nativecampforteachers.activity.MainActivity;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * Receives push messages, shows them as notifications and updates the
 * launcher badge count.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Serves as both the channel id and its visible name.
     */
    private final String channelId = "ALNOTRA_NOTIFICATION";

    /** Next notification id: seconds since the epoch at the first message, then one more each. */
    private static final AtomicInteger sNextNotificationId =
            new AtomicInteger((int) (new Date().getTime() / 1000L % Integer.MAX_VALUE));

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // A message with both payloads gets two separate notifications, possibly with the same
        // text.
        if (message.getNotification() != null) {
            handleNotification(message.getNotification().getTitle(), message.getNotification().getBody());
        }
        if (message.getData() != null) {
            if (message.getData().get("notification") != null) {
                try {
                    // The data value must be a JSON object string; a parse failure is swallowed
                    // and shows nothing, while a missing title or body becomes an empty string.
                    JSONObject jsonObject = new JSONObject(message.getData().get("notification"));
                    handleNotification(jsonObject.optString("title"), jsonObject.optString("body"));
                } catch (Exception e) {
                }
            }

            if (message.getData().get("badge") != null) {
                int count = Integer.parseInt(message.getData().get("badge"));
                // A count of zero or less leaves the current badge as it is instead of clearing
                // it.
                if (count > 0) {
                    ShortcutBadger.applyCount(getApplicationContext(), count);
                }
            }
        }

    }

    /**
     * Runs before every notification; Android accepts re-creating an existing channel id and keeps
     * the user's settings for it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * This function handles the push notifications, it creates a new
     * notification and sets its properties
     *
     * @param title - Notification Title
     * @param message - Actual message
     */
    private void handleNotification(String title, String message) {

        createNotificationChannel();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        notificationBuilder.setSmallIcon(R.mipmap.ic_notification);
        notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(message);
        notificationBuilder.setStyle(bigStyle);

        notificationBuilder.setWhen(new Date().getTime());

        // Delays in milliseconds: start after 0, vibrate 500, pause 200, vibrate 500, pause 200.
        notificationBuilder.setVibrate(new long[]{0, 500, 200, 500, 200});
        notificationBuilder.setLights(Color.BLUE, 500, 500);
        notificationBuilder.setOnlyAlertOnce(false);

        // On API 26 and later the channel settings apply instead, and that channel has no sound.
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);

        notificationBuilder.setAutoCancel(true);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, and SINGLE_TOP reuses MainActivity when it is already on top.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        // Each notification gets its own id, so a later one does not replace an earlier one.
        int notificationId = sNextNotificationId.getAndIncrement();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.notify(notificationId, notificationBuilder.build());
    }


}
