package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.Window;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.view.LineChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看运动热量和饮食热量历史
 */
public class ShowHistoryChartActivity extends BaseActivity {

	private LineChartView lcv_history;

	private List<String> dateList;// 日期

	/** 运动热量 */
	private List<Integer> sportsHistoryList;

	/** 饮食热量 */
	private List<Integer> dietHistoryList;

	/** 缩减日期：月-日 */
	private List<String> dateList_temp;

	/** 运动热量(浮点数) */
	private List<Double> sportsHistoryList_double;

	/** 饮食热量(浮点数) */
	private List<Double> dietHistoryList_double;

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dateList = this.getIntent().getStringArrayListExtra(
				"dateList");
		sportsHistoryList = this.getIntent()
				.getIntegerArrayListExtra("sportsHistoryList");
		dietHistoryList = this.getIntent()
				.getIntegerArrayListExtra("dietHistoryList");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.root_history_chart);

		setupRootLayout();
		loadData();
	}

	private void loadData() {
		// 缩减日期：月-日
		dateList_temp = new ArrayList<String>();
		for (String oldDate : dateList) {
			dateList_temp.add(oldDate.substring(oldDate.indexOf("-") + 1));
		}
		dateList = null;

		sportsHistoryList_double = new ArrayList<Double>();
		for (int value : sportsHistoryList) {
			sportsHistoryList_double.add((double) value);
		}

		dietHistoryList_double = new ArrayList<Double>();
		for (int value : dietHistoryList) {
			dietHistoryList_double.add((double) value);
		}
		// 获得图表中运动热量和饮食热量的最大值
		int sportsMaxValue = getMaxValue(sportsHistoryList);
		int dietMaxValue = getMaxValue(dietHistoryList);
		sportsHistoryList = null;
		dietHistoryList = null;
		int chartMax = 0;
		if (sportsMaxValue > dietMaxValue) {
			// 小于1000，默认最大值为1000
			chartMax = (sportsMaxValue / 1000 + 1) * 1000;
		} else {
			// 小于1000，默认最大值为1000
			chartMax = (dietMaxValue / 1000 + 1) * 1000;
		}
		chartMax = chartMax + 1000;
		lcv_history.setChartLabels(dateList_temp);
		lcv_history.setChartDataSet(sportsHistoryList_double,
				dietHistoryList_double);
		lcv_history.setChartRender(chartMax);
	}

	private void setupRootLayout() {
		lcv_history = (LineChartView) this.findViewById(R.id.lcv_history);
	}

	private int getMaxValue(List<Integer> list) {
		int retValue = 0;
		for (int value : list) {
			if (retValue < value) {
				retValue = value;
			}
		}
		return retValue;
	}

}
