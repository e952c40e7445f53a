package com.norbebex.comic.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norbebex.comic.app.model.Item;
import com.norbebex.comic.app.util.PutetApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import comicserver.ComicServer;

/**
 * The host's part in the tests: the stubs/ server on loopback, the paused main looper, and the
 * screens that the app asks to start.
 */
public final class Host {
    private static ComicServer server;

    private Host() {
    }

    /** Starts the server once per sandbox and points the app at it before its first request. */
    public static ComicServer server() {
        if (server == null) {
            server = ComicServer.start(0);
            System.setProperty("comic.endpoint", server.url());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, or fails after the given time. */
    public static void idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen that the app starts, then creates, starts and resumes it. */
    public static Activity follow(Activity from, long millis) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        try {
            Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers a new user with the server, gives it the diamonds and keeps it in prefs "User" as
     * the phone sign-in does, so the screens start signed in.
     */
    public static JsonObject signIn(Context context, int diamonds) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().url() + "/register_user").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("access_token=AK-09" + (long) (Math.random() * 1e9)).getBytes(StandardCharsets.UTF_8));
            }
            JsonObject user = new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            int id = user.get("id").getAsInt();
            server.users.get(id).addProperty("total_diamonds", diamonds);
            SharedPreferences.Editor editor = context.getSharedPreferences("User", 0).edit();
            editor.putInt("id", id);
            for (String key : new String[]{"authentication_token", "name", "username", "dob", "phone", "promo_code"}) {
                editor.putString(key, user.get(key).getAsString());
            }
            editor.putInt("total_diamonds", diamonds);
            editor.putInt("promo_days", user.get("promo_days").getAsInt());
            editor.putBoolean("is_promo_on", user.get("is_promo_on").getAsBoolean());
            editor.putBoolean("has_applied_promo", false);
            editor.putBoolean("ispremium", false);
            editor.commit();
            return server.users.get(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The server's answer to a GET of the path (with its query), read as the app would read it. */
    public static JsonElement get(String path) {
        try (InputStreamReader in = new InputStreamReader(new URL(server().url() + path).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Every view of the type under root: screens built in code keep few ids. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The text view (or button) of the screen that shows exactly this text. */
    public static TextView withText(Activity activity, String text) {
        for (TextView v : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (text.equals(v.getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** The cell of the item in the Feed or Browse grid (lst_article), once the grid shows it. */
    public static View cell(Activity activity, int itemID) {
        GridView grid = activity.findViewById(R.id.lst_article);
        View[] found = new View[1];
        idleUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((Item) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i)).getId() == itemID) {
                    found[0] = grid.getChildAt(i);
                }
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /** The folder that a download of the item unpacks into. */
    public static File folder(String contentType, int itemID) {
        return new File(Environment.getExternalStorageDirectory(), "Putet_Journal/putet_" + contentType + "_" + itemID);
    }

    /**
     * Downloads the items with their download buttons in the Feed of the signed-in user (storage
     * permission granted) and waits until each one is done.
     */
    public static void downloadInFeed(int... itemIDs) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<FeedActivity> feed = Robolectric.buildActivity(FeedActivity.class).setup();
        GridView grid = feed.get().findViewById(R.id.lst_article);
        for (int id : itemIDs) {
            View cell = cell(feed.get(), id);
            Item item = (Item) grid.getItemAtPosition(grid.getPositionForView(cell));
            cell.findViewById(R.id.btn_download).performClick();
            idleUntil(() -> PutetApplication.getInstance().downloadManager().getStatus(String.valueOf(id)) == 2
                    && folder(item.getContent_type(), id).isDirectory(), 20000);
        }
        feed.destroy();
    }
}
