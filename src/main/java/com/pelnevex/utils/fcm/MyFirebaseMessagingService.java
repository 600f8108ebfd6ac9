/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived clears any
 * shown notifications, makes sure the shared static NotificationManager exists, prepares a
 * high-importance channel on Android O and later, then reads message, notification_code and title
 * from the data and hands off to sendNotification. That method sends local "pushstatus"
 * broadcasts, picks the screen to open from the code and posts the notification with an id from a
 * counter. onNewToken stores each refreshed device token.
 */
package com.pelnevex.utils.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnevex.R;
import com.pelnevex.activities.ConnectionRequestsActivity;
import com.pelnevex.activities.ConnectionsActivity;
import com.pelnevex.activities.MainActivity;
import com.pelnevex.activities.TraitsActivity;
import com.pelnevex.utils.others.SharedPrefUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    String title, message, notification_code = "", userType = "";

    Notification notification;
    NotificationChannel notificationChannel;
    String CHANNEL_ID = "";
    String CHANNEL_ONE_NAME = "Channel One";

    /**
     * Static, so one manager is shared by every instance of this service in the process;
     * sendNotification uses it directly and needs getManager to have run first.
     */
    public static NotificationManager notificationManager;
    /**
     * Static counter used as both the PendingIntent request code and the notification id, so the
     * first message uses 0, the next 1, and so on.
     */
    private static int notificationId = 0;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getData());
        NotificationManager CancelNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling everything first means only the newest push stays visible in the shade.
        CancelNotification.cancelAll();

        getManager();


        // The package name is the channel id, so every message goes to the same channel.
        CHANNEL_ID = getApplicationContext().getPackageName();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        }

        Log.e(TAG, "Notification Message Body: " + remoteMessage.getData());


        // Only messages with a data payload produce a notification; a message without data is
        // logged and dropped.
        if (remoteMessage.getData().size() > 0) {
            message = remoteMessage.getData().get("message");
            notification_code = remoteMessage.getData().get("notification_code");
            title = remoteMessage.getData().get("title");
            sendNotification(this, message, notification_code);
        }
    }

    private NotificationManager getManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param message FCM message body received.
     */
    private void sendNotification(Context context, String message, String notification_code) {
        Intent intent = new Intent();
        intent.setAction("pushstatus");

        // This first broadcast carries no extras and is sent for every code.
        LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);

        Intent resultIntent;


        // Codes 1 to 4 each open their own screen and send a second "pushstatus" broadcast, now
        // with from=push, so receivers see two broadcasts; any other code, including null, opens
        // MainActivity after the first broadcast only.
        if ("1".equals(notification_code)) {
            resultIntent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
            resultIntent.putExtra("from", "push");


            intent.putExtra("from", "push");
            LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);

        } else if ("2".equals(notification_code)) {
            resultIntent = new Intent(MyFirebaseMessagingService.this, TraitsActivity.class);
            resultIntent.putExtra("from", "push");

            intent.putExtra("from", "push");
            LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);

        } else if ("3".equals(notification_code)) {
            resultIntent = new Intent(MyFirebaseMessagingService.this, ConnectionRequestsActivity.class);
            resultIntent.putExtra("from", "push");

            intent.putExtra("from", "push");

            LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);
        } else if ("4".equals(notification_code)) {
            resultIntent = new Intent(MyFirebaseMessagingService.this, ConnectionsActivity.class);
            resultIntent.putExtra("from", "push");

            intent.putExtra("from", "push");

            LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);
        } else {
            resultIntent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
            resultIntent.putExtra("from", "push");

        }


        // A fresh request code per message keeps each PendingIntent separate instead of matching
        // an earlier one, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context, notificationId /* Request code */, resultIntent,
                PendingIntent.FLAG_ONE_SHOT);


        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.app_icon);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(icon)

                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(false)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent);


        // On O and later a notification must name a channel, and the channel is registered just
        // before posting. Registering an id that already exists does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notification = builder.build();


        // The post-increment posts with the current id and moves the counter on for the next
        // message.
        notificationManager.notify(notificationId++, notification); /* ID of notification */


    }

    /**
     * Returns the app icon on every API level.
     */
    private int getNotificationIcon() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        }
        return R.mipmap.app_icon;
    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Saves each new FCM registration token so the app can read it later through
        // SharedPrefUtil.
        SharedPrefUtil.getInstance().saveDeviceToken(s);
    }


}
