/*
 * Feeds a list of State records to a spinner, showing each record's getState text in a single-line
 * closed view and in a separate drop-down row layout. A null list is reported as empty, and rows
 * are inflated only when no recycled view is passed in.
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
import com.norbebex.comic.app.model.State;

import java.util.List;

public class StateSpinnerAdapter extends BaseAdapter {

	private Context context;
	private TextView txtTitle;
	/**
	 * May be null; getCount then returns 0.
	 */
	private List<State> states;
	
	public StateSpinnerAdapter(Context context, List<State> list){
		this.states = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return states == null ? 0 : states.size();
	}

	@Override
	public State getItem(int position) {
		return states.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_spinner, null);
		}
		State state = getItem(position);
		
		// The title is looked up on every call because no holder is cached; the txtTitle field
		// only keeps the last view bound.
		txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
		txtTitle.setText(state.getState());
		txtTitle.setSingleLine(true);
		
		return convertView;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows use list_item_spinner and, unlike getView, leave single-line mode
		// unchanged.
		if(convertView == null) {
			LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.list_item_spinner, null);
		}
		State state = getItem(position);
		
		txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
		
		txtTitle.setText(state.getState());
		
		return convertView;
	}

}
