// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: draws horizontal reference lines at given values.
package org.xclcharts.renderer.line;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.renderer.axis.DataAxisRender;
import org.xclcharts.renderer.plot.PlotAreaRender;

public class PlotCustomLine {

	private List<CustomLineData> mCustomLines;
	private DataAxisRender mDataAxis;
	private PlotAreaRender mPlotArea;
	private float mAxisScreenHeight;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PlotCustomLine() {
		mPaint.setStrokeWidth(2);
		mPaint.setTextSize(18);
	}

	public void setCustomLines(List<CustomLineData> customLines) {
		mCustomLines = customLines;
	}

	public void setVerticalPlot(DataAxisRender dataAxis, PlotAreaRender plotArea, float axisScreenHeight) {
		mDataAxis = dataAxis;
		mPlotArea = plotArea;
		mAxisScreenHeight = axisScreenHeight;
	}

	public void renderVerticalCustomlinesDataAxis(Canvas canvas) {
		if (mCustomLines == null || mDataAxis == null || mPlotArea == null) return;
		double range = mDataAxis.getAxisRange();
		if (range <= 0) return;
		float left = mPlotArea.getLeft();
		float right = mPlotArea.getRight() + mPlotArea.getExtWidth();
		for (CustomLineData line : mCustomLines) {
			if (line == null || line.getValue() == null) continue;
			float y = mPlotArea.getBottom()
					- (float) ((line.getValue() - mDataAxis.getAxisMin()) / range * mAxisScreenHeight);
			mPaint.setColor(line.getColor());
			canvas.drawLine(left, y, right, y, mPaint);
			if (line.getLabel() != null) canvas.drawText(line.getLabel(), left + 4, y - 4, mPaint);
		}
	}
}
