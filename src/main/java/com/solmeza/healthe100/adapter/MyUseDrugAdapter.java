/*
 * Lists current drug plans (DrugList) with a shortened drug name, a service type label, a
 * frequency such as 3次/周, a dose such as 2片/次, and a start day. Data arrives through addList and
 * is emptied by removeList. getView builds a fresh my_drug_list row each time and ignores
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

public class MyUseDrugAdapter extends BaseAdapter
{

	private Context context;
	/**
	 * Empty until addList runs, so the list shows no rows at first.
	 */
	private List<DrugList> list = new ArrayList<DrugList>();

	public MyUseDrugAdapter(Context context)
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
		View view = LayoutInflater.from(context).inflate(R.layout.my_drug_list,
				null);

		TextView drugName = (TextView) view.findViewById(R.id.drugItem);
		TextView textView = (TextView) view.findViewById(R.id.textItem);
		TextView countTime = (TextView) view.findViewById(R.id.timeCountItem);
		TextView counMin = (TextView) view.findViewById(R.id.timeHegItem);
		TextView startTime = (TextView) view.findViewById(R.id.drugTimeItem);
		DrugList item = list.get(position);
		// More than five characters are cut to five plus ..., so an eight-character name shows its
		// first five and the dots.
		if (item.drugName.length() > 5)
		{


			drugName.setText(item.drugName.substring(0, 5) + "...");
		}
		else{

			drugName.setText(item.drugName);
		}

		// Same service type codes as the history adapter: 0–3, 8, 9 and 10; any other code leaves
		// the label as inflated.
		if (item.dateServiceType.equals("0"))
		{
			textView.setText("心电");
		} else if (item.dateServiceType.equals("1"))
		{
			textView.setText("血压");
		} else if (item.dateServiceType.equals("2"))
		{
			textView.setText("血氧");
		} else if (item.dateServiceType.equals("3"))
		{
			textView.setText("血糖");
		} else if (item.dateServiceType.equals("8"))
		{
			textView.setText("胆固醇");
		} else if (item.dateServiceType.equals("9"))
		{
			textView.setText("尿酸");
		} else if (item.dateServiceType.equals("10"))
		{
			textView.setText("其他");
		}

		// drugPeriodUnit picks the period: 0 per day, 1 per week, 2 per month. With unit 1 and
		// drugPeriodTime 3 the text is 3次/周. Other codes leave the field as inflated.
		if (item.drugPeriodUnit.equals("0"))
		{
			countTime.setText(item.drugPeriodTime + "次/天");
		}else if (item.drugPeriodUnit.equals("1"))
		{
			countTime.setText(item.drugPeriodTime + "次/周");
		}
		else if (item.drugPeriodUnit.equals("2"))
		{
			countTime.setText(item.drugPeriodTime + "次/月");
		}

		// unit picks the dose form: 1 tablets, 2 pills, 3 capsules, 4 sachets, 5 millilitres, 6
		// milligrams. With unit 5 and periodCount 10 the text is 10毫升/次. Code 0 or any unlisted
		// code sets no text.
		if (item.unit.equals("1"))
		{
			counMin.setText(item.periodCount + "片/次");
		} else if (item.unit.equals("2"))
		{
			counMin.setText(item.periodCount + "丸/次");
		} else if (item.unit.equals("3"))
		{
			counMin.setText(item.periodCount + "粒/次");
		} else if (item.unit.equals("4"))
		{
			counMin.setText(item.periodCount + "袋/次");
		} else if (item.unit.equals("5"))
		{
			counMin.setText(item.periodCount + "毫升/次");
		} else if (item.unit.equals("6"))
		{
			counMin.setText(item.periodCount + "毫克/次");
		}

		startTime.setText(item.startDay);

		return view;
	}

	/**
	 * Keeps the caller's list by reference; the caller must notify the adapter to redraw.
	 */
	public void addList(List<DrugList> list)
	{
		this.list = list;
	}

	public void removeList()
	{
		list.clear();
	}

}
