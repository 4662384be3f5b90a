// Stand-in for the app's own org.xclcharts.chart.SleepMonitorBarChart, which is in no XCL-Charts release; written from its one user (X100SleepMonitorView): a BarChart that returns its categories and shades the selected one.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

public class SleepMonitorBarChart extends BarChart {

	private String mCurrentLabel;
	private final Paint mCurrentPaint = new Paint();

	public SleepMonitorBarChart() {
		mCurrentPaint.setColor(Color.argb(40, 0, 0, 0));
	}

	public List<String> getCategories() {
		return categoryAxis.getDataSet();
	}

	/** Marks the category with this label as selected. */
	public void setCurrentLable(String label) {
		mCurrentLabel = label;
	}

	@Override
	protected void drawClipPlot(Canvas canvas) {
		List<String> labels = getCategories();
		if (mCurrentLabel != null && labels != null) {
			int index = labels.indexOf(mCurrentLabel);
			if (index >= 0) {
				float slot = getPlotScreenWidth() / labels.size();
				float x = plotArea.getLeft() + index * slot;
				canvas.drawRect(x, plotArea.getTop(), x + slot, plotArea.getBottom(), mCurrentPaint);
			}
		}
		super.drawClipPlot(canvas);
	}
}
