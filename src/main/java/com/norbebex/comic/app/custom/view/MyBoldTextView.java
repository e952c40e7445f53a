/*
 * Text view that shows bold text in the font bundled under fonts/, except in the layout editor and
 * on devices whose manufacturer is reported as MOBILO.
 */
package com.norbebex.comic.app.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyBoldTextView extends AppCompatTextView
{
	public MyBoldTextView(Context context)
	{
		super(context);
		// Loads the font asset again for each view that is created; on skipped devices the default
		// typeface is kept.
		if (!isInEditMode() && !Build.MANUFACTURER.equals("MOBILO"))
		{
			Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ZawgyiOne2008.ttf");
			setTypeface(mTypeface, Typeface.BOLD);
		}

	}

	public MyBoldTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode() && !Build.MANUFACTURER.equals("MOBILO"))
		{
			Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ZawgyiOne2008.ttf");
			setTypeface(mTypeface, Typeface.BOLD);
		}

	}

}
