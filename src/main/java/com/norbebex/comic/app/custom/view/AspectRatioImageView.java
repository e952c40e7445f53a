/*
 * Sizes an image view by its width: the height is the width divided by the aspectRatio attribute
 * from XML. The constructor reads and checks the ratio, and onMeasure forces both dimensions to
 * exact values.
 */
package com.norbebex.comic.app.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.norbebex.comic.app.R;

public class AspectRatioImageView extends AppCompatImageView
{
	private float	mAspectRatio;

	public AspectRatioImageView(Context context)
	{
		this(context, null, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Reads the attribute from XML, falling back to the theme and the style passed as
		// defStyle.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
		// A missing attribute yields 0, which is rejected below.
		this.mAspectRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectRatio, 0F);

		if (this.mAspectRatio == 0.0)
			throw new IllegalArgumentException("You must specify an aspect ratio when using the AspectRatioImageView.");

		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int iw = View.MeasureSpec.getSize(widthMeasureSpec);

		if (this.mAspectRatio != 0.0)
		{
			// The cast truncates, so a 601-pixel width with ratio 1.5 gives 400.67, which becomes
			// a height of 400.
			final int ih = (int) (iw / this.mAspectRatio);
			// Both specs are EXACTLY, so the superclass keeps this size and scales the image to
			// fit it.
			super.onMeasure(View.MeasureSpec.makeMeasureSpec(iw, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(ih, View.MeasureSpec.EXACTLY));
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
