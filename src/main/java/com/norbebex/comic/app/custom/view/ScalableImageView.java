package com.norbebex.comic.app.custom.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view with a fixed pixel size passed in code, ignoring the layout's constraints.
 */
public class ScalableImageView extends ImageView
{
	int	m_w;
	int	m_h;

	public ScalableImageView(Context context, int w, int h)
	{
		super(context);
		m_w = w;
		m_h = h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(m_w, m_h);
	}
}
