// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: a crosshair through the last touched point.
package org.xclcharts.renderer.info;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.common.DrawHelper;
import org.xclcharts.renderer.XEnum;

public class DyLine {

	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private XEnum.DyLineStyle mStyle = XEnum.DyLineStyle.Cross;
	private XEnum.LineStyle mLineDrawStyle = XEnum.LineStyle.SOLID;
	private boolean mHasPoint;
	private boolean mInvalidate;
	private float mX;
	private float mY;

	public DyLine() {
		mLinePaint.setColor(Color.RED);
		mLinePaint.setStrokeWidth(2);
	}

	public void setCurrentXY(float x, float y) {
		if (!mHasPoint || Float.compare(x, mX) != 0 || Float.compare(y, mY) != 0) mInvalidate = true;
		mHasPoint = true;
		mX = x;
		mY = y;
	}

	/** True when the point moved since the line was last drawn. */
	public boolean isInvalidate() {
		return mInvalidate;
	}

	public void setDyLineStyle(XEnum.DyLineStyle style) {
		mStyle = style;
	}

	public void setLineDrawStyle(XEnum.LineStyle style) {
		mLineDrawStyle = style;
	}

	/** Draws the crosshair inside the given box. */
	public void render(Canvas canvas, float left, float top, float right, float bottom) {
		if (!mHasPoint || mStyle != XEnum.DyLineStyle.Cross) return;
		if (mX < left || mX > right || mY < top || mY > bottom) return;
		DrawHelper.getInstance().drawLine(mLineDrawStyle, mX, top, mX, bottom, canvas, mLinePaint);
		DrawHelper.getInstance().drawLine(mLineDrawStyle, left, mY, right, mY, canvas, mLinePaint);
		mInvalidate = false;
	}
}
