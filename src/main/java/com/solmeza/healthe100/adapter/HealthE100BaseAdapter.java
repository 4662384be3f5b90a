/*
 * Base for list adapters whose rows are built and filled by holder objects. getView asks the
 * subclass for a new holder only when no row can be recycled; otherwise it takes the holder from
 * the recycled view's tag. It then gives the holder the position and item and returns the holder's
 * view.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solmeza.healthe100.holder.HealthE100BaseHolder;

import java.util.List;

/**
 * List adapter whose rows are built and filled by a HealthE100BaseHolder; the holder travels as the
 * row view's tag, so recycled rows keep theirs.
 */
public abstract class HealthE100BaseAdapter<T> extends BaseAdapter {

	protected List<T> dataList;
	protected Context context;

	public HealthE100BaseAdapter(List<T> dataList, Context context) {
		this.dataList = dataList;
		this.context = context;
	}

	/**
	 * A new holder for one row.
	 */
	public abstract HealthE100BaseHolder getHolder();

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HealthE100BaseHolder<T> holder;
		if (convertView == null) {
			holder = getHolder();
		} else {
			// Reuse depends on the view returned by the holder's getView carrying that same holder
			// as its tag.
			holder = (HealthE100BaseHolder<T>) convertView.getTag();
		}
		// The position is set before setViewData, so the holder can use it while filling the row.
		holder.position = position;
		holder.setViewData(dataList.get(position));
		return holder.getView();
	}
}
