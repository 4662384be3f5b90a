// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: the shape and size of a line point.
package org.xclcharts.renderer.line;

import org.xclcharts.renderer.XEnum;

public class PlotDot {

	private XEnum.DotStyle mDotStyle = XEnum.DotStyle.DOT;
	private float mDotRadius = 5f;

	public PlotDot() {
	}

	public void setDotStyle(XEnum.DotStyle style) {
		mDotStyle = style;
	}

	public XEnum.DotStyle getDotStyle() {
		return mDotStyle;
	}

	public float getDotRadius() {
		return mDotRadius;
	}
}
