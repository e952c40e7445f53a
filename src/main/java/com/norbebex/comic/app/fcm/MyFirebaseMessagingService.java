/*
 * Turns incoming Firebase Cloud Messaging data payloads into system notifications.
 * onMessageReceived reads the payload's string fields and picks one of three builders: a
 * daily-reward notification, a custom expanded layout with a downloaded image, or a plain
 * notification. Each builder parses the id field as an int and uses it as both the notification id
 * and the PendingIntent request code, so a later message with the same id replaces the earlier
 * notification. notificationID, notificationManager and notification_builder are shared fields
 * that are overwritten for each message, and createNotificationChannel must run before the
 * daily-reward builder uses them.
 */
package com.norbebex.comic.app.fcm;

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
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norbebex.comic.app.DownloadAppActivity;
import com.norbebex.comic.app.MainActivity;
import com.norbebex.comic.app.MainContentActivity;
import com.norbebex.comic.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Keys looked up in the message's data map; every value arrives as a string, including the
     * numeric id and the update flag.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String KEY_PLAY_STORE_LINK = "google_playstore_url";
    private static final String KEY_MOBOGENIE_LINK = "mobogenie_url";
    private static final String UPDATE_NOTIFICATION = "update_notification";
    private static final String IMAGE_URL = "image_url";
    private static final String NOTI_ID = "id";
    private static final String NOTI_TYPE = "notification_type";

    /**
     * Reassigned by each builder before use, so it only reflects the message currently being
     * handled.
     */
    private int notificationID;
    /**
     * Both this and notification_builder are set by createNotificationChannel and read only by
     * getDailyReward afterwards.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notification_builder;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads are handled; a message whose data map is empty produces no
        // notification.
        if (remoteMessage.getData().size() > 0) {
            if (remoteMessage.getData() != null) {
                Map<String, String> value = remoteMessage.getData();
                String title = value.get(TITLE);
                String message = value.get(MESSAGE);

                String android_url = value.get(KEY_PLAY_STORE_LINK);
                String mobogenie_url = value.get(KEY_MOBOGENIE_LINK);
                String is_update = value.get(UPDATE_NOTIFICATION);
                String image_url = value.get(IMAGE_URL);
                String noti_id = value.get(NOTI_ID);
                String noti_type = value.get(NOTI_TYPE);

                // The type check comes first. notification_type "daily_reward" goes to
                // getDailyReward whatever image_url holds. Otherwise an image_url of "  " trims to
                // empty and takes the plain path, while any non-blank value takes the
                // custom-layout path.
                if (noti_type.equals("daily_reward")) {

                    getDailyReward(title, message, noti_id);

                } else {
                    if (!image_url.trim().equals("")) {

                        customNotification(title, message, android_url, mobogenie_url, is_update, image_url, noti_id);

                    } else {
                        sendNotification(title, message, android_url, mobogenie_url, is_update, image_url, noti_id);
                    }
                }
            }
        }
    }

    /**
     * Builds a basic notification with the launcher icon as its large icon and the default
     * notification sound, then opens either the download screen or MainActivity.
     */
    private void sendNotification(String title, String message, String android_url, String mobogenie_url, String is_update, String image_url, String noti_id) {
        Intent intent;
        NotificationManager manager;
        // A non-numeric id throws NumberFormatException here, before any notification is built.
        notificationID = Integer.parseInt(noti_id);
        boolean update = false;
        try {
            // Only the exact lowercase string "true" selects the download screen; the catch covers
            // a null flag and leaves update false.
            update = is_update.equals("true");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (update) {
            // The extras pass the title, the message and both store links to the download screen.
            intent = new Intent(this, DownloadAppActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("title", title);
            intent.putExtra("playStore", android_url);
            intent.putExtra("mobigenie", mobogenie_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_launcher);
        // FLAG_ONE_SHOT lets this PendingIntent fire once, and the id as request code keeps
        // intents for different notifications apart.
        PendingIntent pIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification noti = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            noti = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(icon)
                    .setContentIntent(pIntent)
                    .setSound(defaultSoundUri)
                    .build();
        }
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationID, noti);
    }

    /**
     * Fetches image_url over the network before building, then shows it in the custom layout as
     * both the expanded and the collapsed view. On a failed fetch the image view receives a null
     * bitmap.
     */
    private void customNotification(String title, String message, String android_url, String mobogenie_url, String is_update, String image_url, String noti_id) {

        notificationID = Integer.parseInt(noti_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        RemoteViews expandedView = new RemoteViews(this.getPackageName(), R.layout.custom_notifocation_layout);
        expandedView.setImageViewBitmap(R.id.notification_image, getBitmapFromURL(image_url));
        CharSequence tickerText = "Putet";
        long when = System.currentTimeMillis();
        Notification notification;
        // From Android N on, the builder attaches the layout as the big content view; older
        // versions use the plain constructor with a ticker text and the current time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notification = new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setCustomBigContentView(expandedView)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build();
        } else {

            notification = new Notification(R.drawable.ic_launcher, tickerText,
                    when);
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Assigned after either branch, so the collapsed view also shows the custom layout on all
        // versions.
        notification.contentView = expandedView;

        Intent intent = null;
        // A missing update_notification value counts as false, as in sendNotification.
        if ("true".equals(is_update)) {
            intent = new Intent(this, DownloadAppActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("title", title);
            intent.putExtra("playStore", android_url);
            intent.putExtra("mobigenie", mobogenie_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // A tap here opens MainContentActivity, while the plain path opens MainActivity.
            intent = new Intent(this, MainContentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // FLAG_UPDATE_CURRENT makes a later message with the same id refresh the extras of the
        // existing PendingIntent instead of keeping the old ones.
        notification.contentIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // These defaults and the auto-cancel flag are ORed in after building, so they apply on
        // both version branches.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        manager.notify(notificationID, notification);
    }

    /**
     * Always opens MainContentActivity, with the full message shown in expanded form through
     * BigTextStyle.
     */
    private void getDailyReward(String title, String message, String id) {

        notificationID = Integer.parseInt(id);

        Intent intent = new Intent(this, MainContentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Must run before the builder chain below, because it creates notification_builder and
        // notificationManager.
        createNotificationChannel();

        notification_builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message).setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pIntent)
                .setSound(defaultSoundUri);
        notificationManager.notify(notificationID, notification_builder.build());

    }

    /**
     * From Android O on, registers a low-importance channel, which shows notifications without
     * sound, and binds the builder to its id. Re-registering an existing channel id does not
     * create a duplicate, so running this for each message keeps one channel. Older versions get a
     * builder with no channel.
     */
    private void createNotificationChannel() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "3000";
            NotificationChannel channel = new NotificationChannel(channelId, "Channel Name", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Chanel Description");
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(channel);
            notification_builder = new NotificationCompat.Builder(this, channelId);
        } else {
            notification_builder = new NotificationCompat.Builder(this);

        }
    }

    /**
     * Blocking HTTP fetch decoded straight from the response stream. Any IOException, including a
     * malformed URL, returns null, and a response that is not a decodable image also yields null
     * from decodeStream.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
