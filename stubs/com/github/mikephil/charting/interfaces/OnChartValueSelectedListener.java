// Stand-in for MPAndroidChart, Feb-2015 snapshot (com.github.mikephil.charting), which no registry serves: slice selection callback.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex);

	void onNothingSelected();
}
