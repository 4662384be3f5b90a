/*
 * Builds an AChartEngine time chart from parallel inputs, where entry i of legendTitles, xValues,
 * yValues, colors and linePointStyles makes one series and its renderer. All of them therefore
 * need at least legendTitles.length entries, and each yValues array at least as many values as its
 * xValues array. The points are added in the order given. The shared renderer then sets the
 * titles, the fixed y bounds, black axes and labels, and x grid lines, and hides the zoom buttons.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Color;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 时间折线图：每个图例一条线，横坐标是时间（毫秒），按月-日标注。横坐标范围由数据决定，
 * 因为 int 的 xMin/xMax 装不下毫秒时间；纵坐标范围取 yMin 到 yMax。
 */
public class TimeChart implements IStyleInterface {

	@Override
	public GraphicalView getTimeView(Context context, String[] legendTitles,
			List<double[]> xValues, List<double[]> yValues, int[] colors,
			String chartTitle, String xTitle, String yTitle, int xMin,
			int xMax, PointStyle[] linePointStyles, int yMin, int yMax) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int i = 0; i < legendTitles.length; i++) {
			XYSeries series = new XYSeries(legendTitles[i]);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			for (int k = 0; k < xV.length; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);

			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(linePointStyles[i]);
			// Markers are drawn filled, in the series colour.
			r.setFillPoints(true);
			renderer.addSeriesRenderer(r);
		}
		renderer.setChartTitle(chartTitle);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setShowGridX(true);
		renderer.setZoomButtonsVisible(false);
		return ChartFactory.getTimeChartView(context, dataset, renderer, "MM-dd");
	}
}
