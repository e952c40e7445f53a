/*
 * Tests of the free-diamond button, which shows an ad and has the server credit diamonds. The
 * JsonObject that Host.signIn returns is the server's own user entry, so diamonds() reads the
 * server's live count. Each test checks that count against the amount shown and, on home, against
 * prefs. One test taps the home screen's button, twice in a row the second time. The other reaches
 * the button through the not-enough-diamonds dialog that a Feed download opens for a user with 2
 * diamonds.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The stand-in's rewarded video earns 2 diamonds on the server, its interstitial 1. */
@RunWith(RobolectricTestRunner.class)
public class DiamondTest {

    /**
     * The user object is the server's own entry, so this is the current server-side count.
     */
    private static int diamonds(JsonObject user) {
        return user.get("total_diamonds").getAsInt();
    }

    @Test
    public void homeDiamondShowsAnAdAndCreditsTheUser() {
        JsonObject user = Host.signIn(RuntimeEnvironment.getApplication(), 5);
        MainContentActivity home = Robolectric.buildActivity(MainContentActivity.class).setup().get();
        TextView shown = home.findViewById(R.id.txt_diamond_amt);
        // The refresh from the server has landed (it stores the points).
        Host.idleUntil(() -> home.getSharedPreferences("User", 0).contains("points"), 10000);
        assertEquals("5", shown.getText().toString());

        home.findViewById(R.id.img_freeDiamond).performClick();
        // 5 + 2 from the rewarded video gives 7, shown and then matched on the server and in
        // prefs.
        Host.idleUntil(() -> shown.getText().toString().equals("7"), 10000);
        assertEquals(7, diamonds(user));
        assertEquals(7, home.getSharedPreferences("User", 0).getInt("total_diamonds", 0));

        // A second tap before the next video has loaded shows the interstitial; its close credits.
        home.findViewById(R.id.img_freeDiamond).performClick();
        // Going from 7 to 10 takes 3, which with the values above is one more rewarded video (2)
        // plus the interstitial (1).
        home.findViewById(R.id.img_freeDiamond).performClick();
        Host.idleUntil(() -> diamonds(user) == 10, 10000);
    }

    @Test
    public void notEnoughDialogsFreeDiamondShowsAnAdAndCreditsTheUser() {
        JsonObject user = Host.signIn(RuntimeEnvironment.getApplication(), 2);
        // With storage already granted, the download tap skips the permission screen and goes
        // straight to the diamond check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class).setup();
        FeedActivity feed = controller.get();
        // Item 7 costs 3 diamonds and the user has 2, so the tap opens the not-enough dialog
        // instead of downloading.
        Host.cell(feed, 7).findViewById(R.id.btn_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.img_freeDiamond).performClick();
        // Tapping the free diamond closes the dialog first.
        assertFalse(dialog.isShowing());
        TextView shown = feed.findViewById(R.id.toolbar).findViewById(R.id.txt_diamond_amt);
        // 2 + 2 from the rewarded video gives 4, shown in the Feed toolbar.
        Host.idleUntil(() -> shown.getText().toString().equals("4"), 10000);
        assertEquals(4, diamonds(user));
        controller.destroy();
    }
}
