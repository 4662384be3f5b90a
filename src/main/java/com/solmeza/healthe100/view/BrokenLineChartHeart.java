/*
 * Builds an AChartEngine line chart view for one series, constructed the same way as
 * BrokenLineChart but with a Y range fixed at 40 to 130 and its own Y axis title. The constructor
 * configures the renderer, loads the points into a dataset, and creates a line or time chart
 * depending on the type of the first point. GetView hands out that view, and the Set methods
 * adjust the renderer afterwards.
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

public class BrokenLineChartHeart {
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
	 *            横(纵)坐标
	 * @param EntityColor
	 *            横(纵)坐标线的颜色
	 * @param Datas
	 *            坐标
	 * @param dataNumAll
	 *            横(纵)坐标标签间隔数量
	 * @param Context
	 */
	public BrokenLineChartHeart(String Entity, int EntityColor,
			ChartPoint[] Datas, int dataNumAll, Context Context) {
		this.entity = Entity;
		this.EntityColors = EntityColor;
		this.datas = Datas;
		this.context = Context;
		// The renderer and dataset must both be built before the chart view. Element 0 must exist
		// because it decides the chart kind; if it is neither known type, the view stays null.
		this.InitRender(dataNumAll);
		this.InitDataSet(datas);
		if (Datas[0] instanceof ChartPointOfDoubleAndDouble) {
			gv = ChartFactory.getLineChartView(this.context, this.ds,
					this.render);
		} else if (datas[0] instanceof ChartPointOfDateAndDouble) {
			// Date points produce a time chart whose X labels use the "h:mm a" pattern.
			gv = ChartFactory.getTimeChartView(this.context, this.ds,
					this.render, "h:mm a");
		}
	}

	private void InitDataSet(ChartPoint[] datas) {
		this.ds = new XYMultipleSeriesDataset();
		this.series = new XYSeries(this.entity);
		// Each element is cast to the first element's type, so a mixed array throws
		// ClassCastException.
		if (datas[0] instanceof ChartPointOfDoubleAndDouble) {
			for (int i = 0; i < datas.length; i++) {
				ChartPointOfDoubleAndDouble data = (ChartPointOfDoubleAndDouble) datas[i];
				this.series.add(data.getX(), data.getY());
			}
		} else if (datas[0] instanceof ChartPointOfDateAndDouble) {
			for (int i = 0; i < datas.length; i++) {
				ChartPointOfDateAndDouble data = (ChartPointOfDateAndDouble) datas[i];
				this.series.add(data.getX().getTime(), data.getY());
			}
		}
		this.ds.addSeries(series);
	}

	private void InitRender(int dataNumAll) {
		this.render = new XYMultipleSeriesRenderer();
		this.render.setAxisTitleTextSize(16);
		this.render.setChartTitleTextSize(20);
		this.render.setChartTitle("\u56fe\u8868");
		this.render.setLabelsTextSize(15);
		this.render.setLegendTextSize(15);
		// Pixel margins in the order top, left, bottom, right, with the widest gap on the left for
		// the Y labels.
		this.render.setMargins(new int[] { 40, 80, 15, 15 });
		this.render.setPanEnabled(false, false);
		// Alpha 0 makes the margin area fully transparent. With the transparent background applied
		// on the next two lines, the host layout shows through.
		this.render.setMarginsColor(Color.argb(0, 0xff, 0, 0));
		this.render.setBackgroundColor(Color.TRANSPARENT);
		this.render.setApplyBackgroundColor(true);
		// dataNumAll sets how many X axis labels are requested.
		this.render.setXLabels(dataNumAll);
		this.render.setYLabels(12);
		this.render.setXLabelsAlign(Paint.Align.CENTER);
		this.render.setYLabelsAlign(Paint.Align.RIGHT);
		this.render.setZoomButtonsVisible(false);
		this.render.setZoomEnabled(false, false);
		this.render.setShowGridX(true);
		this.render.setGridColor(230230250);
		this.render.setAxesColor(android.graphics.Color.BLACK);
		this.render.setFitLegend(true);
		// Setting both bounds keeps the axis at 40 to 130 whatever the data; SetMaxOfY and
		// SetMinOfX can change them later.
		this.render.setYAxisMax(130);
		this.render.setYAxisMin(40);
		this.render.setLabelsColor(Color.BLACK);
		this.render.setXTitle("\u6b21\u6570");
		this.render.setYTitle("\u5fc3\u7387");
		this.render.setLabelsColor(Color.BLACK);
		this.xyRender = new XYSeriesRenderer();
		this.xyRender.setPointStyle(PointStyle.CIRCLE);
		this.xyRender.setColor(this.EntityColors);
		this.xyRender.setFillPoints(true);
		this.render.addSeriesRenderer(xyRender);
	}  

	public View GetView() {
		return this.gv;
	}

	//------------------------调用的方法-----------------------------
	public void SetAxisTextSize(int size) {
		this.render.setAxisTitleTextSize(size);
	}

	public void SetChartTitleTextSize(int size) {
		this.render.setChartTitleTextSize(size);
	}

	public void SetChartTitle(String Title) {
		this.render.setChartTitle(Title);
	}

	public void SetLabelsTextSize(int size){
		this.render.setLabelsTextSize(size); 
	}

	public void SetPanEnable(boolean X,boolean Y){
		this.render.setPanEnabled(X, Y); 
	}

	public void SetShowGrid(boolean isshow){
		this.render.setShowGrid(isshow);
	}

	public void SetBackgroundColor(int color){
		// Sets the grid line color, not the background.
		this.render.setGridColor(color);
	}

	public void SetAxesColor(int color){
		this.render.setAxesColor(color);
	}
     
	public void SetMaxOfY(double max){
		this.render.setYAxisMax(max);
	}
	
	public void SetMinOfX(double min){
		// Sets the Y axis minimum.
		this.render.setYAxisMin(min);
	}
	
	public void SetAlign(int[] alignsize){
		// Takes four pixel values: top, left, bottom, right.
		this.render.setMargins(alignsize);
	}
 
}
