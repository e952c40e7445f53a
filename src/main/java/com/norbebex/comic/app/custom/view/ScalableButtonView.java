/*
 * Button with a fixed size set in code and a transparent background. The constructor stores m_w
 * and m_h, and onMeasure reports them as the measured size whatever size the parent offers.
 */
package com.norbebex.comic.app.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

public class ScalableButtonView extends MyButton
{
	int	m_w;
	int	m_h;
	int	m_s;

	public ScalableButtonView(Context context, int w, int h, int s)
	{
		super(context);
		m_w = w;
		m_h = h;
		m_s = s;

		if (!isInEditMode() && !Build.MANUFACTURER.equals("MOBILO"))
		{
			Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ZawgyiOne2008.ttf");
			setTypeface(mTypeface);
		}

		// The transparent background removes the default button look.
		setBackgroundResource(android.R.color.transparent);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The superclass measures first, then setMeasuredDimension replaces its result, so m_w by
		// m_h in pixels is used even when the parent's specs differ.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(m_w, m_h);
	}
}
