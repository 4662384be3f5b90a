package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 历史记录 of one measurement, chosen by the extra "type" (1 血压, 2 血氧, 3 血糖, 4 胆固醇, 5 尿酸):
 * the host of the Blood*ChartFragment and Blood*RecordFragment tabs.
 * For now it shows its title only.
 */
public class BloodPressHistoryRecord extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("历史记录");
		setContentView(title);
	}

	/**
	 * Asked by the record fragments for the records of dataType ("0" 血压, "1" 血糖, "3" 血氧,
	 * "8" 胆固醇, "9" 尿酸) from startTime to endTime (yyyy-MM-dd). Loads nothing yet.
	 */
	public void requestData(String dataType, String startTime, String endTime) {
	}
}
