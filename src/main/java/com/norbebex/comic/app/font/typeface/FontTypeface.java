/*
 * Applies font files bundled in the app's assets to Button, TextView and EditText widgets. Each
 * method loads the font with Typeface.createFromAsset from the Context passed at construction,
 * then sets it on the widget. When Build.MANUFACTURER equals "MOBILO", every method returns at
 * once and the widget keeps its current typeface. setZawgyi always loads the Zawgyi asset.
 * setTypeface chooses one of four assets by comparing its int argument with the public constants.
 */
package com.norbebex.comic.app.font.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FontTypeface {

    /**
     * Kept for the object's lifetime; only its getAssets() result is used, for every font load.
     */
    private Context ctx;
    /**
     * Selector values passed as the second argument of setTypeface and compared with ==.
     */
    public static int DUBIEL = 1;
    public static int HELVETICA = 2;
    public static int HELVETICALIGHT = 3;
    public static int ZAWGYI_ONE = 4;

    public FontTypeface(Context context) {
        ctx = context;
    }

    public void setZawgyi(Button btn) {
        // Exact, case-sensitive match on the manufacturer string, so "mobilo" would not skip the
        // font change.
        if (Build.MANUFACTURER.equals("MOBILO")) {
            return;
        }

        Typeface tf = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/ZawgyiOne2008.ttf");
        btn.setTypeface(tf);
    }

    public void setZawgyi(TextView txt) {
        if (Build.MANUFACTURER.equals("MOBILO")) {
            return;
        }

        Typeface tf = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/ZawgyiOne2008.ttf");
        txt.setTypeface(tf);
    }

    public void setZawgyi(EditText et) {
        if (Build.MANUFACTURER.equals("MOBILO")) {
            return;
        }


        Typeface tf = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/ZawgyiOne2008.ttf");
        et.setTypeface(tf);
    }

    public void setTypeface(Button btn, int typeface) {
        if (Build.MANUFACTURER.equals("MOBILO")) {
            return;
        }

        // tf takes the DUBIEL, HELVETICA or HELVETICALIGHT asset and tf1 takes only the Zawgyi
        // asset; with the current distinct constant values, at most one of them is loaded.
        Typeface tf = null;
        Typeface tf1 = null;
        if (typeface == DUBIEL) {
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/DUBIEL.TTF");
        } else if (typeface == HELVETICA) {
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/HELVETICA-NEUE.TTF");
        } else if (typeface == HELVETICALIGHT) {
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/HELVETICANEUELIGHT.TTF");
        }

        if (typeface == ZAWGYI_ONE) {
            tf1 = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/ZawgyiOne2008.ttf");
        }

        // tf1 wins when it is set. An unknown selector such as 5 leaves both null, and null is
        // passed to the widget; 4 passes the Zawgyi font.
        if (tf1 == null)
            btn.setTypeface(tf);
        else
            btn.setTypeface(tf1);


    }

    /**
     * Same selection as the Button overload, for a TextView.
     */
    public void setTypeface(TextView txt, int typeface) {
        if (Build.MANUFACTURER.equals("MOBILO")) {
            return;
        }


        Typeface tf = null;
        Typeface tf1 = null;
        if (typeface == DUBIEL) {
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/DUBIEL.TTF");
        } else if (typeface == HELVETICA) {
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/HELVETICA-NEUE.TTF");
        } else if (typeface == HELVETICALIGHT) {
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/HELVETICANEUELIGHT.TTF");
        }

        if (typeface == ZAWGYI_ONE) {
            tf1 = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/ZawgyiOne2008.ttf");
        }

        if (tf1 == null)
            txt.setTypeface(tf);
        else
            txt.setTypeface(tf1);


    }

    /**
     * Same selection as the Button overload, for an EditText.
     */
    public void setTypeface(EditText et, int typeface) {
        if (Build.MANUFACTURER.equals("MOBILO")) {
            return;
        }

        Typeface tf = null;
        Typeface tf1 = null;
        if (typeface == DUBIEL) {
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/DUBIEL.TTF");
        } else if (typeface == HELVETICA) {
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/HELVETICA-NEUE.TTF");
        } else if (typeface == HELVETICALIGHT) {
            tf = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/HELVETICANEUELIGHT.TTF");
        }
        if (typeface == ZAWGYI_ONE) {
            tf1 = Typeface.createFromAsset(ctx.getAssets(),
                    "fonts/ZawgyiOne2008.ttf");
        }
        if (tf1 == null)
            et.setTypeface(tf);
        else
            et.setTypeface(tf1);
    }

}
