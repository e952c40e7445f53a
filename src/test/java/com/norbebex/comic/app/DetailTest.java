/*
 * Robolectric tests of the content detail screen. Each test signs a user in, downloads one item
 * through the Feed, opens it from its My Comic category and takes the detail screen that this
 * starts. It then checks what the screen shows. The text test checks the title, the body, the
 * hidden play button and the "Read" flag. The audio test first registers media info for the
 * downloaded file's path with ShadowMediaPlayer, then drives play, pause, resume and completion
 * with the play button.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** Downloads the item in the Feed, then opens it from its My Comic category. */
    private static ContentDetailActivity open(String contentType, int itemID) {
        // The sign-in comes first because the Feed and the home screen built below both read the
        // signed-in user from prefs "User".
        Host.signIn(RuntimeEnvironment.getApplication(), 10);
        Host.downloadInFeed(itemID);
        ActivityController<MainContentActivity> home = Robolectric.buildActivity(MainContentActivity.class).setup();
        MyComicTest.openMyComic(home.get());
        MyComicTest.tapItem(MyComicTest.openCategory(home.get(), contentType), itemID);
        // Host.follow idles up to 5 s for the activity that the tap started, then builds it
        // through setup. The cast fails if any other screen was started.
        return (ContentDetailActivity) Host.follow(home.get(), 5000);
    }

    @Test
    public void textItemShowsTitleAndBody() {
        ContentDetailActivity detail = open("articles", 26);
        assertEquals("Keeping Your Phone Safe", ((TextView) detail.findViewById(R.id.toolbar).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Set a screen lock, install apps only from the store, and back up your photos. A lost phone is then only a lost phone.",
                ((TextView) detail.findViewById(R.id.txt_content_body)).getText().toString());
        // A text item has no audio, so its play button is GONE rather than just hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_play).getVisibility());
        // Opening the item records it as read under the key "item" plus its id, here "item26".
        assertTrue(detail.getSharedPreferences("Read", 0).getBoolean("item26", false));
    }

    @Test
    public void audioItemPlaysAndPausesItsDownloadedAudio() {
        File audio = new File(Host.folder("audios", 34), "audio.wav");
        // ShadowMediaPlayer needs media info for a data source before the player can take it, so
        // this must run before open(). MediaInfo(1000, 0) gives a 1000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ContentDetailActivity detail = open("audios", 34);
        assertTrue(audio.length() > 0);
        View play = detail.findViewById(R.id.btn_play);
        play.performClick();
        // The activity's MediaPlayer is read from its field named "player" by reflection.
        MediaPlayer player = ReflectionHelpers.getField(detail, "player");
        assertEquals(DataSource.toDataSource(audio.getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // Taps toggle the player: the second tap pauses it and the third resumes it.
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        play.performClick();
        assertTrue(player.isPlaying());
        // While it plays, the button shows the system pause icon.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(((ImageButton) play).getDrawable()).getCreatedFromResId());
        // Idling 2 s of looper time passes the 1000 ms duration set above, so playback completes
        // and the button returns to the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());
        assertEquals(android.R.drawable.ic_media_play, shadowOf(((ImageButton) play).getDrawable()).getCreatedFromResId());
    }
}
