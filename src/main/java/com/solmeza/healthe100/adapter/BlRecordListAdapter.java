/*
 * Fills rows of blood lipid history from a list of BlHistoryListData, each showing the record's
 * time and its four lipid values as stored strings. addList replaces the list the adapter reads.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.BlHistoryListData;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent blood lipid records of the old lipid screen: time, total cholesterol, triglycerides,
 * HDL and LDL.
 */
public class BlRecordListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so the adapter shows no rows until addList supplies data.
	 */
	private List<BlHistoryListData> list = new ArrayList<BlHistoryListData>();

	private Context context;

	public BlRecordListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused as they are; every field is set again on each call, so no
			// stale text remains.
			convertView = LayoutInflater.from(context).inflate(R.layout.bloodlipid_history_item, null);
		}
		BlHistoryListData item = list.get(index);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(item.idTime);
		((TextView) convertView.findViewById(R.id.tv_zongdanguchun)).setText(item.chol);
		((TextView) convertView.findViewById(R.id.tv_ganyousanzhi)).setText(item.trig);
		((TextView) convertView.findViewById(R.id.tv_gaomidu)).setText(item.hdl);
		((TextView) convertView.findViewById(R.id.tv_dimidu)).setText(item.ldl);
		return convertView;
	}

	public void addList(List<BlHistoryListData> list) {
		// The caller's list itself is kept, not a copy, so later changes to it show up here.
		this.list = list;
	}
}
