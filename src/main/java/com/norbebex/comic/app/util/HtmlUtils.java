/*
 * Turns an HTML string into styled text through the platform parser, choosing the call that the
 * running API level offers.
 */
package com.norbebex.comic.app.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Html.fromHtml for every API level.
 */
public class HtmlUtils {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Legacy mode keeps the pre-N output of the one-argument call.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
