// Stand-in for MPAndroidChart, Feb-2015 snapshot (com.github.mikephil.charting), which no registry serves: the slices: entries, colours and the gap between slices.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet extends DataSet {

	private float mSliceSpace;
	private List<Integer> mColors = new ArrayList<Integer>();

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** Gap between slices, in degrees. */
	public void setSliceSpace(float degrees) {
		// The value is stored unchecked, whereas MPAndroidChart's PieDataSet clamps the gap to 0
		// to 45 degrees.
		mSliceSpace = degrees;
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	/** Colour of slice index (colours repeat). */
	public int getColor(int index) {
		if (mColors == null || mColors.isEmpty()) return Color.GRAY;
		return mColors.get(index % mColors.size());
	}
}
