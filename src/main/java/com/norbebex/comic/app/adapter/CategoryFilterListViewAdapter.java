/*
 * Lists Category entries as filter rows with the spaces stripped from each name, alternating grey
 * and white backgrounds. Row views and their title lookup are reused through a ViewHolder tag.
 */
package com.norbebex.comic.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norbebex.comic.app.R;
import com.norbebex.comic.app.custom.view.MyTextView;
import com.norbebex.comic.app.model.Category;

import java.util.List;

public class CategoryFilterListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Category> listItem;

    public CategoryFilterListViewAdapter(Activity activity, List<Category> items) {
        mInflater = LayoutInflater.from(activity);
        listItem = items;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Category getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids follow position, not category.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a row with no view to reuse inflates list_item_filter and stores a fresh holder; a
		// reused row already carries its holder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_filter, null);
			holder.Title = (MyTextView) convertView.findViewById(R.id.txt_title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // Reused rows keep their old colour, so each call sets one: even positions (0, 2, 4…) get
        // #f2f2f2, odd ones white.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Every space is removed, not just the leading and trailing ones: "Sci Fi" becomes
        // "SciFi".
        holder.Title.setText(getItem(position).getName().replaceAll(" ", ""));

		return convertView;
    }

	static class ViewHolder {
		MyTextView Title;
	}

}
