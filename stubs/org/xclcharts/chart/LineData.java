// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: one line series: key, values, colour.
package org.xclcharts.chart;

import java.util.List;

public class LineData extends LnData {

	private final List<Double> mLinePoint;
	private float mItemLabelRotateAngle = 0f;

	public LineData(String key, List<Double> linePoint, int color) {
		setKeyAndColor(key, color);
		mLinePoint = linePoint;
	}

	public List<Double> getLinePoint() {
		return mLinePoint;
	}

	public float getItemLabelRotateAngle() {
		return mItemLabelRotateAngle;
	}
}
