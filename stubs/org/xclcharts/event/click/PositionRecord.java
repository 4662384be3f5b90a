// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: a clickable box with the series and item index it belongs to (screen coordinates).
package org.xclcharts.event.click;

import android.graphics.RectF;

public class PositionRecord {

	private final int mDataID;
	private final int mDataChildID;
	protected final RectF mRectF;

	protected PositionRecord(int dataID, int dataChildID, RectF rect) {
		mDataID = dataID;
		mDataChildID = dataChildID;
		mRectF = rect;
	}

	public int getDataID() {
		return mDataID;
	}

	public int getDataChildID() {
		return mDataChildID;
	}

	/** True when (x, y) lies in the box grown by ext on every side. */
	public boolean contains(float x, float y, float ext) {
		return x >= mRectF.left - ext && x <= mRectF.right + ext
				&& y >= mRectF.top - ext && y <= mRectF.bottom + ext;
	}
}
