/*
 * Drives the My Comic tab of the home screen: listing downloads by category, opening items into
 * the reader or the detail screen, deleting in edit mode, and pausing, resuming and removing
 * downloads in progress. The static helpers find views by walking the window's view tree and tap
 * them. They then advance the main looper one second so the screen's slides finish before the next
 * lookup. Rows are written straight into the download store to act as earlier runs. Two blocking
 * jobs can fill the job manager's threads so that a queued download is held back while the test
 * taps pause.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.norbebex.comic.app.adapter.DownloadedCategoryListViewAdapter;
import com.norbebex.comic.app.custom.view.ScalableImageView;
import com.norbebex.comic.app.database.controller.DownloadController;
import com.norbebex.comic.app.model.Download;
import com.norbebex.comic.app.util.PutetApplication;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import comicserver.ComicServer;

@RunWith(RobolectricTestRunner.class)
public class MyComicTest {

    /**
     * The application's download store; the tests write and check its rows directly.
     */
    private static DownloadController rows() {
        return PutetApplication.getInstance().downloadManager();
    }

    /** Opens the My Comic tab (the button with id 1). */
    static void openMyComic(Activity home) {
        home.findViewById(1).performClick();
        settle();
    }

    /** Lets the screen's half-second slides end. */
    static void settle() {
        // One second of looper time covers the half-second slides with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The content types of the category cells, in order, fillers left out. */
    private static List<String> categories(Activity home) {
        List<String> names = new ArrayList<>();
        DownloadedCategoryListViewAdapter adapter = categoryAdapter(home);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A null name marks a filler cell, which is left out so the returned indexes count
            // only real categories.
            if (adapter.getItem(i).getName() != null) {
                names.add(adapter.getItem(i).getName());
            }
        }
        return names;
    }

    private static DownloadedCategoryListViewAdapter categoryAdapter(Activity home) {
        for (ListView list : Host.views(home.getWindow().getDecorView(), ListView.class)) {
            // The category list is recognised by its HeaderViewListAdapter wrapper, which a
            // ListView uses once header or footer views are added; the first such list found is
            // taken.
            if (list.getAdapter() instanceof HeaderViewListAdapter) {
                return (DownloadedCategoryListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            }
        }
        throw new AssertionError("no category list");
    }

    /** Taps the category cell of the content type, then returns the item grid. */
    static GridView openCategory(Activity home, String contentType) {
        ListView list = null;
        // Unlike categoryAdapter, this loop keeps the last matching list rather than the first.
        for (ListView l : Host.views(home.getWindow().getDecorView(), ListView.class)) {
            if (l.getAdapter() instanceof HeaderViewListAdapter) {
                list = l;
            }
        }
        int i = categories(home).indexOf(contentType);
        // Each list row holds two category cells, so cell i is in row i / 2 at column i % 2.
        // Headers are added and the first visible position is subtracted because getChildAt counts
        // only attached child views. For example, with one header, "articles" at index 1 and the
        // list at the top, the row is child 1 + 0 - 0 = 1 and the cell is its child 1.
        ViewGroup row = (ViewGroup) list.getChildAt(list.getHeaderViewsCount() + i / 2 - list.getFirstVisiblePosition());
        row.getChildAt(i % 2).performClick();
        settle();
        // The first GridView in the tree is taken as the opened category's item grid.
        return Host.views(home.getWindow().getDecorView(), GridView.class).get(0);
    }

    /** Taps the cell of the downloaded item in the item grid. */
    static void tapItem(GridView grid, int itemID) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((Download) grid.getItemAtPosition(i)).getItemID() == itemID) {
                // performItemClick needs the on-screen child, found by subtracting the first
                // visible position; the position is also passed as the row id.
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        throw new AssertionError("item " + itemID + " not shown");
    }

    /** The delete button on the item's cell in edit mode, once the grid shows it. */
    private static View deleteButton(GridView grid, int itemID) {
        // One-element array so the lambda can hand the found view back out.
        View[] delete = new View[1];
        Host.idleUntil(() -> {
            for (ScalableImageView v : Host.views(grid, ScalableImageView.class)) {
                // Delete buttons carry the item ID as a string tag and count only once edit mode
                // has made them visible; the last visible match is kept.
                if (String.valueOf(itemID).equals(v.getTag()) && v.getVisibility() == View.VISIBLE) {
                    delete[0] = v;
                }
            }
            return delete[0] != null;
        }, 5000);
        return delete[0];
    }

    @Test
    public void myComicListsCategoriesOpensItemsAndDeletesInEditMode() {
        Host.signIn(RuntimeEnvironment.getApplication(), 10);
        Host.downloadInFeed(7, 26);
        Download read = new Download();
        read.setItemID(25);
        read.setContentType("articles");
        read.setItemTitle("Drinking Enough Water");
        // Status 2 is the finished state that the download test below waits for; the unfinished
        // helper uses 1.
        read.setStatus(2);
        rows().save(read);
        ActivityController<MainContentActivity> controller = Robolectric.buildActivity(MainContentActivity.class).setup();
        MainContentActivity home = controller.get();
        openMyComic(home);
        // The directly saved article 25 is grouped with the downloaded article 26, giving exactly
        // these two categories in this order.
        assertEquals(Arrays.asList("comics", "articles"), categories(home));

        GridView grid = openCategory(home, "comics");
        tapItem(grid, 7);
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(BookReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(7, reader.getIntExtra("item_id", 0));
        // A comic opens the reader with its page count, here 3, while the article below opens the
        // detail screen instead.
        assertEquals(3, reader.getIntExtra("total_pages", 0));

        ViewGroup items = (ViewGroup) grid.getParent();
        for (int i = 0; i < items.getChildCount(); i++) {
            // The back button of the item grid.
            if (items.getChildAt(i) instanceof ScalableImageView) {
                items.getChildAt(i).performClick();
            }
        }
        // Lets the slide back to the category list finish before the articles cell is tapped.
        settle();
        GridView articles = openCategory(home, "articles");
        tapItem(articles, 26);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(26, detail.getIntExtra("item_id", 0));

        Host.withText(home, home.getString(R.string.edit_my_commics_button_title)).performClick();
        // An item whose row is already gone from the store still leaves the grid.
        rows().delete("25");
        deleteButton(articles, 25).performClick();
        // btn_ok confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The grid has 5 cells once the cell of item 25 is gone.
        assertEquals(5, articles.getCount());
        View delete = deleteButton(articles, 26);
        delete.performClick();
        // btn_exit cancels, so the row for 26 must still be stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(rows().isDownloaded("26"));
        // Tapping the same button again checks that a cancelled dialog does not stop a second
        // attempt.
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        // Confirming closes the dialog, deletes the row and the article's folder, and leaves the
        // comic's folder of the other category in place.
        assertFalse(confirm.isShowing());
        assertFalse(rows().isDownloaded("26"));
        assertFalse(Host.folder("articles", 26).exists());
        assertTrue(Host.folder("comics", 7).exists());
        controller.destroy();
    }

    /** A row of tbl_download as a download left unfinished by an earlier run. */
    private static void unfinished(int itemID, String title, int pause) {
        Download download = new Download();
        download.setItemID(itemID);
        download.setContentType("comics");
        download.setOrderMode("newest");
        download.setItemTitle(title);
        download.setStatus(1);
        download.setPause(pause);
        rows().save(download);
    }

    /** Takes both job threads until the returned latch is released, so new jobs wait. */
    private static CountDownLatch occupyJobThreads() throws InterruptedException {
        // started reaches zero only when both jobs are inside onRun, so the method returns with
        // both threads held until release is counted down.
        CountDownLatch started = new CountDownLatch(2);
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) {
            PutetApplication.getInstance().getJobManager().addJob(new Job(new Params(1)) {
                public void onAdded() {
                }

                public void onRun() throws Throwable {
                    started.countDown();
                    release.await();
                }

                protected void onCancel() {
                }
            });
        }
        // Blocks the test thread until both jobs run; with fewer than two job threads this wait
        // would never end.
        started.await();
        return release;
    }

    @Test
    public void pauseOfADownloadRequeuedOnStartWhileWaitingIsKept() throws Exception {
        Host.signIn(RuntimeEnvironment.getApplication(), 0);
        // DownloadingList is static application state, so it is cleared to keep entries from other
        // tests out.
        PutetApplication.DownloadingList.clear();
        unfinished(8, "The Lost Kite", 0);
        // With both threads held, the download that restarts when the home screen opens can only
        // wait in the queue.
        CountDownLatch release = occupyJobThreads();
        ActivityController<MainContentActivity> controller = Robolectric.buildActivity(MainContentActivity.class).setup();
        openMyComic(controller.get());
        // A downloading row's pause button has the item ID as its view ID.
        View pause = controller.get().findViewById(R.id.lst_downloading_item).findViewById(8);
        pause.performClick();
        // The threads are freed right after the tap; the "refresh" tag and pause 1 in the stored
        // row show the pause held although the queued job could now run.
        release.countDown();
        assertEquals("refresh", pause.getTag());
        assertEquals(1, ((Download) rows().select("8").get(0)).getPause());
        controller.destroy();
    }

    @Test
    public void downloadingListRequeuesOnStartPausesAndResumes() throws Exception {
        JsonObject user = Host.signIn(RuntimeEnvironment.getApplication(), 0);
        PutetApplication.DownloadingList.clear();
        unfinished(3, "Ba Gyan Goes Fishing", 0);
        ComicServer server = Host.server();
        ActivityController<MainContentActivity> controller;
        View pause;
        // While the server waits, the download can't end before it is paused.
        synchronized (server) {
            controller = Robolectric.buildActivity(MainContentActivity.class).setup();
            // The home screen requeues the unfinished row on start; its entry in DownloadingList
            // shows the download has begun.
            Host.idleUntil(() -> PutetApplication.DownloadingList.containsKey(3), 5000);
            openMyComic(controller.get());
            pause = controller.get().findViewById(R.id.lst_downloading_item).findViewById(3);
            pause.performClick();
            assertEquals("refresh", pause.getTag());
            assertEquals(1, ((Download) rows().select("3").get(0)).getPause());
        }
        // Once the lock is left, the server counts one download for the user, yet the row keeps
        // status 1 and no folder is written because the download was paused.
        Host.idleUntil(() -> user.get("downloads_count").getAsInt() == 1, 5000);
        assertEquals(1, rows().getStatus("3"));
        assertFalse(Host.folder("comics", 3).exists());

        // Resumed while both job threads are busy, the download waits in the queue; a pause
        // then drops it and is kept.
        CountDownLatch release = occupyJobThreads();
        pause.performClick();
        pause.performClick();
        release.countDown();
        assertEquals("refresh", pause.getTag());
        assertEquals(1, ((Download) rows().select("3").get(0)).getPause());

        // A third tap resumes with free threads: the tag returns to "pause", pause is stored as 0,
        // and the download runs to status 2 with 5 files in its folder.
        pause.performClick();
        assertEquals("pause", pause.getTag());
        assertEquals(0, ((Download) rows().select("3").get(0)).getPause());
        Host.idleUntil(() -> rows().getStatus("3") == 2, 20000);
        assertEquals(5, Host.folder("comics", 3).list().length);
        controller.destroy();
    }

    @Test
    public void removeDropsEntryAfterAnEntryAboveEnded() {
        Host.signIn(RuntimeEnvironment.getApplication(), 0);
        PutetApplication.DownloadingList.clear();
        // Item 3 starts out paused.
        unfinished(3, "Ba Gyan Goes Fishing", 1);
        // Costs 5 diamonds: the server refuses it.
        unfinished(5, "Monsoon Night", 0);
        ActivityController<MainContentActivity> controller = Robolectric.buildActivity(MainContentActivity.class).setup();
        // Waits until the refused row 5 has left the store, so the entry above item 3 has ended.
        Host.idleUntil(() -> !rows().isDownloaded("5"), 10000);
        openMyComic(controller.get());
        ListView downloading = controller.get().findViewById(R.id.lst_downloading_item);
        // Both rows are still listed; the ended one is at index 0 and item 3 at index 1.
        assertEquals(2, downloading.getChildCount());
        View row = downloading.getChildAt(1);
        // The row is selected before its remove button is tapped; remove must delete row 3 from
        // the store and from DownloadingList and leave one row listed.
        downloading.performItemClick(row, 1, 1);
        row.findViewById(R.id.remove_downloading).performClick();
        assertFalse(rows().isDownloaded("3"));
        assertFalse(PutetApplication.DownloadingList.containsKey(3));
        assertEquals(1, downloading.getChildCount());
        controller.destroy();
    }
}
