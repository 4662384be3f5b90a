package com.solmeza.healthe100.view;

import android.content.Context;

import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;

/**
 * Builds a time-based line chart view from parallel x and y value arrays, one per legend title.
 */
public interface IStyleInterface {
	/**
	 * 获取线性报告图
	 * @param context
	 * @param legendTitles
	 * @param xValues
	 * @param yValues
	 * @param colors
	 * @param chartTitle
	 * @param xTitle
	 * @param yTitle
	 * @param xMin
	 * @param xMax
	 * @param linePointStyles
	 * @param yMin
	 * @param yMax
	 * @return
	 */
	public GraphicalView getTimeView(Context context, String[] legendTitles,
			List<double[]> xValues, List<double[]> yValues, int colors[],
			String chartTitle, String xTitle, String yTitle, int xMin,
			int xMax, PointStyle linePointStyles[], int yMin, int yMax);
}
