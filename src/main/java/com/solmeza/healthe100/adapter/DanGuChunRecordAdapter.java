/*
 * Shows one table row per chart data entry, with a formatted time and a cholesterol value, and
 * recycles row views through a holder stored as the view tag.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.ChartDataParser.CharDataLST;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.List;

public class DanGuChunRecordAdapter extends ArrayAdapter<CharDataLST> {

	private Context mContext;
	private LayoutInflater inflater;
	private List<CharDataLST> mLm = null;

	public DanGuChunRecordAdapter(Context context, List<CharDataLST> list) {
		super(context, 0, list);
		mContext = context;
		mLm = list;
		inflater = LayoutInflater.from(mContext);
	}

	static class ViewHolder {
		public TextView time;
		public TextView chol;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycles rows through the holder tag. Because of this, both fields are cleared below
		// before they are set, so no text is kept from the row that used the view before.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.danguchun_table_list_item,null);
			holder = new ViewHolder();

			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.chol = (TextView) convertView.findViewById(R.id.tv_danguchun);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// Reads the same list that was handed to the ArrayAdapter superclass, so positions line up
		// with the superclass's getCount.
		CharDataLST mLD = mLm.get(position);
		String time = mLD.time;
		holder.time.setText("");
		holder.chol.setText("");
		if(StringHelper.isText(time)){
			// The time text must be a whole number that fits a long, since parseLong throws
			// NumberFormatException on anything else.
			holder.time.setText(DateTimeFormatter.formatAsSqlTime(Long.parseLong(time)));
		}
		
		if(null != mLD.dataKV){
			// Appending "" turns the field into its string form, so a null reference becomes the
			// text "null" before the check runs.
			String chol = mLD.dataKV.cholestero + "";
			if(StringHelper.isText(chol)){
				holder.chol.setText(chol);
			}
		}

		return convertView;
	}

}
