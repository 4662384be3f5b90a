/*
 * Builds a non-interactive achartengine line chart view from one hardcoded series of ten points.
 * getBoolder fills an XYSeries from paired x and y arrays, styles it with one series renderer and
 * one multi-series renderer, and returns the chart view at full width and 200 px high.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * @desc 折线图
 * 
 */
public class XYSimpleView {                                    

	/**
	 * achartengine 血压折线图
	 * @param context
	 *            Context
	 * @return View 
	 */
	public static View getBoolder(Context context) {
		String[] titles = new String[] { "高血压", "低血压" };
		
		// x坐标值
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();

		x.add(new double[] { 0, 4, 8, 12, 16, 20 });
		y.add(new double[] { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130 });
		
		double[] valuesX = new double[] { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
		double[] valuesY = new double[] { 69, 70, 75, 80, 85, 75, 80, 77, 79, 78 };
	
		
		XYSeries series = new XYSeries(titles[0]);
		// The loop pairs values by index, so valuesY needs at least as many entries as valuesX;
		// here both hold ten, giving points (10,69) through (100,78).
		for(int i=0; i<valuesX.length; i++)
		{
			series.add(valuesX[i], valuesY[i]);
		}
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		
		int[] colors = new int[] { Color.rgb(0x4F,0x81,0xBD), Color.GREEN };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.DIAMOND};
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setLineWidth(6);
		r.setColor(colors[0]);
		r.setPointStyle(styles[0]);
		r.setFillPoints(true);
		
		//单个图标坐标显示大小
		r.setChartValuesTextSize(30);
		
		
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.addSeriesRenderer(r);
		
		//图标标题字体大小
		renderer.setChartTitleTextSize(44);
		// 设置坐标轴文字大小
		renderer.setLabelsTextSize(30);

		renderer.setBackgroundColor(Color.WHITE);
		renderer.setGridColor(Color.WHITE);
		renderer.setAntialiasing(false);
		
		//单个图标坐标显示大小
		renderer.setChartValuesTextSize(30);
		renderer.setShowAxes(false);
		renderer.setLegendTextSize(30);
		
		renderer.setShowGridX(true);
		// Later setters override earlier ones: the grid ends gray and the background ends with the
		// rgb colour set below.
		renderer.setGridColor(Color.GRAY);
		
		renderer.setLegendHeight(50);
		
		renderer.setBackgroundColor(Color.rgb(0xe9, 0x2c, 0x58));
		
		renderer.setDisplayValues(true);
		renderer.setFitLegend(true);
		
		// Click, zoom and pan are all turned off, so the returned view only displays the data.
		renderer.setClickEnabled(false);

		renderer.setZoomEnabled(false);
		renderer.setZoomButtonsVisible(false);
		
		renderer.setZoomInLimitY(1);
		renderer.setZoomInLimitX(1);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false);
		
		View chart = ChartFactory.getLineChartView(context, dataset, renderer);
		// FILL_PARENT width and a fixed 200 px height; a caller can replace these params when it
		// adds the view.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 200);
		chart.setLayoutParams(lp);

		return chart;
	}
	
	
}
