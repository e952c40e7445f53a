/*
 * One Robolectric test of the Feed screen. It fetches the feed from the server with the signed-in
 * user's id and token and uses that as the expected list. It checks the grid's first cell field by
 * field and the row cached in tbl_item_newest of the putet_db database. It also checks that a
 * pull-down reload keeps the same count, that an offline refresh empties the grid, and that back
 * starts the home screen.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.costum.android.widget.PullToRefreshView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norbebex.comic.app.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void feedListsCachesAndReloadsTheServersItems() {
        JsonObject user = Host.signIn(RuntimeEnvironment.getApplication(), 37);
        // The server's feed for this user, fetched directly, is the list the grid must match in
        // size and content.
        JsonArray served = Host.get("/items/get_feed?user_id=" + user.get("id").getAsInt()
                + "&authentication_token=" + user.get("authentication_token").getAsString()).getAsJsonArray();
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        assertEquals("37", ((TextView) feed.findViewById(R.id.toolbar).findViewById(R.id.txt_diamond_amt)).getText().toString());

        GridView grid = feed.findViewById(R.id.lst_article);
        // The adapter is set only once the feed has loaded, so its presence marks the end of the
        // first load.
        Host.idleUntil(() -> grid.getAdapter() != null, 10000);
        ListAdapter first = grid.getAdapter();
        assertEquals(served.size(), first.getCount());
        JsonObject top = served.get(0).getAsJsonObject();
        // Passing no recycled view makes the adapter build a fresh cell for position 0.
        View cell = first.getView(0, null, grid);
        assertEquals(top.get("title").getAsString(), text(cell, R.id.txt_title));
        // The date is compared with Item's own display form, so the test does not fix a date
        // format.
        assertEquals(((Item) first.getItem(0)).getDisplayDate(), text(cell, R.id.txt_date));
        assertEquals(top.get("zip_size_human").getAsString(), text(cell, R.id.txt_file_size));
        // Pages are shown as the count plus " pages"; for example, 3 shows as "3 pages".
        assertEquals(top.get("total_pages").getAsInt() + " pages", text(cell, R.id.txt_pages));
        assertEquals(top.get("diamonds").getAsString(), text(cell, R.id.txt_diamond_amount));

        // The app's database is opened read only to confirm the first item was cached under its
        // id.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(feed.getDatabasePath("putet_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT title FROM tbl_item_newest WHERE id = ?", new String[]{top.get("id").getAsString()})) {
            assertTrue(c.moveToFirst());
            assertEquals(top.get("title").getAsString(), c.getString(0));
        }
        db.close();

        // A pull down past the top of the grid reloads the whole feed once, not appended.
        PullToRefreshView pull = feed.findViewById(R.id.main_pull_refresh_view);
        // All four events share one down time at x 50. The y values 10, 200, 400 and 600 drag
        // downward past the top of the grid.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        // Three seconds of looper time lets the refresh's delayed steps run.
        shadowOf(feed.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A new adapter object marks the reload. An equal count shows the items replaced the old
        // ones; appending would have doubled the count.
        Host.idleUntil(() -> grid.getAdapter() != first, 10000);
        assertEquals(served.size(), grid.getAdapter().getCount());

        // Offline, a refresh empties the grid too, so a tap finds no item that the list lost.
        shadowOf((ConnectivityManager) feed.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // The refresh is called directly instead of through a drag.
        feed.onHeaderRefresh(pull);
        shadowOf(feed.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, grid.getCount());

        // Back from the Feed starts MainContentActivity, checked as the next started activity.
        feed.onBackPressed();
        assertEquals(MainContentActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }
}
