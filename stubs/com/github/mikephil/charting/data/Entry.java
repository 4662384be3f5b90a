// Stand-in for MPAndroidChart, Feb-2015 snapshot (com.github.mikephil.charting), which no registry serves: one value at an x index.
package com.github.mikephil.charting.data;

public class Entry {

	/**
	 * An Entry is fixed once built, whereas MPAndroidChart's Entry has setVal and setXIndex.
	 */
	private final float mVal;
	private final int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
