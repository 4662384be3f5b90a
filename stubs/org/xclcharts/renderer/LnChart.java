// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: base of line charts: category count and point lookup.
package org.xclcharts.renderer;

import java.util.List;

import org.xclcharts.event.click.PointPosition;

public abstract class LnChart extends AxesChart {

	protected int getCategoryAxisCount() {
		List<String> labels = categoryAxis.getDataSet();
		return labels == null ? 0 : labels.size();
	}

	/** The point whose click box (grown by extPointClickRange) holds the screen point, or null. */
	public PointPosition getPositionRecord(float x, float y) {
		return findPointRecord(x, y);
	}
}
