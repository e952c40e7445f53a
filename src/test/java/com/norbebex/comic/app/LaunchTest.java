/*
 * Starts the splash screen against the in-process comic server and follows it to the registration
 * screen. It then waits for a push token under "firebase_token" in the "User" preferences.
 */
package com.norbebex.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.norbebex.comic.app.util.PutetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import comicserver.ComicServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashRegistersPushTokenAndOpensRegister() {
        ComicServer server = Host.server();
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity next = Host.follow(splash, 10000);
        assertTrue(next instanceof RegisterActivity);
        SharedPreferences user = splash.getSharedPreferences("User", 0);
        Host.idleUntil(() -> user.getString("firebase_token", null) != null, 10000);
        // The stored token must equal the one the server recorded for this device's ID, so the
        // registration reached the server.
        assertEquals(server.tokens.get(PutetApplication.getInstance().DeviceID()), user.getString("firebase_token", null));
    }
}
