// Stand-in for AChartEngine 1.1.0 (org.achartengine), which no registry serves: colour and value text size of one series.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

	private int mColor = Color.BLUE;
	private float mChartValuesTextSize = 10;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setChartValuesTextSize(float size) {
		mChartValuesTextSize = size;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}
}
