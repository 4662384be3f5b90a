// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: legend visibility, place and paint.
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class PlotLegend {

	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected boolean mVisible = true;
	/** null puts the legend at the top. */
	protected XEnum.VerticalAlign mVerticalAlign;

	public PlotLegend() {
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(18);
	}

	public void hide() {
		mVisible = false;
	}

	public void setVerticalAlign(XEnum.VerticalAlign align) {
		mVerticalAlign = align;
	}

	public Paint getPaint() {
		return mPaint;
	}
}
