// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: draws the bar series side by side in each category slot, records the bars for clicks, and draws reference lines.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.AxesChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.bar.Bar;
import org.xclcharts.renderer.line.PlotCustomLine;

public class BarChart extends AxesChart {

	private final Bar mBar = new Bar();
	private List<BarData> mBarDataSet;
	private final PlotCustomLine mCustomLine = new PlotCustomLine();
	private final List<BarPosition> mBarRecords = new ArrayList<BarPosition>();
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChart() {
	}

	@Override
	public XEnum.ChartType getType() {
		return XEnum.ChartType.BAR;
	}

	public Bar getBar() {
		return mBar;
	}

	public void setCategories(List<String> categories) {
		categoryAxis.setDataBuilding(categories);
	}

	public void setDataSource(List<BarData> dataSet) {
		mBarDataSet = dataSet;
	}

	public void setCustomLines(List<CustomLineData> customLines) {
		mCustomLine.setCustomLines(customLines);
	}

	/** The bar whose box (grown by extPointClickRange) holds the screen point, or null. */
	public BarPosition getPositionRecord(float x, float y) {
		for (BarPosition record : mBarRecords) {
			if (record.contains(x, y, getClickRange())) return record;
		}
		return null;
	}

	@Override
	protected void drawClipPlot(Canvas canvas) {
		mBarRecords.clear();
		List<String> labels = categoryAxis.getDataSet();
		int count = labels == null ? 0 : labels.size();
		double range = dataAxis.getAxisRange();
		// Only vertical bars without value labels are drawn here, whereas XCL-Charts can also draw
		// horizontal bars and item labels.
		if (mBarDataSet != null && count > 0 && range > 0 && !mBarDataSet.isEmpty()) {
			float left = plotArea.getLeft();
			float bottom = plotArea.getBottom();
			float height = getPlotScreenHeight();
			float slot = getPlotScreenWidth() / count;
			float groupWidth = slot * (float) (1 - mBar.getBarInnerMargin());
			float barWidth = groupWidth / mBarDataSet.size();
			for (int id = 0; id < mBarDataSet.size(); id++) {
				BarData data = mBarDataSet.get(id);
				if (data == null || data.getDataSet() == null) continue;
				mBarPaint.setColor(data.getColor() == null ? Color.BLUE : data.getColor());
				for (int i = 0; i < data.getDataSet().size() && i < count; i++) {
					Double v = data.getDataSet().get(i);
					if (v == null) continue;
					float x = left + i * slot + (slot - groupWidth) / 2 + id * barWidth;
					float y = bottom - (float) ((v - dataAxis.getAxisMin()) / range) * height;
					RectF bar = new RectF(x, Math.min(y, bottom), x + barWidth, Math.max(y, bottom));
					canvas.drawRect(bar, mBarPaint);
					mBarRecords.add(new BarPosition(id, i,
							new RectF(bar.left + mMoveX, bar.top + mMoveY, bar.right + mMoveX, bar.bottom + mMoveY)));
				}
			}
		}
		mCustomLine.setVerticalPlot(dataAxis, plotArea, getAxisScreenHeight());
		mCustomLine.renderVerticalCustomlinesDataAxis(canvas);
	}

	/** Bar keys are not drawn in a legend (the app hides it). */
	@Override
	protected void drawClipLegend(Canvas canvas) {
	}
}
