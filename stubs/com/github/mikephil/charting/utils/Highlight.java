// Stand-in for MPAndroidChart, Feb-2015 snapshot (com.github.mikephil.charting), which no registry serves: which entry (x index) is highlighted.
package com.github.mikephil.charting.utils;

public class Highlight {

	private final int mXIndex;

	/**
	 * The constructor takes no data set index, unlike MPAndroidChart's Highlight.
	 */
	public Highlight(int xIndex) {
		mXIndex = xIndex;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
