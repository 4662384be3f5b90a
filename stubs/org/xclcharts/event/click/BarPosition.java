// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: the click record of a bar.
package org.xclcharts.event.click;

import android.graphics.RectF;

public class BarPosition extends RectPosition {

	public BarPosition(int dataID, int dataChildID, RectF rect) {
		super(dataID, dataChildID, rect);
	}
}
