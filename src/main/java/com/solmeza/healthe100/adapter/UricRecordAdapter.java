/*
 * Shows uric records from chart data as time and value rows. Each new row inflates
 * niaosuan_table_list_item once and caches its two TextViews in a ViewHolder tag, which recycled
 * rows reuse.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.List;

public class UricRecordAdapter extends ArrayAdapter<ChartDataParser.CharDataLST>
{
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * The same list is passed to super, so getView reads the very list that ArrayAdapter counts.
	 */
	private List<ChartDataParser.CharDataLST> mLm;

	public UricRecordAdapter(Context context, List<ChartDataParser.CharDataLST> data)
	{
		super(context, 0, data);
		this.mContext = context;
		this.mLm = data;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.niaosuan_table_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.niaosuan = (TextView) convertView.findViewById(R.id.tv_niaosuan);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ChartDataParser.CharDataLST record = mLm.get(position);

		String time = record.time;

		// time is parsed as a long, so a non-numeric value throws; a null or empty time leaves a
		// recycled row's earlier text in place.
		if (StringHelper.isText(time))
			viewHolder.time.setText(DateTimeFormatter.formatAsSqlTime(Long.parseLong(time)));

		// The value is set only when dataKV is present; without it, the view keeps whatever text
		// it had before.
		if (record.dataKV != null)
		{
			String niaosuan = record.dataKV.uric + "";
			if (StringHelper.isText(niaosuan))
				viewHolder.niaosuan.setText(niaosuan);
		}

		return convertView;

	}

	static class ViewHolder
	{
		public TextView time, niaosuan;
	}
}
