/*
 * Supplies the rows of a menu list: every row gets the same icon and a title chosen from TITLES by
 * the item's image type.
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
import com.solmeza.healthe100.view.ListItem;

import java.util.List;

/**
 * Rows of the left slider menu of the old ECG interface: the item's image type picks its title,
 * in the order of that interface's first tabs (home, members, health, contact doctor).
 */
public class ListViewAdapter extends ArrayAdapter<ListItem> {

	/**
	 * Indexed by ListItem.getImageType(), so image types must run from 0 to 3.
	 */
	private static final int[] TITLES = { R.string.string_tab_home, R.string.string_tab_people,
			R.string.string_tab_health, R.string.string_tab_connDoctor };

	private LayoutInflater inflater;

	public ListViewAdapter(Context context, List<ListItem> list) {
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but without attaching keeps the row's layout parameters
			// from its XML.
			convertView = inflater.inflate(R.layout.list_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.item_img);
		TextView name = (TextView) convertView.findViewById(R.id.item_name);
		img.setImageResource(R.drawable.detail_collected_ico);
		name.setText(TITLES[getItem(position).getImageType()]);
		return convertView;
	}
}
