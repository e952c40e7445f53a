/*
 * Backs a spinner with Countries entries, showing each country's name. The closed spinner uses
 * item_spinner and holds the name to a single line, while the drop-down rows use
 * list_item_spinner. Both views are reused when passed back, with the title view found again on
 * each call.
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
import com.norbebex.comic.app.model.Countries;

import java.util.List;

public class CountrySpinnerAdapter extends BaseAdapter {

    private List<Countries> spinnerItem;
    private Context context;
    /**
     * Overwritten on every getView and getDropDownView call; it holds no state between calls.
     */
    private TextView txtTitle;

    public CountrySpinnerAdapter(Context context, List<Countries> spinnerItem) {
        this.spinnerItem = spinnerItem;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields a count of 0, so getItem is never reached with it through normal
        // spinner use.
        return spinnerItem == null ? 0 : spinnerItem.size();
    }

    @Override
    public Countries getItem(int position) {
        return spinnerItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list index, not anything stored in the Countries entry.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is given for reuse.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_spinner, null);
        }

        Countries country = getItem(position);
        txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
        txtTitle.setText(country.getName());
        // Single-line here only, so a long name in the closed spinner stays on one line.
        txtTitle.setSingleLine(true);

        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down inflates list_item_spinner rather than item_spinner.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_spinner, null);
        }

        Countries country = getItem(position);
        txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
        txtTitle.setText(country.getName());

        return convertView;
    }

}
