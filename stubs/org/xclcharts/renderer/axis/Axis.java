// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: axis visibility and paints.
package org.xclcharts.renderer.axis;

import android.graphics.Color;
import android.graphics.Paint;

public class Axis {

	protected final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mTickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected boolean mVisible = true;
	protected boolean mAxisLineVisible = true;
	protected boolean mTickMarksVisible = true;

	public Axis() {
		mAxisPaint.setColor(Color.BLACK);
		mAxisPaint.setStrokeWidth(2);
		mTickLabelPaint.setColor(Color.DKGRAY);
		mTickLabelPaint.setTextSize(18);
	}

	public Paint getTickLabelPaint() {
		return mTickLabelPaint;
	}

	/** Hides the whole axis: line, tick marks and labels. */
	public void hide() {
		mVisible = false;
	}

	public void hideAxisLine() {
		mAxisLineVisible = false;
	}

	public void hideTickMarks() {
		mTickMarksVisible = false;
	}
}
