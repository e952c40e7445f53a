/*
 * Backs a spinner with plain city strings. The closed spinner shows the chosen city on one line
 * using item_spinner, and the open list shows each city using list_item_spinner. Views handed back
 * are reused, but the title view is found again on every call.
 */
package com.norbebex.comic.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbebex.comic.app.R;

import java.util.List;

public class CitySpinnerAdapter extends BaseAdapter {

    private List<String> cities;
    private Context context;
    /**
     * Kept as a field but only used within a single call, and each call overwrites it.
     */
    private TextView txtTitle;

    public CitySpinnerAdapter(Context context, List<String> cities) {
        this.cities = cities;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the spinner shows no entries; getItem has no such
        // check.
        return cities == null ? 0 : cities.size();
    }

    @Override
    public String getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is given for reuse; a passed-in view is filled in
        // place.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_spinner, null);
        }

        String city = getItem(position);
        txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
        txtTitle.setText(city);
        // Only the closed spinner is held to a single line; the drop-down rows don't set this.
        txtTitle.setSingleLine(true);

        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down uses list_item_spinner rather than the closed view's item_spinner.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_spinner, null);
        }

        String city = getItem(position);
        txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
        txtTitle.setText(city);

        return convertView;
    }

}
