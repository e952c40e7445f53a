package com.norbebex.comic.app.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen measures for layouts built in code. Screens are designed on a 682 x 1136 canvas; the
 * frame scale fits that canvas into the screen, and getScale turns design units into pixels.
 */
public class MyDevice {

    private static final int FRAME_WIDTH = 682;
    private static final int FRAME_HEIGHT = 1136;

    private int width;
    private int height;

    public MyDevice(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /**
     * The largest scale at which the whole design canvas fits on the screen.
     */
    public float getFrameScale() {
        return Math.min(width / (float) FRAME_WIDTH, height / (float) FRAME_HEIGHT);
    }

    /**
     * Design units in pixels, rounded. Negative units stay negative.
     */
    public int getScale(int units, float scale) {
        return Math.round(units * scale);
    }

    public int getFrameWidth() {
        return getScale(FRAME_WIDTH, getFrameScale());
    }

    public int getFrameHeight() {
        return getScale(FRAME_HEIGHT, getFrameScale());
    }

    /**
     * Left offset that centres the scaled canvas on the screen.
     */
    public int getPaddingX() {
        return (width - getFrameWidth()) / 2;
    }

    /**
     * Top offset that centres the scaled canvas on the screen.
     */
    public int getPaddingY() {
        return (height - getFrameHeight()) / 2;
    }

    public int getHeight() {
        return height;
    }
}
