// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: a value label drawn above a point, boxed unless hidden.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class PlotLabel {

	private boolean mBoxVisible = true;
	private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PlotLabel() {
		mBoxPaint.setStyle(Paint.Style.STROKE);
	}

	public void hideBox() {
		mBoxVisible = false;
	}

	public void drawLabel(Canvas canvas, Paint paint, String text, float x, float y, float angle, int color) {
		if (text == null || text.length() == 0) return;
		float baseY = y - 8;
		canvas.save();
		if (angle != 0) canvas.rotate(angle, x, y);
		if (mBoxVisible) {
			float w = paint.measureText(text);
			float startX = x;
			if (paint.getTextAlign() == Paint.Align.CENTER) startX = x - w / 2;
			else if (paint.getTextAlign() == Paint.Align.RIGHT) startX = x - w;
			mBoxPaint.setColor(color);
			canvas.drawRect(new RectF(startX - 3, baseY + paint.ascent() - 3, startX + w + 3, baseY + paint.descent() + 3),
					mBoxPaint);
		}
		canvas.drawText(text, x, baseY, paint);
		canvas.restore();
	}
}
