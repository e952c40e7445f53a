/*
 * Edit field that shows bold text in the bundled font, except in the layout editor and on MOBILO
 * devices, and that gives up focus when Back is pressed while the keyboard is open.
 */
package com.norbebex.comic.app.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText
{
	public MyEditText(Context context)
	{
		super(context);
		if (!isInEditMode() && !Build.MANUFACTURER.equals("MOBILO"))
		{
			Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ZawgyiOne2008.ttf");
			setTypeface(mTypeface, Typeface.BOLD);
		}

	}

	public MyEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode() && !Build.MANUFACTURER.equals("MOBILO"))
		{
			Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ZawgyiOne2008.ttf");
			setTypeface(mTypeface, Typeface.BOLD);
		}

	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// onKeyPreIme runs before the keyboard handles Back, so focus is cleared first and the
		// call to super still lets the keyboard close.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.clearFocus();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
