// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: key, colour, style, line, label settings of one line series.
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotLine;
import org.xclcharts.renderer.plot.PlotLabel;

public class LnData {

	private String mLineKey;
	private int mLineColor;
	/**
	 * This stub has no setter for the line style, so every series keeps SOLID and is drawn
	 * unbroken; the library's LnData offers setLineStyle, which can switch a series to a dashed
	 * line.
	 */
	private XEnum.LineStyle mLineStyle = XEnum.LineStyle.SOLID;
	private boolean mLabelVisible;
	private final PlotLine mPlotLine = new PlotLine();
	private final PlotLabel mPlotLabel = new PlotLabel();

	void setKeyAndColor(String key, int color) {
		mLineKey = key;
		mLineColor = color;
		mPlotLine.getLinePaint().setColor(color);
		mPlotLine.getDotPaint().setColor(color);
	}

	public String getLineKey() {
		return mLineKey;
	}

	public int getLineColor() {
		return mLineColor;
	}

	public XEnum.LineStyle getLineStyle() {
		return mLineStyle;
	}

	public PlotLine getPlotLine() {
		return mPlotLine;
	}

	public PlotLabel getPlotLabel() {
		return mPlotLabel;
	}

	public Paint getLinePaint() {
		return mPlotLine.getLinePaint();
	}

	public Paint getDotLabelPaint() {
		return mPlotLine.getDotLabelPaint();
	}

	public void setDotStyle(XEnum.DotStyle style) {
		mPlotLine.setDotStyle(style);
	}

	public void setLabelVisible(boolean visible) {
		mLabelVisible = visible;
	}

	public boolean getLabelVisible() {
		return mLabelVisible;
	}
}
