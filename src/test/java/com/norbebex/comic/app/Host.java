package com.norbebex.comic.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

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
}
