/*
 * Follows the launcher to the screen it reaches and waits until the server holds a push token. It
 * then lays that screen out at 720x1280, prints every visible non-empty text, and saves a PNG of
 * it. The output path comes from the start.png system property and defaults to start.png in the
 * working directory.
 */
package com.norbebex.comic.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import comicserver.ComicServer;

/**
 * The app's start in its host: the stubs/ server on 127.0.0.1, then MainActivity as the launcher
 * opens it. It prints the screen that the app reaches and writes its picture to start.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ComicServer server = Host.server();
        System.out.println("Server: " + server.url());
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity screen = Host.follow(splash, 10000);
        // The push token reaches the server some time after launch, so the test waits until one is
        // registered.
        Host.idleUntil(() -> !server.tokens.isEmpty(), 10000);
        System.out.println("Push token registered with the server: " + server.tokens);
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        // Measure and layout are run explicitly, so the drawing and the text walk use exactly
        // 720x1280.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw produce real pixels.
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("start.png", "start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
        // Stops the test server once the picture is written.
        server.stop();
    }

    private static void printTexts(View view) {
        // Hidden or gone views are skipped along with all their children, so text inside a hidden
        // parent is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
