// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: one bar series: key, values, colour.
package org.xclcharts.chart;

import java.util.List;

public class BarData {

	private final String mKey;
	private final List<Double> mDataSet;
	private final Integer mColor;

	public BarData(String key, List<Double> dataSet, Integer color) {
		mKey = key;
		mDataSet = dataSet;
		mColor = color;
	}

	public List<Double> getDataSet() {
		return mDataSet;
	}

	Integer getColor() {
		return mColor;
	}
}
