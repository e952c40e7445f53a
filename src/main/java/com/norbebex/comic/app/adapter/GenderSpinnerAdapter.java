/*
 * Feeds a list of strings to a spinner. The closed view is inflated from item_spinner and the
 * drop-down rows from list_item_spinner, each method reuses convertView when one is given and
 * writes the string into the row's txt_title TextView.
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

public class GenderSpinnerAdapter extends BaseAdapter {

    private List<String> gender;
    /**
     * Holds only the most recently bound title view, because every getView or getDropDownView call
     * overwrites it.
     */
    private TextView txtTitle;
    private Context context;

    public GenderSpinnerAdapter(Context context, List<String> gender) {
        this.gender = gender;
        this.context = context;
    }

    @Override
    public int getCount() {
        return gender.size();
    }

    @Override
    public String getItem(int position) {
        return gender.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_spinner, null);
        }

        String rowData = getItem(position);

        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtTitle.setText(rowData);
        // The closed view is forced onto one line. Drop-down rows are not, so a long entry can
        // wrap there.
        txtTitle.setSingleLine(true);

        return view;
    }

    @SuppressLint("InflateParams")
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_spinner, null);
        }

        String rowData = getItem(position);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtTitle.setText(rowData);

        return view;
    }
}
