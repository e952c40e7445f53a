/*
 * Exercises the comic reader. A downloaded comic is opened from the My Comic grid, and its ad and
 * pages are checked by the colour of their pixels. Two tests feed a page file through a named
 * pipe, which controls when decoding gets the bytes. page scrolls and runs the main looper until
 * the holder at a position shows a bitmap of the expected size. bitmap and assertPainted read that
 * bitmap, and unreadBadge finds the grid's unread marker. Native graphics mode gives decoded
 * bitmaps real pixels.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbebex.comic.app.adapter.BookReaderRecyclerViewAdapter;
import com.norbebex.comic.app.custom.view.ScalableImageView;
import com.norbebex.comic.app.database.controller.AdvertisementController;
import com.norbebex.comic.app.model.Advertisement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

    /** The page view at the position, once its image (w x h) is shown. */
    private static View page(RecyclerView pages, int position, int width, int height) {
        // A one-element array lets the lambda hand out the view it found, since a lambda cannot
        // assign to a local variable.
        View[] page = new View[1];
        Host.idleUntil(() -> {
            RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(position);
            // When the position has no holder yet, a scroll is requested and 20 ms of looper time
            // lets a frame lay it out. The holder is looked up again on the next poll.
            if (holder == null) {
                pages.scrollToPosition(position);
                // The next frame lays the list out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            page[0] = holder == null ? null : holder.itemView;
            // Both bitmap size and presence are awaited, because a reused holder can still show an
            // earlier bitmap before the new decode lands.
            return page[0] != null && bitmap(page[0]) != null && bitmap(page[0]).getWidth() == width && bitmap(page[0]).getHeight() == height;
        }, 10000);
        return page[0];
    }

    private static Bitmap bitmap(View page) {
        ImageView image = page.findViewById(R.id.book_img_item);
        // Any drawable that is not a bitmap, or no drawable at all, counts as nothing shown yet.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** The server paints each picture in a colour made from its seed. */
    private static void assertPainted(int seed, View page) {
        // Hue is the fractional part of seed × 0.618, scaled to 360; saturation is 0.45 and value
        // 0.95. For seed 50: 50 × 0.618 = 30.9, the fraction is 0.9, and the hue is 324°.
        int expected = Color.HSVToColor(new float[]{(seed * 0.618f) % 1 * 360, 0.45f, 0.95f});
        // One pixel at (4, 4) is sampled as the picture's colour.
        int shown = bitmap(page).getPixel(4, 4);
        // Shifts 0, 8 and 16 compare blue, green and red separately, each within 8 levels. Alpha
        // is not compared.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Math.abs((expected >> shift & 0xff) - (shown >> shift & 0xff)) <= 8);
        }
    }

    private static View unreadBadge(GridView grid) {
        // Only the first grid cell is scanned.
        for (ScalableImageView v : Host.views(grid.getChildAt(0), ScalableImageView.class)) {
            // The exact class match leaves out subclasses. The first untagged view that has a
            // drawable is taken as the badge.
            if (v.getClass() == ScalableImageView.class && v.getTag() == null && v.getDrawable() != null) {
                return v;
            }
        }
        throw new AssertionError("no badge");
    }

    @Test
    public void downloadedComicShowsAdThenPagesInOrderAndIsRead() {
        Host.signIn(RuntimeEnvironment.getApplication(), 10);
        Host.downloadInFeed(7);
        ActivityController<MainContentActivity> controller = Robolectric.buildActivity(MainContentActivity.class).setup();
        MainContentActivity home = controller.get();
        AdvertisementController ads = new AdvertisementController(home);
        // Waits until at least one advertisement is stored before opening the comic, so the reader
        // has an ad for its first slot.
        Host.idleUntil(() -> ads.select().size() > 0, 10000);
        MyComicTest.openMyComic(home);
        GridView grid = MyComicTest.openCategory(home, "comics");
        // Before the comic is opened, its unread badge is visible.
        assertEquals(View.VISIBLE, unreadBadge(grid).getVisibility());
        MyComicTest.tapItem(grid, 7);

        BookReaderActivity reader = (BookReaderActivity) Host.follow(home, 5000);
        assertEquals("Moon Girl Returns", ((TextView) reader.findViewById(R.id.toolbar).findViewById(R.id.txt_title)).getText().toString());
        RecyclerView pages = reader.findViewById(R.id.recycler_view);
        // The list holds three pages plus one ad slot.
        assertEquals(4, pages.getAdapter().getItemCount());
        String ad = ((Advertisement) ads.select().get(0)).getImage_url();
        // The ad's seed is the number in its image file name plus 3, the length of "ads". For
        // example, ".../2.png" gives seed 5. The ad is 240x320.
        assertPainted(Integer.parseInt(ad.replaceAll(".*/(\\d+)\\.png", "$1")) + "ads".length(), page(pages, 0, 240, 320));
        for (int p = 1; p <= 3; p++) {
            // Page p of comic 7 is seeded 7 × 7 + p, giving seeds 50, 51 and 52, each at 320x480.
            assertPainted(7 * 7 + p, page(pages, p, 320, 480));
        }

        // Pausing and resuming the home screen makes the grid refresh, after which the read
        // comic's badge turns invisible.
        controller.pause().resume();
        Host.idleUntil(() -> unreadBadge(grid).getVisibility() == View.INVISIBLE, 5000);
        controller.destroy();
    }

    /**
     * A holder that the list binds to the ad slot while its page is still read (the page file is
     * a pipe) keeps the ad when that page ends.
     */
    @Test
    public void holderRecycledWhileItsPageIsReadKeepsItsNewPosition() throws Exception {
        // A bare Activity serves as the context; no app screen is needed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File page = new File(activity.getCacheDir(), "1.png");
        // mkfifo makes the page a named pipe, so any reader of the file blocks until something
        // writes to it. An exit code of 0 confirms the pipe was made.
        assertEquals(0, new ProcessBuilder("mkfifo", page.getPath()).start().waitFor());
        // There is one page and an empty list. Position 1 is the page 1.png, and position 0 is the
        // ad slot.
        RecyclerView.Adapter adapter = new BookReaderRecyclerViewAdapter(activity, Arrays.asList(page), new ArrayList<>());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        // The threads alive now are remembered, so the decoding thread that the bind starts can be
        // told apart from them.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Binding position 1 starts reading the pipe, and that read blocks. Rebinding the same
        // holder to position 0 then puts the ad in it while the read is still pending.
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        ImageView image = holder.itemView.findViewById(R.id.book_img_item);
        Drawable ad = image.getDrawable();
        // Writing zero bytes opens and closes the pipe, which ends the blocked read with an empty
        // file. The earlier page load then finishes.
        Files.write(page.toPath(), new byte[0]);
        // Until the page's decoding thread has ended.
        Host.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t))
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains(BookReaderRecyclerViewAdapter.class.getName())), 5000);
        // After that earlier load has ended, the holder still shows the ad and the error text
        // stays hidden.
        assertEquals(View.VISIBLE, image.getVisibility());
        assertSame(ad, image.getDrawable());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.error_txt).getVisibility());
    }

    /**
     * Page 2 is cut short, and its file is a pipe that hands over its bytes only once the list,
     * on a 720x1280 screen, has laid out pages 2 and 3 and is at rest, as for a reader who pages on.
     */
    @Test
    @Config(qualifiers = "w720dp-h1280dp")
    public void damagedPageShowsPlaceholderAndErrorText() throws Exception {
        Host.signIn(RuntimeEnvironment.getApplication(), 10);
        Host.downloadInFeed(7);
        File damagedFile = new File(Host.folder("comics", 7), "2.png");
        // The first 100 bytes of the real page 2 are kept as a cut-short copy.
        byte[] cut = Arrays.copyOf(Files.readAllBytes(damagedFile.toPath()), 100);
        assertTrue(damagedFile.delete());
        // The page file is swapped for a pipe, so its decode blocks until the write below.
        assertEquals(0, new ProcessBuilder("mkfifo", damagedFile.getPath()).start().waitFor());
        // The intent is built by hand with the extras the reader uses, skipping the grid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReaderActivity.class).putExtra("item_id", 7)
                .putExtra("book_title", "Moon Girl Returns").putExtra("content_type", "comics").putExtra("total_pages", 3);
        BookReaderActivity reader = Robolectric.buildActivity(BookReaderActivity.class, intent).setup().get();
        RecyclerView pages = reader.findViewById(R.id.recycler_view);
        // Waiting for page 1 to show gets the start of the list laid out.
        page(pages, 1, 320, 480);
        pages.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Page 3 decodes normally, with seed 52.
        assertPainted(7 * 7 + 3, page(pages, 3, 320, 480));
        // Runs the looper in 20 ms steps until no layout is pending, so the list is at rest before
        // the pipe gives up its bytes.
        Host.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return !reader.getWindow().getDecorView().isLayoutRequested();
        }, 5000);
        // Writing the cut bytes unblocks page 2's read. Decoding only 100 bytes of the image
        // fails.
        Files.write(damagedFile.toPath(), cut);
        // The placeholder decoded from resources gives page() the expected size and gives sameAs
        // the expected pixels.
        Bitmap placeholder = BitmapFactory.decodeResource(reader.getResources(), R.drawable.placeholder_cover_noimage);
        View damaged = page(pages, 2, placeholder.getWidth(), placeholder.getHeight());
        assertTrue(bitmap(damaged).sameAs(placeholder));
        assertEquals(View.GONE, damaged.findViewById(R.id.progress_bar).getVisibility());
        TextView error = damaged.findViewById(R.id.error_txt);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(reader.getString(R.string.page_error), error.getText().toString());
    }
}
