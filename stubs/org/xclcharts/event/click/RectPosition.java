// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: a click record with its box.
package org.xclcharts.event.click;

import android.graphics.RectF;

public class RectPosition extends PositionRecord {

	protected RectPosition(int dataID, int dataChildID, RectF rect) {
		super(dataID, dataChildID, rect);
	}

	public RectF getRectF() {
		return mRectF;
	}
}
