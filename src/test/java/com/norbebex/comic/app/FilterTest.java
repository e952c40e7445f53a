/*
 * Tests of the filter screen that Browse opens. pick opens Browse for a type, checks its first
 * page and waits for the stored filter data. It then opens the filter screen with the given button
 * and compares its rows with the server's /filters entries. Finally it picks the first entry,
 * returns to Browse and checks that only that entry's items are listed and that the button shows
 * the entry's name. The second test saves two categories itself and checks that the rows follow
 * their numeric position.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norbebex.comic.app.database.controller.CategoryController;
import com.norbebex.comic.app.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Opens Browse for the type, picks the first stored entry of the kind on the filter screen and
     * checks that Browse then lists only the server's items of that entry.
     */
    private void pick(String type, int button, String param, String field, String nameKey) {
        ActivityController<BrowseActivity> controller = BrowseTest.open(type);
        BrowseActivity browse = controller.get();
        List<Integer> all = BrowseTest.server("/items?order_mode=newest&content_type=" + type);
        // The first page shows the first 12 ids of the server's newest list, or all of them if
        // there are fewer.
        BrowseTest.shows(browse, 0, all.subList(0, Math.min(12, all.size())));
        // The filter screen lists stored entries, so the wait for CategoryController data must
        // come before opening it.
        Host.idleUntil(() -> new CategoryController(browse).hasData(), 10000);

        browse.findViewById(button).performClick();
        // Browse is paused and stopped as when the filter screen covers it, then restarted and
        // resumed after the pick.
        controller.pause().stop();
        FilterActivity filter = (FilterActivity) Host.follow(browse, 5000);
        ListView list = filter.findViewById(R.id.lst_filter);
        ListAdapter adapter = list.getAdapter();
        JsonArray stored = Host.get("/filters?content_type=" + type).getAsJsonObject().getAsJsonArray(field);
        List<String> rows = new ArrayList<>(), expected = new ArrayList<>();
        // Row 0 is a fixed label ahead of the server entries. The entries follow with their spaces
        // removed, so the expected list is built the same way.
        expected.add("\u1021\u102c\u1038\u101c\u1036\u102f\u1038");
        for (int i = 0; i < stored.size(); i++)
            expected.add(stored.get(i).getAsJsonObject().get("name").getAsString().replace(" ", ""));
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.txt_title)).getText().toString());
        assertEquals(expected, rows);

        JsonObject entry = stored.get(0).getAsJsonObject();
        // Position 1 is the first server entry, because position 0 holds the fixed label.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        assertTrue(filter.isFinishing());
        controller.restart().resume();
        List<Integer> matching = BrowseTest.server("/items?order_mode=newest&content_type=" + type + "&" + param + "=" + entry.get("id"));
        // Requiring a non-empty list smaller than the full one ensures the check below fails if no
        // filtering happened.
        assertTrue(!matching.isEmpty() && matching.size() < all.size());
        BrowseTest.shows(browse, 0, matching);
        // nameKey selects the field that labels the button: mm_name for artists and characters,
        // name for categories.
        assertEquals(entry.get(nameKey).getAsString(), ((Button) browse.findViewById(button)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aPickedArtistCharacterOrCategoryNarrowsBrowseToItsItems() {
        pick("comics", R.id.btn_artist, "artist_id", "artists", "mm_name");
        pick("comics", R.id.btn_character, "character_id", "characters", "mm_name");
        pick("stories", R.id.btn_categories, "category_id", "categories", "name");
    }

    @Test
    public void categoriesAreListedByTheirNumericPosition() {
        List<Object> saved = new ArrayList<>();
        // The categories are saved as 10 then 2. Numeric order puts p2 first, while text order
        // would put "p10" before "p2".
        for (int position : new int[]{10, 2}) {
            Category category = new Category();
            category.setId(position);
            category.setName("p" + position);
            category.setPosition(position);
            category.setContent_type("comics");
            saved.add(category);
        }
        new CategoryController(RuntimeEnvironment.getApplication()).save(saved);
        // FilterActivity is built without Browse, so Browse's static ContentType is set here
        // before the screen starts.
        BrowseActivity.ContentType = "comics";
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FilterActivity.class).putExtra("filter", "Category")).setup().get();
        ListView list = filter.findViewById(R.id.lst_filter);
        List<String> rows = new ArrayList<>();
        // Counting starts at 1 to skip the fixed label row.
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_title)).getText().toString());
        assertEquals(Arrays.asList("p2", "p10"), rows);
    }
}
