// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: value axis range and steps.
package org.xclcharts.renderer.axis;

public class DataAxis extends XYAxis {

	protected double mAxisMin = 0d;
	protected double mAxisMax = 100d;
	protected double mAxisSteps = 10d;
	protected double mDetailModeSteps = 0d;

	public void setAxisMax(double max) {
		mAxisMax = max;
	}

	public void setAxisMin(double min) {
		mAxisMin = min;
	}

	public void setAxisSteps(double steps) {
		mAxisSteps = steps;
	}

	/** Kept as given; minor ticks are not drawn. */
	public void setDetailModeSteps(double steps) {
		mDetailModeSteps = steps;
	}

	public double getAxisMin() {
		return mAxisMin;
	}
}
