/*
 * Robolectric tests of downloading items from Feed and Browse cells. They cover the storage
 * permission asked through Dexter's screen and the rows of the app's DownloadController, which
 * read 1 right after a start and 2 once done. They also cover the pages unpacked into Host.folder,
 * diamonds charged on the server, and the refusals both locally and from the server. rows() and
 * visibility() are small readers used by the asserts. The last test checks the download price that
 * Item gives when the JSON has none.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norbebex.comic.app.database.controller.DownloadController;
import com.norbebex.comic.app.model.Item;
import com.norbebex.comic.app.util.PutetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * This is read from the application singleton on every call, so it reflects the current rows.
     */
    private static DownloadController rows() {
        return PutetApplication.getInstance().downloadManager();
    }

    private static int visibility(View cell, int id) {
        return cell.findViewById(id).getVisibility();
    }

    @Test
    public void feedDownloadsComicThroughDexterAndPagelessItemAtOnce() {
        JsonObject user = Host.signIn(RuntimeEnvironment.getApplication(), 10);
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class).setup();
        FeedActivity feed = controller.get();
        View comic = Host.cell(feed, 7);
        comic.findViewById(R.id.btn_download).performClick();
        // Dexter asks for the storage permission from its own screen.
        Activity dexter = Host.follow(feed, 5000);
        String[] asked = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // The permission is granted before delivering the result with the same request code, so
        // any later permission check also passes.
        shadowOf(feed.getApplication()).grantPermissions(asked);
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // Status 1 straight after the grant shows that the download has started but not finished.
        assertEquals(1, rows().getStatus("7"));
        Host.idleUntil(() -> rows().getStatus("7") == 2, 20000);
        String[] pages = Host.folder("comics", 7).list();
        Arrays.sort(pages);
        // Comic 7 unpacks into three page images. The names are sorted because File.list returns
        // them in no set order.
        assertArrayEquals(new String[]{"1.png", "2.png", "3.png"}, pages);
        assertEquals(View.VISIBLE, visibility(comic, R.id.btn_view));
        // 10 - 3 for comic 7 leaves 7 on the server.
        assertEquals(7, user.get("total_diamonds").getAsInt());

        View article = Host.cell(feed, 26);
        // The article has no pages to fetch, so the tap marks it done at once (view button
        // visible, status 2). Only its folder appears later, which is why that is awaited.
        article.findViewById(R.id.btn_download).performClick();
        assertEquals(View.VISIBLE, visibility(article, R.id.btn_view));
        assertEquals(2, rows().getStatus("26"));
        Host.idleUntil(() -> Host.folder("articles", 26).isDirectory(), 10000);
        // The article costs 1: 7 - 1 = 6.
        assertEquals(6, user.get("total_diamonds").getAsInt());
        GridView grid = feed.findViewById(R.id.lst_article);
        int position = grid.getPositionForView(article);
        // A click on a downloaded cell starts the detail screen with the item's id in the
        // "item_id" extra.
        grid.performItemClick(article, position, position);
        Intent detail = shadowOf(feed).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(26, detail.getIntExtra("item_id", 0));
        controller.destroy();
    }

    @Test
    public void browseDownloadsAndShowsServerRefusal() {
        JsonObject user = Host.signIn(RuntimeEnvironment.getApplication(), 10);
        // The permission is granted before Browse opens, so the download tap never starts Dexter's
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<BrowseActivity> controller = Robolectric.buildActivity(BrowseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowseActivity.class).putExtra("content_type", "comics")).setup();
        BrowseActivity browse = controller.get();
        View comic = Host.cell(browse, 13);
        comic.findViewById(R.id.btn_download).performClick();
        Host.idleUntil(() -> rows().getStatus("13") == 2, 20000);
        assertEquals(3, Host.folder("comics", 13).list().length);
        assertEquals(View.VISIBLE, visibility(comic, R.id.btn_view));
        // Comic 13 costs 2: 10 - 2 = 8.
        assertEquals(8, user.get("total_diamonds").getAsInt());

        // The stored diamonds still allow it, the server's don't.
        user.addProperty("total_diamonds", 0);
        View refused = Host.cell(browse, 7);
        refused.findViewById(R.id.btn_download).performClick();
        // The percent label shows that the download started on the strength of the local count.
        assertEquals(View.VISIBLE, visibility(refused, R.id.txt_percent));
        // The server's refusal removes the row; the dialog is read only after that.
        Host.idleUntil(() -> !rows().isDownloaded("7"), 10000);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Not enough diamonds: this item costs 3", ((TextView) error.findViewById(R.id.txt_dialog_message)).getText().toString());
        // After the refusal, the cell shows its download button again, no folder was made and item
        // 7 left DownloadingList.
        assertEquals(View.VISIBLE, visibility(refused, R.id.btn_download));
        assertFalse(Host.folder("comics", 7).exists());
        assertFalse(PutetApplication.DownloadingList.containsKey(7));
        controller.destroy();
    }

    @Test
    public void tooFewDiamondsShowsDialogAndQueuesNothing() {
        // 2 diamonds are fewer than the 3 that item 7 costs.
        JsonObject user = Host.signIn(RuntimeEnvironment.getApplication(), 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class).setup();
        View comic = Host.cell(controller.get(), 7);
        comic.findViewById(R.id.btn_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_freeDiamond).getVisibility());
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(rows().isDownloaded("7"));
        assertFalse(PutetApplication.DownloadingList.containsKey(7));
        assertEquals(View.VISIBLE, visibility(comic, R.id.btn_download));
        // A condition that is already true with no wait idles the main looper once, so anything
        // posted by the taps has run before the server count is checked.
        Host.idleUntil(() -> true, 0);
        assertEquals(2, user.get("total_diamonds").getAsInt());

        // Below API 23 the permission comes with the install and the tap goes straight to the check.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is changed through ReflectionHelpers rather than
        // by assignment.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        comic.findViewById(R.id.btn_download).performClick();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // At API 22 the same tap opens the not-enough dialog again, with no permission screen in
        // between.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.destroy();
    }

    @Test
    public void anItemWithoutDiamondsIsDownloadedAsFree() {
        // The JSON has no download or diamonds field. getDownload() still returns an object, and
        // its price is 0.
        Item item = new Gson().fromJson("{\"id\":40,\"title\":\"t\",\"content_type\":\"comics\"}", Item.class);
        assertEquals(0, item.getDownload().getDiamonds());
    }
}
