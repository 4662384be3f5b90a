/*
 * Wraps an xclcharts line chart that compares two daily series, sports and diet, on a shared left
 * axis with a horizontal grid. Callers set the category labels and the two series, then call
 * setChartRender with the axis maximum; that call reads the stored series and the label count, so
 * it comes last. onSizeChanged gives the chart its range and render draws it, while bindChart
 * returns the same chart to the base view. Dragging pans the plot sideways but stops at its left
 * start; there is no tap handling.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

/**
 * 折线
 */
public class LineChartView extends BaseLineChartView {

	private String TAG = "LineChartView";
	private LineChart chart = new LineChart();
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	private int count = 0;

	public LineChartView(Context context) {
		super(context);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setChartLabels(List<String> list){
		chart.setCategories(list);
		// Kept for the width extension in setChartRender.
		count = list.size();
	}

	/**
	 * Both lists pair with the categories by position. Each call appends two more series without
	 * removing earlier ones.
	 */
	public void setChartDataSet(List<Double> sportsHistoryList, List<Double> dietHistoryList) {

		// The two series differ in colour and dot shape: square dots here, round dots for the
		// second.
		LineData lineData = new LineData("运动",sportsHistoryList,Color.rgb(234, 83, 71));
		lineData.setLabelVisible(true);
		lineData.setDotStyle(XEnum.DotStyle.RECT);
		lineData.getDotLabelPaint().setColor(Color.BLUE);
		lineData.getDotLabelPaint().setTextSize(15f);
		lineData.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		lineData.getLinePaint().setStrokeWidth(5);
		lineData.getPlotLabel().hideBox();
		
		
		LineData lineData1 = new LineData("饮食", dietHistoryList,Color.rgb(123, 89, 168));
		lineData1.setLabelVisible(true);
		lineData1.setDotStyle(XEnum.DotStyle.DOT);
		lineData1.getDotLabelPaint().setColor(Color.BLUE);
		lineData1.getDotLabelPaint().setTextSize(15f);
		lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		lineData1.getLinePaint().setStrokeWidth(5);
		lineData1.getPlotLabel().hideBox();
		
		chartData.add(lineData);
		chartData.add(lineData1);
	}
	
	public void setChartRender(int MAX_HEIGHT) {
		try {
			// Fixed padding in pixels: 100 on the left for the axis labels and 50 on the other
			// sides.
			chart.setPadding(100, 50, 50, 50);
			chart.setDataSource(chartData);
			//Y轴最大值
			chart.getDataAxis().setAxisMax(MAX_HEIGHT);
			// Gridlines and labels fall every 1000 units up to MAX_HEIGHT, and the formatter below
			// truncates each label to a whole number.
			chart.getDataAxis().setAxisSteps(1000);
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {

						@Override
						public String textFormatter(String value) {
							double tmp = Double.parseDouble(value);
							int ret = (int) tmp;
							return ret + "";
						}
					});

			// 标签显示格式
			chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
				@Override
				public String doubleFormatter(Double value) {
					// Point labels drop their fraction, so 1234.9 shows as 1234.
					double tmp = value;
					int ret = (int) tmp;
					return ret + "";
				}

			});

			// 打开背景网格
			chart.getPlotGrid().showHorizontalLines();

			// 设置Y轴背景线网格
			chart.getPlotGrid().getHorizontalLinePaint().setStrokeWidth(0.5f);
			chart.getPlotGrid().setHorizontalLineStyle(XEnum.LineStyle.SOLID);
			chart.getPlotGrid().getHorizontalLinePaint().setColor(Color.LTGRAY);

			// 标题
			chart.addSubtitle("历史汇总");
			// 双标题
			chart.getAxisTitle()
					.setAxisTitleStyle(XEnum.AxisTitleStyle.ENDPOINT);
			chart.getAxisTitle().setLowerAxisTitle("(日期)");
			chart.getAxisTitle().setLeftAxisTitle("(大卡)");  

			chart.setDataAxisLocation(XEnum.Location.LEFT);
			chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);
			chart.getClipExt().setExtRight(0);

			// 禁止缩放
			chart.disableScale();

			// 设置图表为横向滚动.
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);

			
			// Seven categories fit the base width and each extra adds 100 px; with 10 labels it
			// grows by 300 px, and fewer than seven adds nothing.
			chart.getPlotArea().extWidth(Math.max(0, count-7)*100);
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(chart);
		return lst;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 图所占范围大小
		chart.setChartRange(w, h);
	}

	@Override
	public void render(Canvas canvas) {
		try {
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	

	private float oldX;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag that would push the horizontal offset to 0 or beyond pins it at 0 and consumes
		// the event; for example, offset -40 plus a 50 px drag to the right gives 10, so it resets
		// to 0.
		float[] txy = chart.getTranslateXY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:

			float newX = event.getX();
			float lastX = oldX;
			oldX = newX;
			if ((txy[0] + newX - lastX) >=0) {
				chart.setTranslateXY(0, 0);
				invalidate((int) chart.getLeft(), (int) chart.getTop(),
						(int) chart.getRight(), (int) chart.getBottom());
				return true;
			}
			break;
		}

		return super.onTouchEvent(event);
	}
	

}
