/*
 * Shows heart-rate history records as list rows, each with a formatted time, a colour-coded rate
 * and a read/unread marker. The caller fills the adapter through addList and empties it through
 * removeList, and the ListView then calls getCount and getView to build rows from the held list.
 * The list given to addList is held directly rather than copied, so the adapter and the caller
 * share one list object.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.HeartHistoryListData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 心率历史记录列表适配器
 * 
 */
public class HeartHistoryRecordListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so getCount returns 0 until addList is called.
	 */
	private List<HeartHistoryListData> list = new ArrayList<HeartHistoryListData>();

	public HeartHistoryRecordListAdapter(Context context) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Rows are inflated only when there is no recycled view; a reused view keeps its children
		// and just gets new values below.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.my_hearthistory_list, null);
		}
		if (view != null) {
			TextView NumberTime = (TextView) view
					.findViewById(R.id.heartHisoryTextView04);
			TextView NumberHeartRate = (TextView) view
					.findViewById(R.id.heartHisoryTextView06);
			LinearLayout heartifTranslation = (LinearLayout) view
					.findViewById(R.id.heartHistoryifTranslation);
			TextView heartifTranslationText = (TextView) view
					.findViewById(R.id.heartHistoryifTranslationText);

			HeartHistoryListData item = list.get(position);
			SimpleDateFormat sdfx = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			String nowTime = "";
			
			try {
				// Reparses the stored dash-separated timestamp and rewrites it in the
				// year/month/day character form; if parsing fails the stack trace is printed and
				// the time cell is left blank.
				nowTime = sdfx.format(sdfh.parse(item.getIdTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			NumberTime.setText(nowTime);
			NumberHeartRate.setText(String.valueOf(item.heartRate));
			// The range is inclusive on both ends: 60 and 100 show green, while 59 or 101 show
			// red.
			if (Integer.valueOf(item.heartRate) <= 100
					&& Integer.valueOf(item.heartRate) >= 60) {
				NumberHeartRate.setTextColor(context.getResources().getColor(R.color.history_color_green));
			} else {
				NumberHeartRate.setTextColor(context.getResources().getColor(R.color.history_color_red));
			}
			
			// Only the value "1" shows the marker layout; any other value hides the whole layout,
			// so the text set in the else branch is not seen.
			if(item.ifTranslation.equals("1"))
			{
				heartifTranslation.setVisibility(View.VISIBLE);
				heartifTranslationText.setText("已判读");
			}
			else
			{
				heartifTranslation.setVisibility(View.GONE);
				heartifTranslationText.setText("未判读");
			}
				
		}
		return view;
	}

	public void addList(List<HeartHistoryListData> list) {
		this.list = list;
	}

	/**
	 * Clears the held list in place, and that is the same list object last passed to addList.
	 */
	public void removeList() {
		this.list.clear();
	}

}
