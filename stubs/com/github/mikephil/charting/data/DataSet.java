// Stand-in for MPAndroidChart, Feb-2015 snapshot (com.github.mikephil.charting), which no registry serves: a labelled list of entries.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet {

	private final List<Entry> mYVals;
	/**
	 * The label is stored, but unlike in MPAndroidChart's DataSet, there is no getLabel to read
	 * it.
	 */
	private final String mLabel;

	public DataSet(List<Entry> yVals, String label) {
		mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
		mLabel = label;
	}

	public List<Entry> getYVals() {
		return mYVals;
	}

	/** All entries whose x index is xIndex. */
	public List<Entry> getEntriesForXIndex(int xIndex) {
		List<Entry> entries = new ArrayList<Entry>();
		for (Entry e : mYVals) {
			if (e.getXIndex() == xIndex) entries.add(e);
		}
		return entries;
	}
}
