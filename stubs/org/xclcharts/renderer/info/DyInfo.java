// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: the box behind a tooltip.
package org.xclcharts.renderer.info;

import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class DyInfo {

	protected final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** null draws a plain rectangle. */
	protected XEnum.DyInfoStyle mStyle;

	public DyInfo() {
		mBackgroundPaint.setColor(Color.WHITE);
		mBackgroundPaint.setStyle(Paint.Style.FILL);
	}

	public Paint getBackgroundPaint() {
		return mBackgroundPaint;
	}

	public void setStyle(XEnum.DyInfoStyle style) {
		mStyle = style;
	}
}
