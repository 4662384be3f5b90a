/*
 * Fills a stopped-medication history row from a DrugManagerModel. It maps the numeric category and
 * stop-cause codes to labels, formats the stop date and shortens the long manufacturer and
 * ingredient texts.
 */
package com.solmeza.healthe100.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.mymedication.mod.DrugManagerModel;
import com.solmeza.healthe100.utils.DateTimeFormatter;

public class HistoryMedicationHolder extends HealthE100BaseHolder<DrugManagerModel>{

	private TextView tv_category;
	private TextView tv_drug_name;
	private TextView tv_end_time;
	private TextView tv_stop_cause;
	private TextView tv_drug_mode;
	private TextView tv_drug_address;
	private TextView tv_drug_item3;
	
	public HistoryMedicationHolder(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View v = View.inflate(context, R.layout.listview_itme_history_mediction, null);
		tv_category = (TextView) v.findViewById(R.id.tv_category);
		tv_drug_name = (TextView) v.findViewById(R.id.tv_drug_name);
		tv_end_time = (TextView) v.findViewById(R.id.tv_end_time);
		tv_stop_cause = (TextView) v.findViewById(R.id.tv_stop_cause);
		tv_drug_mode = (TextView) v.findViewById(R.id.tv_drug_mode);
		tv_drug_address = (TextView) v.findViewById(R.id.tv_drug_address);
		tv_drug_item3 = (TextView) v.findViewById(R.id.tv_drug_item3);
		return v;
	}

	@Override
	public void setViewData(DrugManagerModel data) {
		tv_category.setText(getCategoryByCode(data.dateServiceType));
		tv_drug_name.setText(data.drugName);
		// endDay.time is text parsed as a long for DateTimeFormatter.formatAsSqlTime; non-numeric
		// text throws NumberFormatException.
		tv_end_time.setText("停服日期："+DateTimeFormatter.formatAsSqlTime(Long.parseLong(data.endDay.time)));
		tv_stop_cause.setText(getCauseByCode(data.item1));
		tv_drug_mode.setText("药品类别："+data.drugType);
		// Text longer than eight characters keeps its first eight plus "...", so a 10-character
		// value becomes 11 characters and exactly eight stays unchanged; item2 and item3 must be
		// non-null.
		String item2 = (data.item2.length() > 8) ? data.item2.substring(0, 8) + "..." : data.item2;
		tv_drug_address.setText("生产厂家："+item2);
		String item3 = (data.item3.length() > 8) ? data.item3.substring(0, 8) + "..." : data.item3;
		tv_drug_item3.setText("成分含量："+item3);
	}
	
	/**
	 * 类型转换
	 * @param categoryCode
	 * @return
	 */
	private String getCategoryByCode(String categoryCode){
		String retValue = "";
		// A non-numeric code throws NumberFormatException; a numeric code without a case, such as
		// 4 to 6 or 12, returns the empty string.
		switch (Integer.parseInt(categoryCode)) {

		case 0:
			retValue = "心电";
			break;
		case 1:
			retValue = "血压";
			break;
		case 2:
			retValue = "血氧";
			break;
		case 3:
			retValue = "血糖";
			break;
		case 7:
			retValue = "体质";
			break;
		case 8:
			retValue = "胆固醇";
			break;
		case 9:
			retValue = "尿酸";
			break;
		case 10:
			retValue = "其他";
			break;
		case 11:
			retValue = "血脂";
			break;
		default:
			break;
		}
		return retValue;
	}
	
	/**
	 * 类型转换
	 * @param causeCode
	 * @return
	 */
	private String getCauseByCode(String causeCode){
		String retValue = "";
		// Only codes 0 to 2 have labels; any other number returns the empty string, and
		// non-numeric text throws.
		switch (Integer.parseInt(causeCode)) {

		case 0:
			retValue = "遵医嘱换药";
			break;
		case 1:
			retValue = "病愈停服";
			break;
		case 2:
			retValue = "其他原因";
			break;
		default:
			break;
		}
		return retValue;
	}

}
