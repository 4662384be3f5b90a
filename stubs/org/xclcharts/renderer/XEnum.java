// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: only the constants the app uses.
package org.xclcharts.renderer;

public class XEnum {

	public enum ChartType { LINE, BAR }

	public enum DotStyle { DOT, RECT, HIDE }

	public enum LineStyle { SOLID, DASH }

	public enum Location { LEFT, BOTTOM }

	/**
	 * This stub has only HORIZONTAL, while XCL-Charts also defines VERTICAL and FREE.
	 */
	public enum PanMode { HORIZONTAL }

	public enum VerticalAlign { BOTTOM }

	public enum AxisTitleStyle { ENDPOINT }

	public enum DyInfoStyle { ROUNDRECT }

	public enum DyLineStyle { Cross }
}
