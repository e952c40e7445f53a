/*
 * Checks the settings tab of the home screen for a signed-in user. Its rows open the profile,
 * contact and about screens. The song row toggles a single media player, and logout clears the
 * stored user and returns to the register screen. settings signs in and opens the tab; open taps a
 * row found by its label and follows to the screen it starts.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The home screen of a signed-in user, on its settings tab (the tab button with id 4). */
    private static MainContentActivity settings() {
        Host.signIn(RuntimeEnvironment.getApplication(), 5);
        MainContentActivity home = Robolectric.buildActivity(MainContentActivity.class).setup().get();
        // The tab is found by the literal view id 4, not a resource id.
        home.findViewById(4).performClick();
        return home;
    }

    private static Activity open(MainContentActivity home, int label) {
        // Rows are found by their visible text, so changing a label string breaks this lookup.
        Host.withText(home, home.getString(label)).performClick();
        return Host.follow(home, 10000);
    }

    @Test
    public void settingsRowsOpenProfileContactAndAbout() {
        MainContentActivity home = settings();
        assertTrue(open(home, R.string.btn_profile) instanceof ProfileActivity);
        Activity contact = open(home, R.string.btn_contact);
        assertTrue(Host.withText(contact, contact.getString(R.string.contact_support_text)).isShown());
        Activity about = open(home, R.string.btn_aboutus);
        assertEquals(about.getString(R.string.btn_aboutus), ((TextView) about.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(Host.withText(about, about.getString(R.string.about_us_text)).isShown());
        about.findViewById(R.id.btn_home).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void songStartsPausesAndStartsAgain() {
        MainContentActivity home = settings();
        // Registers a 60000 ms duration for the song's resource URI, so the shadow player can
        // prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + home.getPackageName() + "/" + R.raw.putet_song),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Each player created is captured, so the test can check that taps reuse one player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TextView song = Host.withText(home, home.getString(R.string.btn_putet_song));

        song.performClick();
        assertTrue(players.get(0).isPlaying());
        song.performClick();
        assertFalse(players.get(0).isPlaying());
        song.performClick();
        assertTrue(players.get(0).isPlaying());
        // Exactly one player is made over three taps; the third tap resumes it rather than
        // creating another.
        assertEquals(1, players.size());
    }

    @Test
    public void logoutClearsTheUserAndOpensRegister() {
        MainContentActivity home = settings();
        Host.withText(home, home.getString(R.string.btn_logout)).performClick();
        // Logout removes every key in the "User" preferences.
        assertTrue(home.getSharedPreferences("User", 0).getAll().isEmpty());
        assertTrue(home.isFinishing());
        assertTrue(Host.follow(home, 10000) instanceof RegisterActivity);
    }
}
