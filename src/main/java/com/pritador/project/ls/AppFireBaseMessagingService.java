/*
 * Receives Firebase push messages and token refreshes for the app. A new token is handed to
 * AppData for storage. Each incoming message is logged, and on Android N and later the title and
 * body from its data payload are shown as a high-priority notification that opens MainActivity
 * when tapped. notifyUser registers the notification channel on Android O and later before
 * posting, because notifications posted to an unregistered channel on those versions are not
 * shown.
 */
package com.pritador.project.ls;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pritador.project.ls.cont.AppData;

public class AppFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "AppFireBaseMessagingService";
    public static int NOTIFICATION_ID = 1;
    public String CHANNEL_iD = "MY_CHANNEL0";

    @Override
    public void onNewToken(@NonNull String s) {
        storedToken(s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // The inner N check also satisfies the outer KITKAT check, so notifications are built only
        // on API 24 and up. Title and body come from the data map rather than the notification
        // block, so a message that carries only a notification part gives a null title and body.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String title = remoteMessage.getData().get("title");
                String message = remoteMessage.getData().get("body");
                notifyUser(title,message);
            }
        }

    }

    public void notifyUser(String title, String message) {
        String channelId = "YOUR_CHANNEL_ID";
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on every message; creating a channel again with the same id does not reset the
        // settings the user has given it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           int importance = NotificationManager.IMPORTANCE_HIGH;
           NotificationChannel createChannel = new NotificationChannel(channelId,
                        "YOUR_CHANNEL_NAME",
                        importance);
            createChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            createChannel.setShowBadge(true);
            createChannel.canShowBadge();
            mNotificationManager.createNotificationChannel(createChannel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // Request code 1 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, refreshed with the latest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder
                (getApplicationContext(), channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setFullScreenIntent(pendingIntent, true);
        // A fixed id of 0 makes each post replace the earlier notification from this method, so
        // only the latest message stays visible.
        mNotificationManager.notify(0, notificationBuilder.build());
    }

    private void storedToken(String s) {
        AppData.getInstance(getApplicationContext()).storedToken(s);
    }

}
