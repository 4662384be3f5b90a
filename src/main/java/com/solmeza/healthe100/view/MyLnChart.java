/*
 * Adds only a protected bgType field with its setter to the XCL-Charts LineChart; reading the
 * field and all the drawing are left to subclasses.
 */
package com.solmeza.healthe100.view;

import org.xclcharts.chart.LineChart;

/**
 * Base of the app's own line charts (package chart), which draw the plot themselves; adds the chart's
 * background type, set together with their line type (1: several series, 2: one series whose dots
 * are coloured against the normal range).
 */
public abstract class MyLnChart extends LineChart {

	protected int bgType;

	public void setBgType(int bgType) {
		this.bgType = bgType;
	}
}
