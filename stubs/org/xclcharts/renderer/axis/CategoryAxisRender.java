// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: keeps the category labels and draws them under the plot.
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class CategoryAxisRender extends CategoryAxis {

	private List<String> mDataSet = new ArrayList<String>();

	public void setDataBuilding(List<String> dataSet) {
		mDataSet = dataSet;
	}

	public List<String> getDataSet() {
		return mDataSet;
	}

	/** Draws the line at y from left to right, and label i at xs[i]. */
	public void render(Canvas canvas, float left, float right, float y, float[] xs) {
		if (!mVisible) return;
		if (mAxisLineVisible) canvas.drawLine(left, y, right, y, mAxisPaint);
		Paint.Align old = mTickLabelPaint.getTextAlign();
		mTickLabelPaint.setTextAlign(Paint.Align.CENTER);
		float textY = y + mTickLabelMargin - mTickLabelPaint.ascent();
		for (int i = 0; i < xs.length && mDataSet != null && i < mDataSet.size(); i++) {
			if (mTickMarksVisible) canvas.drawLine(xs[i], y, xs[i], y + 5, mAxisPaint);
			String label = mDataSet.get(i);
			if (label != null) canvas.drawText(formatLabel(label), xs[i], textY, mTickLabelPaint);
		}
		mTickLabelPaint.setTextAlign(old);
	}
}
