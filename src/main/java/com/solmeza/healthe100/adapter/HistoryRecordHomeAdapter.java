/*
 * Fills a grid with one text cell per GridItems entry, showing each entry's first title.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.data.GridItems;

import java.util.List;

public class HistoryRecordHomeAdapter extends ArrayAdapter<GridItems> {
	private LayoutInflater mInflater;

	public HistoryRecordHomeAdapter(Context context, List<GridItems> list) {
		// Resource id 0 is passed because getView below inflates its own layout instead of using
		// ArrayAdapter's default row view.
		super(context, 0, list);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GridItems info = getItem(position);

		if (view == null) {
			// Inflating against parent with attachToRoot false lets the grid's layout params apply
			// without adding the view to the parent here.
			view = mInflater.inflate(R.layout.grid_vip_item, parent, false);
		}

		TextView titleView = (TextView) view.findViewById(R.id.grid_text);
		titleView.setText(info.getTitle1());

		return view;
	}

}
