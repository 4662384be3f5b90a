// Stand-in for AChartEngine 1.1.0 (org.achartengine), which no registry serves: the point marker shapes the app uses.
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * AChartEngine also defines X, TRIANGLE, SQUARE and POINT.
	 */
	CIRCLE, DIAMOND
}
