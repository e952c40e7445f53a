package com.norbebex.comic.app.custom.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Relative layout with a fixed pixel size passed in code, ignoring the layout's constraints.
 */
public class ScalableRelativeLayout extends RelativeLayout
{
	int	m_w;
	int	m_h;

	public ScalableRelativeLayout(Context context, int w, int h)
	{
		super(context);
		m_w = w;
		m_h = h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The children are measured against the fixed size, so the content lays out inside it.
		super.onMeasure(MeasureSpec.makeMeasureSpec(m_w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(m_h, MeasureSpec.EXACTLY));

		setMeasuredDimension(m_w, m_h);
	}
}
