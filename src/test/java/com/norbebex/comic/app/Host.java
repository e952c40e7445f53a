package com.norbebex.comic.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
}
