// Stand-in for AChartEngine 1.1.0 (org.achartengine), which no registry serves: line width and point style of one XY series.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private boolean mFillPoints;
	/** null draws no point markers. */
	private PointStyle mPointStyle;
	private float mLineWidth = 1;

	public XYSeriesRenderer() {
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public PointStyle getPointStyle() {
		// Defaults to null here, whereas AChartEngine defaults to PointStyle.POINT.
		return mPointStyle;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}
}
