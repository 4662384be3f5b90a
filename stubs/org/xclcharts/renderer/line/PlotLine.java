// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: the paints and dot of one line.
package org.xclcharts.renderer.line;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class PlotLine {

	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PlotDot mPlotDot = new PlotDot();

	public PlotLine() {
		mLinePaint.setStrokeWidth(3);
		mLinePaint.setColor(Color.BLUE);
		mDotPaint.setColor(Color.BLUE);
		mDotLabelPaint.setColor(Color.BLACK);
		mDotLabelPaint.setTextSize(18);
		mDotLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public Paint getLinePaint() {
		return mLinePaint;
	}

	public Paint getDotPaint() {
		return mDotPaint;
	}

	public Paint getDotLabelPaint() {
		return mDotLabelPaint;
	}

	public PlotDot getPlotDot() {
		return mPlotDot;
	}

	public XEnum.DotStyle getDotStyle() {
		return mPlotDot.getDotStyle();
	}

	public void setDotStyle(XEnum.DotStyle style) {
		mPlotDot.setDotStyle(style);
	}
}
