/*
 * Robolectric tests of the home screen for a signed-in user. They check that the server refresh
 * updates the shown name and diamonds and fills tbl_advertisement. They check that each category
 * button starts Browse with its content type and audio flag, and that tab switching and back work.
 * They also check that the Error and ErrorLog extras open settings with a dialog. home() builds
 * and resumes a new activity each time, and settle() advances the main looper past the page
 * slide-outs before visibility is checked.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norbebex.comic.app.custom.view.ScalableButtonView;
import com.norbebex.comic.app.custom.view.ScalableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static MainContentActivity home() {
        return Robolectric.buildActivity(MainContentActivity.class).setup().get();
    }

    /** Lets the 500 ms slide-outs of the pages finish. */
    private static void settle() {
        // 600 ms covers the 500 ms slide-out with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void homeShowsTheRefreshedUserAndStoresTheAdvertisements() {
        JsonObject user = Host.signIn(RuntimeEnvironment.getApplication(), 37);
        // The server record changes after sign-in while prefs keep the old values, so showing 42
        // proves the refresh reached the server.
        user.addProperty("name", "Ko Refreshed");
        user.addProperty("total_diamonds", 42);
        MainContentActivity home = home();
        TextView diamonds = home.findViewById(R.id.txt_diamond_amt);
        Host.idleUntil(() -> diamonds.getText().toString().equals("42"), 10000);
        assertTrue(Host.withText(home, "Ko Refreshed").isShown());
        // The refresh also writes the new diamonds into prefs "User".
        assertEquals(42, home.getSharedPreferences("User", 0).getInt("total_diamonds", 0));

        Set<String> served = new HashSet<>();
        // The server's ads are compared with the stored rows as sets, so their order does not
        // matter.
        for (JsonElement ad : Host.get("/advertisements?order_mode=rd").getAsJsonArray()) {
            served.add(ad.getAsJsonObject().get("name").getAsString());
        }
        Set<String> stored = new HashSet<>();
        // The database is polled on each looper pass. stored is cleared each time, and a query
        // that fails before the table exists counts as no rows.
        Host.idleUntil(() -> {
            stored.clear();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(home.getDatabasePath("putet_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor c = db.rawQuery("SELECT name FROM tbl_advertisement", null)) {
                while (c.moveToNext()) {
                    stored.add(c.getString(0));
                }
            } catch (RuntimeException noTableYet) {
            }
            db.close();
            // The wait ends when the counts match; the set comparison after it checks the names.
            return stored.size() == served.size();
        }, 10000);
        assertEquals(served, stored);
    }

    @Test
    public void eachCategoryButtonOpensBrowseWithItsContentType() {
        Host.signIn(RuntimeEnvironment.getApplication(), 5);
        MainContentActivity home = home();
        Map<String, Boolean> opened = new HashMap<>();
        for (ScalableButtonView button : Host.views(home.getWindow().getDecorView(), ScalableButtonView.class)) {
            // The ScalableButtonViews with no text are taken as the category buttons; each must
            // start BrowseActivity.
            if (button.getText().length() == 0) {
                button.performClick();
                Intent next = shadowOf(home).getNextStartedActivity();
                assertEquals(BrowseActivity.class.getName(), next.getComponent().getClassName());
                // Each click records its content type and the "is_audio" extra, which defaults to
                // false.
                opened.put(next.getStringExtra("content_type"), next.getBooleanExtra("is_audio", false));
            }
        }
        Map<String, Boolean> expected = new HashMap<>();
        // "jokes,stories" is one content type string. Only audios opens with is_audio true.
        for (String type : new String[]{"comics", "jokes,stories", "buddhawin", "cartoon_baydin", "graphic_novel", "articles"}) {
            expected.put(type, false);
        }
        expected.put("audios", true);
        assertEquals(expected, opened);
    }

    @Test
    public void tabsSwitchPagesAndBackReturnsHomeFirst() {
        Host.signIn(RuntimeEnvironment.getApplication(), 5);
        MainContentActivity home = home();
        // The signed-in name marks the home page, the profile button's text the settings page and
        // the first ScalableListView the My Comic page.
        View name = Host.withText(home, home.getSharedPreferences("User", 0).getString("name", null));
        View settings = Host.withText(home, home.getString(R.string.btn_profile));
        View myComic = Host.views(home.getWindow().getDecorView(), ScalableListView.class).get(0);
        assertTrue(name.isShown());
        assertFalse(settings.isShown() || myComic.isShown());

        // The tab buttons carry the ids 1 My Comic, 2 categories, 4 settings.
        home.findViewById(4).performClick();
        settle();
        assertTrue(settings.isShown());
        assertFalse(name.isShown());
        home.findViewById(1).performClick();
        settle();
        assertTrue(myComic.isShown());
        assertFalse(settings.isShown() || name.isShown());
        home.findViewById(2).performClick();
        settle();
        assertTrue(name.isShown());
        assertFalse(myComic.isShown());

        // From settings and from My Comic, back returns to the home page without finishing the
        // activity.
        for (int tab : new int[]{4, 1}) {
            home.findViewById(tab).performClick();
            settle();
            home.onBackPressed();
            settle();
            assertTrue(name.isShown());
            assertFalse(settings.isShown() || myComic.isShown() || home.isFinishing());
        }
        // Back on the home page itself finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void startsWithoutExtrasAndOpensSettingsWithAPassedError() {
        Host.signIn(RuntimeEnvironment.getApplication(), 5);
        MainContentActivity home = home();
        // A plain start carries no extras and opens no dialog.
        assertTrue(home.getIntent().getExtras() == null && !home.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        Intent failed = new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class)
                .putExtra("Error", true).putExtra("ErrorLog", "Payment failed");
        MainContentActivity shown = Robolectric.buildActivity(MainContentActivity.class, failed).setup().get();
        // With the Error extras, the settings page (shown by its logout button) is open and the
        // dialog shows the ErrorLog text.
        assertTrue(Host.withText(shown, shown.getString(R.string.btn_logout)).isShown());
        assertEquals("Payment failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_message)).getText().toString());
    }
}
