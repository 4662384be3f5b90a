// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: click records, focus box and tooltip.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.info.ToolTip;

public abstract class EventChart extends XChart {

	private boolean mListenItemClick;
	private int mClickRange;
	private boolean mShowFocus;
	private RectF mFocusRect;
	private final Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ToolTip mToolTip = new ToolTip();
	private final List<PointPosition> mPointRecords = new ArrayList<PointPosition>();

	public EventChart() {
		mFocusPaint.setStyle(Paint.Style.STROKE);
		mFocusPaint.setStrokeWidth(3);
		mFocusPaint.setColor(Color.YELLOW);
	}

	public void ActiveListenItemClick() {
		mListenItemClick = true;
	}

	public boolean getListenItemClickStatus() {
		return mListenItemClick;
	}

	public void showClikedFocus() {
		mShowFocus = true;
	}

	/** Grows every click box by range pixels on each side. */
	public void extPointClickRange(int range) {
		mClickRange = range;
	}

	protected int getClickRange() {
		return mClickRange;
	}

	public ToolTip getToolTip() {
		return mToolTip;
	}

	public Paint getFocusPaint() {
		return mFocusPaint;
	}

	/** The box to outline on the next draw (screen coordinates). */
	public void showFocusRectF(RectF rect) {
		mFocusRect = rect;
	}

	/** Stores the click box of point childID of series dataID (screen coordinates, pan included). */
	protected void savePointRecord(int dataID, int childID, float x, float y, float left, float top, float right,
			float bottom) {
		mPointRecords.add(new PointPosition(dataID, childID, new RectF(left, top, right, bottom)));
	}

	protected PointPosition findPointRecord(float x, float y) {
		for (PointPosition record : mPointRecords) {
			if (record.contains(x, y, mClickRange)) return record;
		}
		return null;
	}

	@Override
	public void render(Canvas canvas) {
		mPointRecords.clear();
		super.render(canvas);
		if (mShowFocus && mFocusRect != null) canvas.drawRect(mFocusRect, mFocusPaint);
		mFocusRect = null;
		mToolTip.render(canvas);
	}
}
