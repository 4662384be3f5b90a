// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: draws one legend row of line keys at the top or bottom of the chart.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.xclcharts.chart.LnData;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class PlotLegendRender extends PlotLegend {

	private final XChart mChart;
	private final Paint mKeyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PlotLegendRender(XChart chart) {
		mChart = chart;
		mKeyPaint.setStrokeWidth(3);
	}

	public void renderLineKey(Canvas canvas, List<LnData> keys) {
		if (!mVisible || keys == null || keys.isEmpty()) return;
		float textHeight = mPaint.descent() - mPaint.ascent();
		float y = mVerticalAlign == XEnum.VerticalAlign.BOTTOM ? mChart.getBottom() - mPaint.descent() - 4
				: mChart.getTop() + textHeight;
		float x = mChart.getPlotArea().getLeft();
		float keyWidth = textHeight * 1.5f;
		for (LnData key : keys) {
			mKeyPaint.setColor(key.getLineColor());
			float midY = y - textHeight / 2 + mPaint.descent();
			canvas.drawLine(x, midY, x + keyWidth, midY, mKeyPaint);
			x += keyWidth + 4;
			String text = key.getLineKey() == null ? "" : key.getLineKey();
			canvas.drawText(text, x, y, mPaint);
			x += mPaint.measureText(text) + textHeight;
		}
	}
}
