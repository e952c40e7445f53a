package com.norbebex.comic.app.custom.view;

import android.content.Context;

/**
 * Fixed-size image view whose picture is loaded from a URL by the image loader.
 */
public class ScalableImageViewWithUrl extends ScalableImageView
{
	public ScalableImageViewWithUrl(Context context, int w, int h)
	{
		super(context, w, h);
	}
}
