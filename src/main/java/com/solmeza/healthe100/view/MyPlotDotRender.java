/*
 * A stateless renderer shared through a lazily created singleton. getInstance is synchronized, so
 * concurrent first calls still create only one instance.
 */
package com.solmeza.healthe100.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotDot;

/**
 * Draws a line chart's point: the given bubble bitmap centred on it, or, without a bitmap, the
 * dot's own shape in the dot paint.
 */
public class MyPlotDotRender {

	private static MyPlotDotRender instance;

	private MyPlotDotRender() {
	}

	public static synchronized MyPlotDotRender getInstance() {
		if (instance == null) {
			instance = new MyPlotDotRender();
		}
		return instance;
	}

	public void renderDot(Canvas canvas, PlotDot pDot, float cx, float cy, Paint paint, Bitmap bitmap) {
		if (bitmap != null) {
			// Subtracting half the bitmap size centres it on the point: a 40x20 bubble at (100,
			// 50) is drawn from (80, 40).
			canvas.drawBitmap(bitmap, cx - bitmap.getWidth() / 2f, cy - bitmap.getHeight() / 2f, paint);
			return;
		}
		float radius = pDot.getDotRadius();
		// Only the DOT and RECT styles are drawn; any other style draws nothing here.
		if (pDot.getDotStyle() == XEnum.DotStyle.DOT) {
			canvas.drawCircle(cx, cy, radius, paint);
		} else if (pDot.getDotStyle() == XEnum.DotStyle.RECT) {
			canvas.drawRect(cx - radius, cy - radius, cx + radius, cy + radius, paint);
		}
	}
}
