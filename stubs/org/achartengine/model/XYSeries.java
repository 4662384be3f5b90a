// Stand-in for AChartEngine 1.1.0 (org.achartengine), which no registry serves: a titled list of (x, y) values.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

	private final String mTitle;
	private final List<double[]> mValues = new ArrayList<double[]>();

	public XYSeries(String title) {
		mTitle = title;
	}

	public void add(double x, double y) {
		// Points stay in insertion order, whereas AChartEngine keeps them sorted by x.
		mValues.add(new double[] { x, y });
	}

	public String getTitle() {
		return mTitle;
	}

	public int getItemCount() {
		return mValues.size();
	}

	public double getX(int index) {
		return mValues.get(index)[0];
	}

	public double getY(int index) {
		return mValues.get(index)[1];
	}
}
