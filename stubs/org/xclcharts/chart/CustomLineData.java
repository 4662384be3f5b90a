// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: a reference line (label, value, colour).
package org.xclcharts.chart;

public class CustomLineData {

	private final String mLabel;
	private final Double mValue;
	private final int mColor;

	public CustomLineData(String label, Double value, int color) {
		mLabel = label;
		mValue = value;
		mColor = color;
	}

	public String getLabel() {
		return mLabel;
	}

	public Double getValue() {
		return mValue;
	}

	public int getColor() {
		return mColor;
	}
}
