// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: bar settings.
package org.xclcharts.renderer.bar;

public class Bar {

	private double mInnerMargin = 0.2d;

	/** Share (0..1) of a category slot left empty around its bars. */
	public void setBarInnerMargin(double margin) {
		mInnerMargin = margin;
	}

	public double getBarInnerMargin() {
		return mInnerMargin;
	}
}
