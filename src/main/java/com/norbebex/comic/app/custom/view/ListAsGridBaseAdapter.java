package com.norbebex.comic.app.custom.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * List adapter that shows its items as a grid: each list row holds the views of the next
 * getNumColumns items side by side. Subclasses give the items and their views; a click on a cell
 * reaches the GridItemClickListener with the item's own position.
 */
public abstract class ListAsGridBaseAdapter extends BaseAdapter {
	private Context mContext;
	private int mNumColumns = 1;
	private GridItemClickListener mListener;

	public ListAsGridBaseAdapter(Context context) {
		mContext = context;
	}

	public abstract int getItemCount();

	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
		notifyDataSetChanged();
	}

	public void setOnGridClickListener(GridItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * The number of rows: a last, partly filled row counts too.
	 */
	@Override
	public int getCount() {
		return (getItemCount() + mNumColumns - 1) / mNumColumns;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == mNumColumns) {
			row = (LinearLayout) convertView;
		} else {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < mNumColumns; i++) {
				row.addView(new FrameLayout(mContext), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}

		for (int i = 0; i < mNumColumns; i++) {
			final int itemPosition = position * mNumColumns + i;
			FrameLayout cell = (FrameLayout) row.getChildAt(i);
			// Cells past the last item keep their width, so the row stays aligned.
			if (itemPosition >= getItemCount()) {
				cell.setVisibility(View.INVISIBLE);
				continue;
			}
			cell.setVisibility(View.VISIBLE);

			View oldView = cell.getChildAt(0);
			View itemView = getItemView(itemPosition, oldView, cell);
			if (itemView != oldView) {
				cell.removeAllViews();
				cell.addView(itemView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onGridItemClicked(v, itemPosition, getItemId(itemPosition));
					}
				}
			});
		}
		return row;
	}
}
