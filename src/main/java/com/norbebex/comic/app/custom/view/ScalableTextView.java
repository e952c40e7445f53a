package com.norbebex.comic.app.custom.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view with a fixed pixel size and a text size in pixels, both passed in code.
 */
public class ScalableTextView extends TextView
{
	int	m_w;
	int	m_h;

	public ScalableTextView(Context context, int w, int h, int s)
	{
		super(context);
		m_w = w;
		m_h = h;

		setTextSize(TypedValue.COMPLEX_UNIT_PX, s);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(m_w, m_h);
	}
}
