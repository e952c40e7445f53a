/*
 * Checks that the how-to-use screen's pager has two pages, starts on the first, and shows one
 * drawable per page in order. The helper finds the page fragment whose "num" argument equals the
 * position and reads which resource its image was created from, so the test compares resource ids.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowToUseTest {

    /** The image resource of the pager's page at the position. */
    private static int image(HowToUseActivity activity, int position) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("num") == position) {
                ImageView img = page.getView().findViewById(R.id.imageView1);
                return shadowOf(img.getDrawable()).getCreatedFromResId();
            }
        }
        // Reached when no attached fragment has that position, for example when the page has not
        // been built yet.
        throw new AssertionError("no page " + position);
    }

    @Test
    public void showsFirstImageAndPagesToSecond() {
        HowToUseActivity activity = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.putet_how_1, image(activity, 0));
        pager.setCurrentItem(1, false);
        // Runs queued main-thread work so the page at position 1 is attached before
        // image(activity, 1) searches the fragments for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.putet_how_2, image(activity, 1));
    }
}
