// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: the titles of the value and category axes.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class AxisTitle {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mLeftTitle;
	private String mLowerTitle;
	/** null centres the titles on their axes; ENDPOINT puts them at the axis ends. */
	private XEnum.AxisTitleStyle mStyle;

	public AxisTitle() {
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(20);
	}

	public void setAxisTitleStyle(XEnum.AxisTitleStyle style) {
		mStyle = style;
	}

	public void setLeftAxisTitle(String title) {
		mLeftTitle = title;
	}

	public void setLowerAxisTitle(String title) {
		mLowerTitle = title;
	}

	/** Draws the titles around the plot box (left, top, right, bottom) of a chart ending at chartBottom. */
	public void render(Canvas canvas, float left, float top, float right, float bottom, float chartLeft,
			float chartBottom) {
		Paint.Align old = mPaint.getTextAlign();
		if (mStyle == XEnum.AxisTitleStyle.ENDPOINT) {
			if (mLeftTitle != null) {
				mPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(mLeftTitle, left, top - mPaint.descent() - 4, mPaint);
			}
			if (mLowerTitle != null) {
				mPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(mLowerTitle, right, chartBottom - mPaint.descent(), mPaint);
			}
		} else {
			mPaint.setTextAlign(Paint.Align.CENTER);
			if (mLeftTitle != null) {
				float x = chartLeft - mPaint.ascent();
				float y = (top + bottom) / 2;
				canvas.save();
				canvas.rotate(-90, x, y);
				canvas.drawText(mLeftTitle, x, y, mPaint);
				canvas.restore();
			}
			if (mLowerTitle != null)
				canvas.drawText(mLowerTitle, (left + right) / 2, chartBottom - mPaint.descent(), mPaint);
		}
		mPaint.setTextAlign(old);
	}
}
