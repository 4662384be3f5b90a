/*
 * Binds each chart record to one row of a list, showing its time, its spo2 value and its pr value.
 * The time string is parsed as a long and formatted with DateTimeFormatter. The two values come
 * from the record's dataKV. A ViewHolder stored as the row's tag keeps the three text views, so a
 * recycled row skips the findViewById lookups.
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

public class  XieYangRecordAdapter extends ArrayAdapter<ChartDataParser.CharDataLST> {

	private Context mContext;
	/**
	 * This is the same list handed to the ArrayAdapter constructor, so getView reads from the list
	 * whose size the adapter reports.
	 */
	private List<ChartDataParser.CharDataLST> mLm;
	private LayoutInflater inflater;

	public XieYangRecordAdapter(Context context, List<ChartDataParser.CharDataLST> lst) {
		super(context, 0, lst);
		this.mContext = context;
		this.mLm = lst;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.xueyang_table_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			
			viewHolder.baohedu = (TextView) convertView.findViewById(R.id.tv_baohedu);
			viewHolder.mailv = (TextView) convertView.findViewById(R.id.mailv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only fields that pass the isText checks are written. A recycled row keeps whatever text
		// those views already held.
		ChartDataParser.CharDataLST record = mLm.get(position);
		
	    String time=record.time;
    	if(StringHelper.isText(time)){
    		// The time text must be numeric, because Long.parseLong throws NumberFormatException
    		// on any other non-empty text.
    		viewHolder.time.setText(DateTimeFormatter.formatAsSqlTime(Long.parseLong(time)));
    	}
		if(record.dataKV!=null){
			// Concatenating with "" never yields null: a null reference field renders as the text
			// null and a number as its digits.
			String baohedu= record.dataKV.spo2+"";
			if(StringHelper.isText(baohedu)){
				viewHolder.baohedu.setText(baohedu);
			}
			String pr= record.dataKV.pr+"";
			if(StringHelper.isText(pr)){
				viewHolder.mailv.setText(pr);
			}
		}
		return convertView;
	}
	
	static class ViewHolder {
		public TextView time, baohedu, mailv;

	}

}
