/*
 * Robolectric tests of BrowseActivity. Each test opens the activity with a content_type extra and
 * compares the grids of its tab pages with what Host.get returns for the matching query. Tabs 0, 1
 * and 2 are matched against the newest, popular and oldest orders. Each loaded tab is expected in
 * its item cache table and flagged in the "SelectCategory" preferences by an order letter plus the
 * content type. The helpers wait by idling through Host.idleUntil, because the lists fill from
 * network callbacks. One test cuts the connection to check the cached fallback and its toast, and
 * the last saves rows straight into two caches.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.norbebex.comic.app.database.controller.ArtistController;
import com.norbebex.comic.app.database.controller.CategoryController;
import com.norbebex.comic.app.database.controller.CharacterController;
import com.norbebex.comic.app.database.controller.NewestItemController;
import com.norbebex.comic.app.database.controller.OldestItemController;
import com.norbebex.comic.app.database.controller.PopularItemController;
import com.norbebex.comic.app.database.util.DatabaseManager;
import com.norbebex.comic.app.model.Artist;
import com.norbebex.comic.app.model.Category;
import com.norbebex.comic.app.model.Character;
import com.norbebex.comic.app.model.Item;
import com.norbebex.comic.app.util.PutetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Calls Host.server before building the activity, then setup drives it from create to visible
     * so that its pages begin loading.
     */
    static ActivityController<BrowseActivity> open(String type) {
        Host.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseActivity.class).putExtra("content_type", type);
        return Robolectric.buildActivity(BrowseActivity.class, intent).setup();
    }

    /** The grid of the tab's page. */
    static GridView grid(BrowseActivity browse, int tab) {
        // Pages are matched by mNum, the tab index each page was made for. The cast expects every
        // fragment in the manager to be an ArrayFragment.
        for (Fragment page : browse.getSupportFragmentManager().getFragments())
            if (((BrowseActivity.ArrayFragment) page).mNum == tab)
                return page.getView().findViewById(R.id.lst_article);
        // Reached when no page has been created for that tab.
        throw new AssertionError("no page " + tab);
    }

    static List<Integer> ids(GridView grid) {
        List<Integer> ids = new ArrayList<>();
        // Reads the adapter and not the visible children, so items scrolled out of view are
        // counted too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            ids.add(((Item) grid.getAdapter().getItem(i)).getId());
        return ids;
    }

    /** The ids in the server's answer to the query. */
    static List<Integer> server(String path) {
        List<Integer> ids = new ArrayList<>();
        // Expects the answer to be a JSON array of objects, each with an integer id.
        for (JsonElement e : Host.get(path).getAsJsonArray())
            ids.add(e.getAsJsonObject().get("id").getAsInt());
        return ids;
    }

    static List<Integer> comics(String order) {
        // per_page=100 asks for all comics in one answer, so sublists of it give the expected
        // pages.
        return server("/items?content_type=comics&per_page=100&order_mode=" + order);
    }

    /** Waits until the tab's grid lists the ids, then checks it. */
    static void shows(BrowseActivity browse, int tab, List<Integer> expected) {
        // idleUntil is expected to throw AssertionError once 10000 ms pass. The catch turns that
        // into an equality failure that prints both lists.
        try {
            Host.idleUntil(() -> ids(grid(browse, tab)).equals(expected), 10000);
        } catch (AssertionError timedOut) {
            assertEquals(expected, ids(grid(browse, tab)));
        }
    }

    /**
     * Checks that each cached row is stored under the expected order mode, then sorts the ids so
     * the result does not depend on the order rows are read back.
     */
    static List<Integer> cached(List<Object> rows, String orderMode) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : rows) {
            assertEquals(orderMode, ((Item) row).getOrder_mode());
            ids.add(((Item) row).getId());
        }
        ids.sort(null);
        return ids;
    }

    /**
     * Copies first so the caller's list is left unchanged, since sorting a subList would reorder
     * the server answer behind it.
     */
    static List<Integer> sorted(List<Integer> ids) {
        List<Integer> copy = new ArrayList<>(ids);
        copy.sort(null);
        return copy;
    }

    static String header(BrowseActivity browse) {
        // Reads the title TextView inside the toolbar as plain text.
        return ((TextView) browse.findViewById(R.id.toolbar).findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void newestListsTwelveAPageAndScrollingNearTheEndAppendsUntilAShortPage() {
        BrowseActivity browse = open("comics").get();
        List<Integer> newest = comics("newest");
        // The first page is the first 12 newest ids.
        shows(browse, 0, newest.subList(0, 12));
        // Selecting position 11, the last item of the first page, counts as near the end and loads
        // the next page.
        grid(browse, 0).setSelection(11);
        // The grid then holds the whole newest list, page 1 followed by page 2.
        shows(browse, 0, newest);
        // 16 comics: page 2 was short, so reaching the end again asks nothing more.
        grid(browse, 0).setSelection(15);
        // Idles for a fixed half second so that any further request has time to change the grid
        // before the check.
        long until = System.currentTimeMillis() + 500;
        Host.idleUntil(() -> System.currentTimeMillis() > until, 2000);
        assertEquals(newest, ids(grid(browse, 0)));
        // Ncomics is N for newest plus the content type.
        assertTrue(browse.getSharedPreferences("SelectCategory", 0).getBoolean("Ncomics", false));
        // The cache is compared sorted, because only the ids and their order_mode are checked.
        assertEquals(sorted(newest), cached(new NewestItemController(browse).selectWithContentType("comics"), "newest"));

        assertEquals("\u1000\u102c\u1010\u103c\u1014\u1039\u1038", header(browse));
        // Comics show the artist and character filter and hide the category one.
        assertEquals(View.VISIBLE, browse.findViewById(R.id.ly_artist_character).getVisibility());
        assertEquals(View.GONE, browse.findViewById(R.id.ly_categories).getVisibility());

        // /filters is stored for the filter screen.
        List<Integer> artists = new ArrayList<>(), characters = new ArrayList<>(), categories = new ArrayList<>();
        // assertEquals compares lists in order, so each controller's select order must match the
        // order in /filters.
        for (Object o : new ArtistController(browse).select())
            artists.add(((Artist) o).getId());
        for (Object o : new CharacterController(browse).select())
            characters.add(((Character) o).getId());
        for (Object o : new CategoryController(browse).selectWithContentType("comics"))
            categories.add(((Category) o).getId());
        JsonElement filters = Host.get("/filters?content_type=comics");
        assertEquals(filterIds(filters, "artists"), artists);
        assertEquals(filterIds(filters, "characters"), characters);
        assertEquals(filterIds(filters, "categories"), categories);
    }

    /**
     * Expects filters to be an object with id-bearing arrays under artists, characters and
     * categories.
     */
    static List<Integer> filterIds(JsonElement filters, String kind) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : filters.getAsJsonObject().getAsJsonArray(kind))
            ids.add(e.getAsJsonObject().get("id").getAsInt());
        return ids;
    }

    /** A tap on the right third of the tab titles turns to the next tab. */
    static void nextTab(BrowseActivity browse) {
        View indicator = browse.findViewById(R.id.indicator);
        long now = SystemClock.uptimeMillis();
        // Sends only an ACTION_UP, 5 px in from the right edge and 5 px down.
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, indicator.getWidth() - 5, 5, 0));
        // Idles the main looper so the page change and its loading begin before the helper
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void popularAndOldestTabsListInTheirOrdersAndEachTabIsCached() {
        BrowseActivity browse = open("comics").get();
        // Waits for tab 0 before moving to the next tab.
        shows(browse, 0, comics("newest").subList(0, 12));
        nextTab(browse);
        List<Integer> popular = comics("popular").subList(0, 12);
        shows(browse, 1, popular);
        // The page made beside it loads the shown tab too; let it end before the next tab.
        Host.idleUntil(() -> grid(browse, 2).getAdapter().getCount() == 12, 10000);
        nextTab(browse);
        List<Integer> oldest = comics("oldest").subList(0, 12);
        shows(browse, 2, oldest);

        SharedPreferences flags = browse.getSharedPreferences("SelectCategory", 0);
        // P and O follow the same letter-plus-type pattern as Ncomics.
        assertTrue(flags.getBoolean("Pcomics", false) && flags.getBoolean("Ocomics", false));
        assertEquals(sorted(popular), cached(new PopularItemController(browse).selectWithContentType("comics"), "popular"));
        assertEquals(sorted(oldest), cached(new OldestItemController(browse).selectWithContentType("comics"), "oldest"));
    }

    @Test
    public void offlineShowsTheCachedItemsWithTheConnectionToast() {
        // This first run fills the newest cache that the offline run reads.
        ActivityController<BrowseActivity> online = open("comics");
        List<Integer> newest = comics("newest").subList(0, 12);
        shows(online.get(), 0, newest);
        // Destroyed before the network is cut, so the second activity starts fresh.
        online.pause().stop().destroy();

        Context app = RuntimeEnvironment.getApplication();
        // Makes the shadow connectivity manager report the mobile network as disconnected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        BrowseActivity offline = open("comics").get();
        // While offline, the grid fills from the cache once the main looper has idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Both sides are sorted, so only the set of ids is compared.
        assertEquals(sorted(newest), sorted(ids(grid(offline, 0))));
        // This is the custom toast from showCustomAlert, so its text is read from customToastText.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.customToastText);
        assertEquals(PutetApplication.getInstance().myanmarFontDetect(R.string.alert_internet_connection_required), toast.getText().toString());
    }

    @Test
    public void jokesWithStoriesAndAudiosBrowseWithTheCategoryButton() {
        // Each pair holds a content_type extra, which can join two types with a comma, and the
        // header expected for it.
        String[][] types = {
                {"jokes,stories", "\u101f\u102c\u101e/\u1015\u1036\u102f\u103b\u1015\u1004\u1039"},
                {"audios", "\u1021\u101e\u1036\u1016\u102d\u102f\u1004\u1039"}};
        for (String[] type : types) {
            ActivityController<BrowseActivity> controller = open(type[0]);
            BrowseActivity browse = controller.get();
            // Queried without per_page, and the first tab must match this answer in full.
            shows(browse, 0, server("/items?order_mode=newest&content_type=" + type[0]));
            assertEquals(type[1], header(browse));
            // These types hide the artist and character filter and show the category button.
            assertEquals(View.GONE, browse.findViewById(R.id.ly_artist_character).getVisibility());
            assertEquals(View.VISIBLE, browse.findViewById(R.id.ly_categories).getVisibility());
            // Each activity is torn down before the next type opens.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void anItemCachedAgainUnderAnotherTypeReplacesItsRow() {
        Context app = RuntimeEnvironment.getApplication();
        // The same check runs on the popular cache and then on the oldest cache.
        for (DatabaseManager cache : new DatabaseManager[]{new PopularItemController(app), new OldestItemController(app)}) {
            for (String type : new String[]{"comics", "stories"}) {
                Item item = new Item();
                // The same id, 900, is saved first as comics and then as stories.
                item.setId(900);
                item.setTitle(type);
                item.setContent_type(type);
                cache.save(new ArrayList<Object>(List.of(item)));
            }
            List<Object> rows = cache.select("900");
            // Only one row may remain for id 900, and it must hold the later save.
            assertEquals(1, rows.size());
            assertEquals("stories", ((Item) rows.get(0)).getTitle());
        }
    }
}
