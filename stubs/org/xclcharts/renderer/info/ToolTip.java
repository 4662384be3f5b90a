// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: rows of text (with an optional dot) drawn in a box at a point, once.
package org.xclcharts.renderer.info;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotDot;

public class ToolTip extends DyInfo {

	private float mX;
	private float mY;
	private final List<PlotDot> mDots = new ArrayList<PlotDot>();
	private final List<String> mTexts = new ArrayList<String>();
	private final List<Paint> mPaints = new ArrayList<Paint>();

	public void setCurrentXY(float x, float y) {
		mX = x;
		mY = y;
	}

	public void addToolTip(String text, Paint paint) {
		addToolTip(null, text, paint);
	}

	public void addToolTip(PlotDot dot, String text, Paint paint) {
		mDots.add(dot);
		mTexts.add(text == null ? "" : text);
		mPaints.add(paint);
	}

	/** Draws the rows added since the last call, then forgets them. */
	public void render(Canvas canvas) {
		if (mTexts.isEmpty()) return;
		List<String> lines = new ArrayList<String>();
		List<Paint> linePaints = new ArrayList<Paint>();
		List<PlotDot> lineDots = new ArrayList<PlotDot>();
		for (int i = 0; i < mTexts.size(); i++) {
			String[] parts = mTexts.get(i).split("\n", -1);
			for (int j = 0; j < parts.length; j++) {
				lines.add(parts[j]);
				linePaints.add(mPaints.get(i));
				lineDots.add(j == 0 ? mDots.get(i) : null);
			}
		}
		float pad = 8;
		float width = 0;
		float height = 0;
		float[] rowHeights = new float[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			Paint p = linePaints.get(i);
			rowHeights[i] = p.descent() - p.ascent();
			float w = p.measureText(lines.get(i)) + (lineDots.get(i) != null ? rowHeights[i] : 0);
			width = Math.max(width, w);
			height += rowHeights[i];
		}
		RectF box = new RectF(mX, mY - height - 2 * pad, mX + width + 2 * pad, mY);
		if (mStyle == XEnum.DyInfoStyle.ROUNDRECT) canvas.drawRoundRect(box, 6, 6, mBackgroundPaint);
		else canvas.drawRect(box, mBackgroundPaint);
		float y = box.top + pad;
		for (int i = 0; i < lines.size(); i++) {
			Paint p = linePaints.get(i);
			float x = box.left + pad;
			if (lineDots.get(i) != null) {
				float r = rowHeights[i] / 3;
				float cx = x + r;
				float cy = y + rowHeights[i] / 2;
				if (lineDots.get(i).getDotStyle() == XEnum.DotStyle.RECT)
					canvas.drawRect(cx - r, cy - r, cx + r, cy + r, p);
				else if (lineDots.get(i).getDotStyle() != XEnum.DotStyle.HIDE)
					canvas.drawCircle(cx, cy, r, p);
				x += rowHeights[i];
			}
			canvas.drawText(lines.get(i), x, y - p.ascent(), p);
			y += rowHeights[i];
		}
		mDots.clear();
		mTexts.clear();
		mPaints.clear();
	}
}
