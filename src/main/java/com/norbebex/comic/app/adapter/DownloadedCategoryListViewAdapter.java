/*
 * Shows ContentType entries as cells through ListAsGridBaseAdapter, building each cell's views in
 * code. Every size and offset goes through MyDevice.getScale with the frame scale. A cell is a
 * button-styled background holding an icon and a white centred name, with a brown strip under it.
 * Entries whose ID is 0 keep their space but hide the background, icon and name. Cells are built
 * once per new view and reused through a ViewHolder tag.
 */
package com.norbebex.comic.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norbebex.comic.app.R;
import com.norbebex.comic.app.custom.view.ListAsGridBaseAdapter;
import com.norbebex.comic.app.custom.view.ScalableImageView;
import com.norbebex.comic.app.custom.view.ScalableRelativeLayout;
import com.norbebex.comic.app.custom.view.ScalableTextView;
import com.norbebex.comic.app.font.typeface.FontTypeface;
import com.norbebex.comic.app.model.ContentType;
import com.norbebex.comic.app.util.MyDevice;

import java.util.List;

public class DownloadedCategoryListViewAdapter extends ListAsGridBaseAdapter {
	private LayoutInflater mInflater;
	private List<ContentType> listItem;
	private Activity mActivity;

	public DownloadedCategoryListViewAdapter(Activity activity, List<ContentType> items) {
		super(activity);
		mInflater = LayoutInflater.from(activity);
		listItem = items;
		mActivity = activity;
	}

	@Override
	public ContentType getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public int getItemCount() {
		return listItem.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		// A holder is created on every call but kept only for a new view; for a reused view it is
		// replaced by the one stored in the tag.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			FontTypeface fontTypeface = new FontTypeface(mActivity);
			convertView = mInflater.inflate(R.layout.list_item_downloaded, null);
			holder.Container = (RelativeLayout) convertView.findViewById(R.id.ly_container);

			MyDevice device = new MyDevice(mActivity);
			android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(device.getFrameWidth(), device.getFrameHeight());
			layoutParams.leftMargin = device.getPaddingX();
			layoutParams.topMargin = device.getPaddingY();

			// The numbers are design units scaled by device.getScale; the background is 145 by
			// 215, placed 44 across and 10 down in the container.
			holder.Background = new ScalableRelativeLayout(mActivity, device.getScale(145, device.getFrameScale()), device.getScale(215, device.getFrameScale()));
			holder.Background.setBackgroundResource(R.drawable.selector_button);
			layoutParams = new RelativeLayout.LayoutParams(device.getScale(145, device.getFrameScale()), device.getScale(215, device.getFrameScale()));
			layoutParams.leftMargin = device.getScale(44, device.getFrameScale());
			layoutParams.topMargin = device.getScale(10, device.getFrameScale());
			holder.Container.addView(holder.Background, layoutParams);

			// The icon is 100 square, inset 22 across and 20 down inside the background, so it
			// ends at 20+100=120.
			holder.Icon = new ScalableImageView(mActivity, device.getScale(100, device.getFrameScale()), device.getScale(100, device.getFrameScale()));
			layoutParams = new RelativeLayout.LayoutParams(device.getScale(100, device.getFrameScale()), device.getScale(100, device.getFrameScale()));
			layoutParams.leftMargin = device.getScale(22, device.getFrameScale());
			layoutParams.topMargin = device.getScale(20, device.getFrameScale());
			holder.Background.addView(holder.Icon, layoutParams);

			// The name box is 145 by 80 with text size 20, starting at 132, below the icon's
			// bottom at 120.
			holder.Name = new ScalableTextView(mActivity, device.getScale(145, device.getFrameScale()), device.getScale(80, device.getFrameScale()), device.getScale(20, device.getFrameScale()));
			holder.Name.setTextColor(Color.WHITE);
			holder.Name.setGravity(Gravity.CENTER);
			fontTypeface.setTypeface(holder.Name, FontTypeface.ZAWGYI_ONE);

			layoutParams = new RelativeLayout.LayoutParams(device.getScale(145, device.getFrameScale()), device.getScale(80, device.getFrameScale()));
			layoutParams.leftMargin = device.getScale(1, device.getFrameScale());
			layoutParams.topMargin = device.getScale(132, device.getFrameScale());
			holder.Background.addView(holder.Name, layoutParams);

			// A 234 by 36 strip in #7c5517 sits at 250 down, under the background's bottom at
			// 10+215=225.
			ScalableImageView borderImage = new ScalableImageView(mActivity, device.getScale(234, device.getFrameScale()), device.getScale(36, device.getFrameScale()));
			borderImage.setBackgroundColor(Color.parseColor("#7c5517"));
			layoutParams = new RelativeLayout.LayoutParams(device.getScale(234, device.getFrameScale()), device.getScale(36, device.getFrameScale()));
			layoutParams.leftMargin = device.getScale(0, device.getFrameScale());
			layoutParams.topMargin = device.getScale(250, device.getFrameScale());
			holder.Container.addView(borderImage, layoutParams);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// INVISIBLE rather than GONE keeps the blank cell's size in the grid; both branches reset
		// visibility because holders are reused.
		try {
			if (listItem.get(position).getID() == 0) {
				holder.Icon.setVisibility(View.INVISIBLE);
				holder.Icon.setClickable(true);

				holder.Name.setVisibility(View.INVISIBLE);

				holder.Background.setVisibility(View.INVISIBLE);
			} else {
				holder.Icon.setVisibility(View.VISIBLE);
				holder.Icon.setClickable(false);

				holder.Name.setVisibility(View.VISIBLE);

				holder.Background.setVisibility(View.VISIBLE);

				// getIcon must be a drawable resource id, since it goes to setImageResource.
				holder.Icon.setImageResource(listItem.get(position).getIcon());
				holder.Name.setText(listItem.get(position).getMMName());
			}
		} catch (NullPointerException e) {
		}
		return convertView;
	}

	/**
	 * Container comes from the inflated layout; Background, Icon and Name are the views added in
	 * code.
	 */
	static class ViewHolder {
		RelativeLayout Container;
		ScalableRelativeLayout Background;
		ScalableImageView Icon;
		ScalableTextView Name;
	}
}
