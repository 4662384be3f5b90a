// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: draws a solid or dashed line.
package org.xclcharts.common;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import org.xclcharts.renderer.XEnum;

public class DrawHelper {

	private static DrawHelper instance;

	public static synchronized DrawHelper getInstance() {
		if (instance == null) instance = new DrawHelper();
		return instance;
	}

	public void drawLine(XEnum.LineStyle style, float startX, float startY, float stopX, float stopY,
			Canvas canvas, Paint paint) {
		if (style == XEnum.LineStyle.DASH) {
			PathEffect old = paint.getPathEffect();
			paint.setPathEffect(new DashPathEffect(new float[] { 10, 6 }, 0));
			canvas.drawLine(startX, startY, stopX, stopY, paint);
			paint.setPathEffect(old);
		} else {
			canvas.drawLine(startX, startY, stopX, stopY, paint);
		}
	}
}
