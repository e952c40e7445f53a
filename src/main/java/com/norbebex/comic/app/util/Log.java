package com.norbebex.comic.app.util;

/**
 * Debug logging forwarded to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
