package com.norbebex.comic.app.custom.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar from 0 to 100 with a fixed pixel size passed in code.
 */
public class ScalableProgressbar extends ProgressBar
{
	int	m_w;
	int	m_h;

	public ScalableProgressbar(Context context, int w, int h)
	{
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		m_w = w;
		m_h = h;

		setIndeterminate(false);
		setMax(100);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(m_w, m_h);
	}
}
