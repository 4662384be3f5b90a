// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: draws each series as a polyline with dots and labels, and records the dots for clicks.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.common.DrawHelper;
import org.xclcharts.renderer.LnChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotDot;
import org.xclcharts.renderer.line.PlotLine;

public class LineChart extends LnChart {

	private LinkedList<LineData> mLineDataSet;
	private final List<LnData> mLegendKeys = new ArrayList<LnData>();

	public LineChart() {
	}

	@Override
	public XEnum.ChartType getType() {
		return XEnum.ChartType.LINE;
	}

	public void setCategories(List<String> categories) {
		categoryAxis.setDataBuilding(categories);
	}

	public void setDataSource(LinkedList<LineData> dataSet) {
		mLineDataSet = dataSet;
	}

	@Override
	protected void drawClipPlot(Canvas canvas) {
		mLegendKeys.clear();
		if (mLineDataSet == null) return;
		double range = dataAxis.getAxisRange();
		if (range <= 0) return;
		float left = plotArea.getLeft();
		float bottom = plotArea.getBottom();
		float height = getPlotScreenHeight();
		float step = getVerticalXSteps(getCategoryAxisCount());
		for (int id = 0; id < mLineDataSet.size(); id++) {
			LineData line = mLineDataSet.get(id);
			if (line == null || line.getLinePoint() == null) continue;
			List<Double> points = line.getLinePoint();
			PlotLine plotLine = line.getPlotLine();
			float[] xs = new float[points.size()];
			float[] ys = new float[points.size()];
			for (int i = 0; i < points.size(); i++) {
				double v = points.get(i) == null ? dataAxis.getAxisMin() : points.get(i);
				xs[i] = left + i * step;
				ys[i] = bottom - (float) ((v - dataAxis.getAxisMin()) / range) * height;
				if (i > 0)
					DrawHelper.getInstance().drawLine(line.getLineStyle(), xs[i - 1], ys[i - 1], xs[i], ys[i], canvas,
							plotLine.getLinePaint());
			}
			PlotDot dot = plotLine.getPlotDot();
			float r = dot.getDotRadius();
			for (int i = 0; i < points.size(); i++) {
				Paint dotPaint = plotLine.getDotPaint();
				if (dot.getDotStyle() == XEnum.DotStyle.DOT) canvas.drawCircle(xs[i], ys[i], r, dotPaint);
				else if (dot.getDotStyle() == XEnum.DotStyle.RECT)
					canvas.drawRect(xs[i] - r, ys[i] - r, xs[i] + r, ys[i] + r, dotPaint);
				savePointRecord(id, i, xs[i] + mMoveX, ys[i] + mMoveY, xs[i] - r + mMoveX, ys[i] - r + mMoveY,
						xs[i] + r + mMoveX, ys[i] + r + mMoveY);
				if (line.getLabelVisible() && points.get(i) != null)
					line.getPlotLabel().drawLabel(canvas, plotLine.getDotLabelPaint(),
							getFormatterItemLabel(points.get(i)), xs[i], ys[i] - r,
							line.getItemLabelRotateAngle(), line.getLineColor());
			}
			if (line.getLineKey() != null && line.getLineKey().length() > 0) mLegendKeys.add(line);
		}
	}

	@Override
	protected void drawClipLegend(Canvas canvas) {
		plotLegend.renderLineKey(canvas, mLegendKeys);
	}
}
