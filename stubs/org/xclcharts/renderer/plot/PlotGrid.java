// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: grid lines and alternating row backgrounds.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.common.DrawHelper;
import org.xclcharts.renderer.XEnum;

public class PlotGrid {

	private final Paint mHorizontalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mVerticalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOddRowsBgColorPaint = new Paint();
	private final Paint mEvenRowsBgColorPaint = new Paint();
	private XEnum.LineStyle mHorizontalLineStyle = XEnum.LineStyle.SOLID;
	private XEnum.LineStyle mVerticalLineStyle = XEnum.LineStyle.SOLID;
	private boolean mHorizontalLinesVisible;
	private boolean mVerticalLinesVisible;
	private boolean mOddRowsVisible;
	private boolean mEvenRowsVisible;

	public PlotGrid() {
		mHorizontalLinePaint.setColor(Color.LTGRAY);
		mVerticalLinePaint.setColor(Color.LTGRAY);
		mOddRowsBgColorPaint.setColor(Color.rgb(0xee, 0xee, 0xee));
		mEvenRowsBgColorPaint.setColor(Color.rgb(0xf8, 0xf8, 0xf8));
	}

	public void showHorizontalLines() {
		mHorizontalLinesVisible = true;
	}

	public void showVerticalLines() {
		mVerticalLinesVisible = true;
	}

	public void showOddRowBgColor() {
		mOddRowsVisible = true;
	}

	public void showEvenRowBgColor() {
		mEvenRowsVisible = true;
	}

	public Paint getHorizontalLinePaint() {
		return mHorizontalLinePaint;
	}

	public Paint getVerticalLinePaint() {
		return mVerticalLinePaint;
	}

	public Paint getOddRowsBgColorPaint() {
		return mOddRowsBgColorPaint;
	}

	public Paint getEvenRowsBgColorPaint() {
		return mEvenRowsBgColorPaint;
	}

	public void setHorizontalLineStyle(XEnum.LineStyle style) {
		mHorizontalLineStyle = style;
	}

	public void setVerticalLineStyle(XEnum.LineStyle style) {
		mVerticalLineStyle = style;
	}

	/** ys: row lines from the bottom up; xs: column positions. */
	public void render(Canvas canvas, float left, float right, float[] ys, float[] xs, float top, float bottom) {
		for (int i = 0; i + 1 < ys.length; i++) {
			boolean odd = i % 2 == 0;
			if (odd && mOddRowsVisible) canvas.drawRect(left, ys[i + 1], right, ys[i], mOddRowsBgColorPaint);
			if (!odd && mEvenRowsVisible) canvas.drawRect(left, ys[i + 1], right, ys[i], mEvenRowsBgColorPaint);
		}
		DrawHelper helper = DrawHelper.getInstance();
		if (mHorizontalLinesVisible)
			for (float y : ys) helper.drawLine(mHorizontalLineStyle, left, y, right, y, canvas, mHorizontalLinePaint);
		if (mVerticalLinesVisible)
			for (float x : xs) helper.drawLine(mVerticalLineStyle, x, top, x, bottom, canvas, mVerticalLinePaint);
	}
}
