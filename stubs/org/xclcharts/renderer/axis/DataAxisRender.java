// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: draws the value axis on the left of the plot.
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class DataAxisRender extends DataAxis {

	public double getAxisRange() {
		return mAxisMax - mAxisMin;
	}

	/** Tick values from min to max by steps (at least min and max). */
	public List<Double> getTickValues() {
		List<Double> values = new ArrayList<Double>();
		double range = getAxisRange();
		if (mAxisSteps <= 0 || range <= 0) {
			values.add(mAxisMin);
			if (range > 0) values.add(mAxisMax);
			return values;
		}
		int n = (int) Math.min(1000, Math.round(range / mAxisSteps));
		for (int i = 0; i <= n; i++) values.add(mAxisMin + i * mAxisSteps);
		return values;
	}

	/** Draws the line at x from top to bottom, and each tick at its y. */
	public void render(Canvas canvas, float x, float top, float bottom, List<Double> values, float[] ys) {
		if (!mVisible) return;
		if (mAxisLineVisible) canvas.drawLine(x, bottom, x, top, mAxisPaint);
		Paint.Align old = mTickLabelPaint.getTextAlign();
		mTickLabelPaint.setTextAlign(Paint.Align.RIGHT);
		float half = (mTickLabelPaint.descent() - mTickLabelPaint.ascent()) / 2 - mTickLabelPaint.descent();
		for (int i = 0; i < ys.length; i++) {
			if (mTickMarksVisible) canvas.drawLine(x - 5, ys[i], x, ys[i], mAxisPaint);
			canvas.drawText(formatLabel(Double.toString(values.get(i))), x - mTickLabelMargin, ys[i] + half,
					mTickLabelPaint);
		}
		mTickLabelPaint.setTextAlign(old);
	}
}
