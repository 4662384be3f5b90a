/*
 * Backs a table-style list of LocalBloodLipid rows. Each row view is inflated once and its five
 * TextViews are cached in a ViewHolder kept as the view's tag; on every call they are refilled
 * from the record at that position. The stored time string is turned into a display time; the four
 * lipid values are shown as stored.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.LocalBloodLipid;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.List;

/**
 * Table rows of blood lipid records under bloodlipid_table_list_header: time, total cholesterol,
 * triglycerides, HDL and LDL.
 */
public class BloodLipidRecordAdapter extends ArrayAdapter<LocalBloodLipid> {

	private LayoutInflater inflater;

	public BloodLipidRecordAdapter(Context context, List<LocalBloodLipid> list) {
		super(context, 0, list);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The views are looked up once per inflated row, so recycled rows skip the findViewById calls.
	 */
	static class ViewHolder {
		public TextView time;
		public TextView chol;
		public TextView trig;
		public TextView hdl;
		public TextView ldl;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bloodlipid_table_list_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.chol = (TextView) convertView.findViewById(R.id.tv_zongdanguchun);
			holder.trig = (TextView) convertView.findViewById(R.id.tv_ganyousanzhi);
			holder.hdl = (TextView) convertView.findViewById(R.id.tv_gaomidu);
			holder.ldl = (TextView) convertView.findViewById(R.id.tv_dimidu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LocalBloodLipid record = getItem(position);
		String time = record.time;
		// A blank time shows nothing; any other value must parse as a long before formatAsSqlTime
		// formats it.
		holder.time.setText(StringHelper.isText(time) ? DateTimeFormatter.formatAsSqlTime(Long.parseLong(time)) : "");
		holder.chol.setText(record.getChol());
		holder.trig.setText(record.getTrig());
		holder.hdl.setText(record.getHdl());
		holder.ldl.setText(record.getLdl());
		return convertView;
	}
}
