/*
 * Drives the push-message service with hand-built data messages and checks the notification it
 * posts for each one. push builds the payload, runs onMessageReceived on a Robolectric service and
 * reads the result back from the shadow NotificationManager. opens reads which screen the
 * notification's tap would start. The first test covers channel, title, image layout and target
 * screen for each kind of message. The second follows an update notification into the download
 * screen and presses both of its link buttons.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.norbebex.comic.app.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Hands a data message to the service as the push service would and returns the posted notification. */
    private static Notification push(String id, String type, String imageUrl, String update) {
        // Every key the service reads is set. Passing null for update_notification stores a null
        // value, and the home-screen case below relies on that.
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("notification_type", type);
        data.put("title", "Title " + id);
        data.put("message", "Message " + id);
        data.put("image_url", imageUrl);
        data.put("update_notification", update);
        data.put("google_playstore_url", "https://play.example/putet");
        data.put("mobogenie_url", "https://mobogenie.example/putet");
        // A fresh service is set up for each message, so no service state carries over between
        // pushes.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is also the notification id, so it must be a decimal integer string: "11" is
        // posted and fetched under 11.
        return shadowOf(manager).getNotification(Integer.parseInt(id));
    }

    private static String opens(Notification notification) {
        // getSavedIntent returns the intent wrapped in the PendingIntent. Its component's class
        // name is the screen that a tap opens.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void messagesPostTheirNotifications() {
        // A daily_reward message with no image and no update flag is expected on channel "3000"
        // and to open the home screen.
        Notification reward = push("11", "daily_reward", "", "false");
        assertEquals("3000", reward.getChannelId());
        assertEquals("Title 11", reward.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainContentActivity.class.getName(), opens(reward));

        // An image URL on the test server makes the service use the custom layout. The picture
        // must already be fetched when push returns, because the check right after reads it.
        Notification image = push("12", "news", Host.server().url() + "/covers/1.png", "false");
        assertEquals(R.layout.custom_notifocation_layout, image.contentView.getLayoutId());
        Context context = RuntimeEnvironment.getApplication();
        // The RemoteViews are inflated into a real view, because that is the only way to see
        // whether a bitmap was set on the picture.
        ImageView picture = (ImageView) image.contentView.apply(context, new FrameLayout(context));
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals(MainContentActivity.class.getName(), opens(image));
        // Without update_notification it opens the home screen too.
        assertEquals(MainContentActivity.class.getName(), opens(push("15", "news", Host.server().url() + "/covers/1.png", null)));

        // A news message with neither an image nor the update flag opens MainActivity instead of
        // the home screen.
        Notification plain = push("13", "news", "", "false");
        assertEquals("Message 13", plain.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), opens(plain));
    }

    @Test
    public void updateNotificationOpensDownloadAppWithItsLinks() {
        // The saved intent is handed unchanged to DownloadAppActivity, so the title, message and
        // both links must travel in its extras.
        Intent intent = shadowOf(push("14", "news", "", "true").contentIntent).getSavedIntent();
        Activity screen = Robolectric.buildActivity(DownloadAppActivity.class, intent).setup().get();
        assertEquals("Title 14", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Message 14", ((TextView) screen.findViewById(R.id.txt_message)).getText().toString());
        screen.findViewById(R.id.btn_play_store).performClick();
        // getNextStartedActivity consumes the intent it returns, so the second button's intent is
        // read fresh below.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://play.example/putet"), view.getData());
        screen.findViewById(R.id.btn_mobigenie).performClick();
        assertEquals(Uri.parse("https://mobogenie.example/putet"), shadowOf(screen).getNextStartedActivity().getData());
    }
}
