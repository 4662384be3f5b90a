/*
 * Lists past drug records (DrugHistoryList) with a shortened drug name, a service type label, a
 * stop-reason label and an end day. The caller supplies data with addList and empties it with
 * removeList. getView inflates a fresh my_drughistory_list row for each position and ignores
 * convertView.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branemex.health.e100.R;

import java.util.ArrayList;
import java.util.List;

public class MyDrugHisoryAdapter extends BaseAdapter
{

	private Context context;
	/**
	 * Starts empty so getCount returns 0 before addList is called.
	 */
	private List<DrugHistoryList> list = new ArrayList<DrugHistoryList>();

	public MyDrugHisoryAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_drughistory_list, null);

		TextView drugName = (TextView) view.findViewById(R.id.drughistoryItem);
		TextView dateServiceType = (TextView) view
				.findViewById(R.id.textDrugTypehistoryItem);
		TextView endDay = (TextView) view.findViewById(R.id.drughistoryTimeItem);
		TextView item1 = (TextView) view.findViewById(R.id.texthistoryItem);
		DrugHistoryList item = list.get(position);
		// A name longer than five characters shows its first five plus ..., so a seven-character
		// name becomes five characters and the dots. A name of exactly five characters shows in
		// full.
		if (item.drugName.length() > 5)
		{

			drugName.setText(item.drugName.substring(0, 5) + "...");
		}else{
			
			drugName.setText(item.drugName);
		}
		
		// Codes 0–3, 8, 9 and 10 map to labels; any other code leaves this view as it was
		// inflated.
		if (item.dateServiceType.equals("0"))
		{
			dateServiceType.setText("心电");
		} else if (item.dateServiceType.equals("1"))
		{
			dateServiceType.setText("血压");
		} else if (item.dateServiceType.equals("2"))
		{
			dateServiceType.setText("血氧");
		} else if (item.dateServiceType.equals("3"))
		{
			dateServiceType.setText("血糖");
		} else if (item.dateServiceType.equals("8"))
		{
			dateServiceType.setText("胆固醇");
		} else if (item.dateServiceType.equals("9"))
		{
			dateServiceType.setText("尿酸");
		} else if (item.dateServiceType.equals("10"))
		{
			dateServiceType.setText("其他");
		}

		// Reason codes: 0 is a change on doctor's advice, 1 is stopped after recovery, 2 is
		// another reason.
		if (item.item1.equals("0"))
		{
			item1.setText("遵医嘱换药");

		} else if (item.item1.equals("1"))
		{
			item1.setText("病愈停服");

		} else if (item.item1.equals("2"))
		{
			item1.setText("其他原因");
		}
		
		
		endDay.setText(item.endDay);

		return view;
	}

	/**
	 * Keeps the caller's list itself, not a copy. Neither this nor removeList refreshes the view,
	 * so the caller has to notify the adapter afterwards.
	 */
	public void addList(List<DrugHistoryList> list)
	{
		this.list = list;
	}

	/**
	 * Clears whatever list is current, which after addList is the caller's own list.
	 */
	public void removeList()
	{
		list.clear();
	}

}
