// Stand-in for the Chartboost SDK: the activity lifecycle calls do nothing; no ad is ever shown.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
    private Chartboost() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** Whether an ad consumed the back press: never, as none is shown. */
    public static boolean onBackPressed() {
        return false;
    }
}
