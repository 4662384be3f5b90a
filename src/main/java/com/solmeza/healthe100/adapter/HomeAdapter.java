/*
 * Builds home grid cells from HomeItems, each with a title, an optional background image and an
 * optional count badge. Badge text comes from a position-keyed map handed in by the caller and
 * read again on every getView call.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.HashMap;
import java.util.List;

public class HomeAdapter extends ArrayAdapter<HomeItems> {
	private LayoutInflater mInflater;
	/**
	 * Keyed by grid position, not by item; an entry that StringHelper.isText rejects hides the
	 * badge.
	 */
	HashMap<Integer, String> cacheMap;

	public HomeAdapter(Context context, List<HomeItems> list,
			HashMap<Integer, String> map) {
		super(context, 0, list);
		mInflater = LayoutInflater.from(context);
		this.cacheMap = map;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HomeItems info = getItem(position);

		if (view == null) {
			view = mInflater.inflate(R.layout.grid_item, parent, false);
		}

		TextView titleView = (TextView) view.findViewById(R.id.grid_text);
		String count = cacheMap.get(position);
		TextView countView = (TextView) view.findViewById(R.id.item_count);
		if (StringHelper.isText(count)) {
			countView.setText(count);
			countView.setVisibility(View.VISIBLE);
		} else {
			// Hiding and blanking the badge matters for recycled views, which may still show a
			// count from another position.
			countView.setVisibility(View.GONE);
			countView.setText("");
		}
		titleView.setText(info.getTitle());
		// A bg1 of -1 is the unset default from HomeItems, so the image is left as the layout or
		// recycled view had it.
		if (info.bg1 != -1) {
			ImageView icon = (ImageView) view.findViewById(R.id.grid_image);
			icon.setBackgroundResource(info.bg1);
		}

		return view;
	}

}
