/*
 * Text view that shows regular-weight text in the bundled font, except in the layout editor and on
 * devices whose manufacturer is reported as MOBILO.
 */
package com.norbebex.comic.app.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {

	public MyTextView(Context context) {
		super(context);
		// Calls setTypeface with no style, so unlike MyBoldTextView the text is not forced to
		// bold.
		if (!isInEditMode() && !Build.MANUFACTURER.equals("MOBILO")) {
			Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ZawgyiOne2008.ttf");
			setTypeface(mTypeface);
		}

	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode() && !Build.MANUFACTURER.equals("MOBILO")) {
			Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ZawgyiOne2008.ttf");
			setTypeface(mTypeface);
		}

	}

}
