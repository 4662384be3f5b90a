/*
 * Builds an AChartEngine line chart view for one series of points, with the Y axis fixed from 13
 * to 40 and titled BMI. The constructor configures the renderer, fills the dataset from the point
 * array, and then creates a plain line chart or a time chart depending on the type of the first
 * point. GetView returns that view. The Set methods change the renderer after construction.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BrokenLineChart {
	private XYMultipleSeriesDataset ds;
	private XYMultipleSeriesRenderer render;
	private XYSeriesRenderer xyRender;
	private XYSeries series;
	private GraphicalView gv;
	private int EntityColors;
	private ChartPoint[] datas;
	private Context context;
	private String entity;

	/**
	 * @param Entity
	 *            纵坐标
	 * @param EntityColor
	 *            纵坐标线的颜色
	 * @param Datas
	 *            坐标
	 * @param dataNumAll
	 *            横坐标间隔的
	 * @param Context
	 */
	public BrokenLineChart(String Entity, int EntityColor, ChartPoint[] Datas,
			int dataNumAll, Context Context) {
		this.entity = Entity;
		this.EntityColors = EntityColor;
		this.datas = Datas;
		this.context = Context;
		// The renderer and dataset must both exist before the chart view is created below. The
		// array must be non-empty because element 0 decides the chart kind. If element 0 is
		// neither known point type, no view is created and GetView returns null.
		this.InitRender(dataNumAll);
		this.InitDataSet(datas);
		if (Datas[0] instanceof ChartPointOfDoubleAndDouble) {
			gv = ChartFactory.getLineChartView(this.context, this.ds,
					this.render);
		} else if (datas[0] instanceof ChartPointOfDateAndDouble) {
			// Time points are plotted by their millisecond value, and axis labels use the "h:mm a"
			// pattern, such as 9:05 AM.
			gv = ChartFactory.getTimeChartView(this.context, this.ds,
					this.render, "h:mm a");
		}
	}

	private void InitDataSet(ChartPoint[] datas) {
		this.ds = new XYMultipleSeriesDataset();
		this.series = new XYSeries(this.entity);
		// Every element is cast to the first element's type, so a mixed array throws
		// ClassCastException partway through the loop.
		if (datas[0] instanceof ChartPointOfDoubleAndDouble) {
			for (int i = 0; i < datas.length; i++) {
				ChartPointOfDoubleAndDouble data = (ChartPointOfDoubleAndDouble) datas[i];
				this.series.add(data.getX(), data.getY());
			}
		} else if (datas[0] instanceof ChartPointOfDateAndDouble) {
			for (int i = 0; i < datas.length; i++) {
				ChartPointOfDateAndDouble data = (ChartPointOfDateAndDouble) datas[i];
				// The Date is converted to milliseconds since the epoch to give the X value.
				this.series.add(data.getX().getTime(), data.getY());
			}
		}
		this.ds.addSeries(series);
	}
 
	private void InitRender(int dataNumAll) {
		// Margins are given in pixels as top, left, bottom, right, so {40, 80, 15, 15} leaves the
		// widest gap on the left for the Y labels and title.
		this.render = new XYMultipleSeriesRenderer();
		//坐标标题的字体大小
		this.render.setAxisTitleTextSize(16);
		//图表标题的文字大小
		this.render.setChartTitleTextSize(20);
		//图表标题的文字
		this.render.setChartTitle("\u56fe\u8868");
		//坐标刻度标签的字体大小
		this.render.setLabelsTextSize(15);
		//图例的字体大小
		this.render.setLegendTextSize(15);
		//设置视图之间的距离
		this.render.setMargins(new int[] { 40, 80, 15, 15 });
		//禁止X轴，Y轴平移
		this.render.setPanEnabled(false, false);
		//设置视图边部的颜色
		this.render.setMarginsColor(Color.argb(0, 0xff, 0, 0));
		//绘图的背景色
		this.render.setBackgroundColor(Color.TRANSPARENT);
		// Makes the renderer apply the transparent background set above. The margin color also has
		// alpha 0, so the surrounding layout shows through.
		this.render.setApplyBackgroundColor(true);
		//X轴的标签数量
		this.render.setXLabels(dataNumAll);
		//Y轴的标签数量
		this.render.setYLabels(12);
		//X轴的标签位置居中
		this.render.setXLabelsAlign(Paint.Align.CENTER);
		//Y轴的标签位置居右
		this.render.setYLabelsAlign(Paint.Align.RIGHT);
		//禁止缩放按钮
		this.render.setZoomButtonsVisible(false);
		//禁止X轴，Y轴的缩放
		this.render.setZoomEnabled(false, false);
		//启用X轴的网格
		this.render.setShowGridX(true);
		//设置网格颜色
		this.render.setGridColor(230230250);
		//XY坐标轴的颜色
		this.render.setAxesColor(android.graphics.Color.BLACK);
		//图例自适应
		this.render.setFitLegend(true);
		//Y轴的最大值，设置后会禁止视图自动调整
		this.render.setYAxisMax(40);
		// Together with the maximum above, this fixes the Y range at 13 to 40, so the axis does
		// not rescale to fit the data.
		this.render.setYAxisMin(13);
		//标签文字的颜色
		this.render.setLabelsColor(Color.BLACK);
		//X轴的坐标标题
		this.render.setXTitle("\u6b21\u6570");
		//Y轴的坐标标题
		this.render.setYTitle("BMI");
		//图表标签的字体颜色
		this.render.setLabelsColor(Color.BLACK);
		//添加数据呈现的坐标
		this.xyRender = new XYSeriesRenderer();
		//设置点的样式
		this.xyRender.setPointStyle(PointStyle.CIRCLE);
		//设置数据的颜色
		this.xyRender.setColor(this.EntityColors);
		//设置填充点颜色
		this.xyRender.setFillPoints(true);
		//将数据RENDER添加 到视图的RENDER中
		this.render.addSeriesRenderer(xyRender);
	}

	public View GetView() {
		// Null when the first point was of neither supported type.
		return this.gv;
	}

	// ------------------------调用的方法-----------------------------
	/**
	 * 设置坐标标题的字体大小
	 * 
	 * @param size
	 */
	public void SetAxisTextSize(int size) {
		this.render.setAxisTitleTextSize(size);
	}

	/**
	 * 设置图表标题的字体大小
	 * 
	 * @param size
	 */
	public void SetChartTitleTextSize(int size) {
		this.render.setChartTitleTextSize(size);
	}

	/**
	 * 设置图表的标题
	 * 
	 * @param Title
	 */
	public void SetChartTitle(String Title) {
		this.render.setChartTitle(Title);
	}

	/**
	 * 设置坐标刻度标签的字体大小
	 * 
	 * @param size
	 */
	public void SetLabelsTextSize(int size) {
		this.render.setLabelsTextSize(size);
	}

	/**
	 * 设置X,Y轴是否可以平移
	 * 
	 * @param X
	 * @param Y
	 */
	public void SetPanEnable(boolean X, boolean Y) {
		this.render.setPanEnabled(X, Y);
	}

	/**
	 * 设置是否显示网格
	 * 
	 * @param isshow
	 */
	public void SetShowGrid(boolean isshow) {
		this.render.setShowGrid(isshow);
	}

	/**
	 * 设置网格颜色
	 * 
	 * @param color
	 */
	public void SetBackgroundColor(int color) {
		// Changes the renderer's grid line color, not the chart background.
		this.render.setGridColor(color);
	}

	/**
	 * 设置XY轴的颜色
	 * 
	 * @param color
	 */
	public void SetAxesColor(int color) {
		this.render.setAxesColor(color);
	}

	public void SetMaxOfY(double max) {
		// Replaces the maximum of 40 set in InitRender.
		this.render.setYAxisMax(max);
	}

	public void SetMinOfX(double min) {
		// Sets the lower bound of the Y axis, replacing the 13 set in InitRender.
		this.render.setYAxisMin(min);
	}

	public void SetAlign(int[] alignsize) {
		// Takes four pixel values in the same top, left, bottom, right order as the default
		// margins.
		this.render.setMargins(alignsize);
	}

}
