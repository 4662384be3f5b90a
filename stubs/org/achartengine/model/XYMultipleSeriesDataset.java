// Stand-in for AChartEngine 1.1.0 (org.achartengine), which no registry serves: a list of series.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public XYMultipleSeriesDataset() {
	}

	public void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	/**
	 * Gives the live list, whereas AChartEngine returns an array of the series.
	 */
	public List<XYSeries> getSeries() {
		return mSeries;
	}
}
