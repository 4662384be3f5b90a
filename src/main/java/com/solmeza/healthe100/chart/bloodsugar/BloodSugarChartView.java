/*
 * Shows blood sugar readings as a line chart you can scroll sideways, and reports taps on single
 * points. Callers pass category labels and one or two value lists, then call setChartRender. That
 * call hands the shared chartData list to the BloodSugarLineChart, styles the grid and axes,
 * widens the plot area by the label count and scrolls to the newest values. Touch handling stops
 * the chart being dragged right of its start. On release it looks up the tapped point and forwards
 * its position and line type to the registered OnPointClickListener.
 */
package com.solmeza.healthe100.chart.bloodsugar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.chart.infc.OnPointClickListener;
import com.solmeza.healthe100.view.BaseLineChartView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineData;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class BloodSugarChartView extends BaseLineChartView {
	private String TAG = "LineChartView";
	/**
	 * The only chart this view draws; bindChart hands it to the base class and the setters below
	 * configure it.
	 */
	private BloodSugarLineChart chart = new BloodSugarLineChart();
	/**
	 * The same list object is passed to the chart by setDataSource, so clearing it here also
	 * empties what the chart draws until it is refilled.
	 */
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	private float oldX;// 触摸屏上次X坐标
	/**
	 * Set by setChartLabels and read by setChartRender to size the extra scroll width, so labels
	 * must be set before rendering is configured.
	 */
	private int count = 0;// 标签总数
	private OnPointClickListener listener;
	List<String> dateList;

	public BloodSugarChartView(Context context) {
		super(context);
	}

	public BloodSugarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BloodSugarChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChartLabels(List<String> labels) {
		chart.setCategories(labels);
		count = labels.size();
	}

	public void setChartDate(List<String> dateList) {
		this.dateList = dateList;
	}

	public BloodSugarLineChart getLineChart() {
		return chart;
	}

	/**
	 * Type 1 builds one line keyed 餐后两小时 and type 2 one keyed 空腹; any other type leaves the chart
	 * with no lines. Line type 2 on the chart colors dots by the normal-range limits instead of by
	 * line.
	 */
	public void setSingleChartDataSet(int type, List<Double> dataList) {
		chartData.clear();
		// 线1的数据源
		switch (type) {
		case 1:
			LineData lineData = new LineData("餐后两小时", dataList, Color.rgb(85, 191, 208));
			lineData.setLabelVisible(false);
			lineData.getPlotLabel().hideBox();
			lineData.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
			chartData.add(lineData);
			break;
		case 2:
			// 线2的数据源
			LineData lineData2 = new LineData("空腹", dataList, Color.rgb(148, 144, 186));
			lineData2.setLabelVisible(false);
			lineData2.getPlotLabel().hideBox();
			lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
			chartData.add(lineData2);
			break;
		}
		chart.setLineType(2);

	}

	/**
	 * Builds both lines in a fixed order, 餐后两小时 first, and sets line type 1 so each line's dots
	 * use that line's own bubble image.
	 */
	public void setChartDataSet(List<Double> canhouList, List<Double> kongfuList) {
		chartData.clear();
		// 线1的数据源
		LineData lineData = new LineData("餐后两小时", canhouList, Color.rgb(85, 191, 208));
		lineData.setLabelVisible(false);
		lineData.getPlotLabel().hideBox();
		lineData.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData);
		// 线2的数据源
		LineData lineData2 = new LineData("空腹", kongfuList, Color.rgb(148, 144, 186));
		lineData2.setLabelVisible(false);
		lineData2.getPlotLabel().hideBox();
		lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData2);
		chart.setLineType(1);
	}

	/**
	 * Call after the labels and data are set. Exceptions are logged and swallowed, so a failure
	 * leaves the chart partly configured instead of propagating.
	 */
	public void setChartRender(double maxValue, double minValue, double step) {
		try {
			this.chart.setDataSource(chartData);
			this.chart.getDataAxis().setAxisMax(maxValue); // 设置最大值
			this.chart.getDataAxis().setAxisMin(minValue); // 设置最小值
			this.chart.getDataAxis().setAxisSteps(step); // 步长
			this.chart.getPlotLegend().hide(); // 隐藏lengend

			// 显示背景与网格
			this.chart.getPlotGrid().showHorizontalLines();
			this.chart.getPlotGrid().showVerticalLines();
			this.chart.getPlotGrid().showOddRowBgColor();
			this.chart.getPlotGrid().showEvenRowBgColor();

			// 设定网格颜色
			this.chart.getPlotGrid().getOddRowsBgColorPaint()
					.setColor(getResources().getColor(R.color.chart_bg));
			this.chart.getPlotGrid().getEvenRowsBgColorPaint()
					.setColor(getResources().getColor(R.color.chart_bg));
			this.chart.getPlotGrid().getHorizontalLinePaint()
					.setColor(getResources().getColor(R.color.chart_grid));
			this.chart.getPlotGrid().getVerticalLinePaint()
					.setColor(getResources().getColor(R.color.chart_grid));

			this.chart.getPlotGrid().setHorizontalLineStyle(XEnum.LineStyle.DASH);
			this.chart.getPlotGrid().setVerticalLineStyle(XEnum.LineStyle.DASH);
			// 设定轴位置
			this.chart.setDataAxisLocation(XEnum.Location.LEFT);
			this.chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);
			// 隐藏轴
			this.chart.getCategoryAxis().hide();
			this.chart.getDataAxis().hide();

			// 打开交互
			this.chart.ActiveListenItemClick();
			// 扩大点的点击范围
			this.chart.extPointClickRange(15);
			// 显示点击焦点
			this.chart.showClikedFocus();
			// 禁用拉伸
			this.chart.disableScale();
			// 激活滑动的效果
			this.chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			// The plot is widened by a tenth of the screen width for each label beyond ten, with
			// the division done first in integer arithmetic: 20 labels on a 1080-pixel screen give
			// 108 * 10 = 1080 extra pixels.
			this.chart.getPlotArea().extWidth(screenWidth / 10 * (count - 10));// 扩充用于平移
			// 滑动到当前日期
			scrollToRight();

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 平移图表使最右侧的数据可见
	 */
	public void scrollToRight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		if (chartData.size() > 0) {
			// Uses the point count of the first line, not the label count field it shadows.
			int count = chartData.get(0).getLinePoint().size();
			// 在每屏显示的个数小于数据源时,移动至最右边
			if (count > 9) {
				// Shifts left by a tenth of the screen width per point beyond nine: 15 points on a
				// 1080-pixel screen give -(15 - 9) * 108 = -648.
				this.chart.setTranslateXY(-(count - 9) * (screenWidth / 10), 0);
			} else {
				this.chart.setTranslateXY(0, 0);
			}
		}

	}

	@Override
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(this.chart);
		return lst;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Keeps the chart's drawing range equal to the view's new size.
		super.onSizeChanged(w, h, oldw, oldh);

		// 设定图所占屏幕的比例
		this.chart.setChartRange(w, h);
	}

	@Override
	public void render(Canvas canvas) {
		try {
			// Render errors are logged so a failing draw does not throw out of the view.
			this.chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float[] translateXY = chart.getTranslateXY();
		float currX = translateXY[0];// 记录X轴平移距离
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Starting point for the per-move deltas below.
			oldX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float newX = event.getX();
			float lastX = oldX;
			oldX = newX;
			// 不允许向右平移超过起点
			if (translateXY[0] + newX - lastX >= 0) {
				chart.setTranslateXY(0, 0);
				this.invalidate((int) this.chart.getLeft(), (int) this.chart.getTop(), (int) this.chart.getRight(), (int) this.chart.getBottom());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Any release counts as a tap attempt; the event still goes on to the base class
			// afterward.
			triggerClick(event.getX(), event.getY());
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	private void triggerClick(float x, float y) {
		if (!chart.getListenItemClickStatus()) {
			return;
		}
		int[] type = new int[1];
		PointPosition record =  chart.getPositionRecord(x,y);
		 // No point under the tap: the view only redraws when the chart's dynamic line is visible,
		 // then ignores the tap.
		 if(null == record) {
			 if(chart.getDyLineVisible()) {
				 invalidate();
			 }
			 return;
		 }
		 // The line type comes from the line key, matching the keys set by the data setters: 1 for
		 // 餐后两小时, 2 for anything else.
		 if("餐后两小时".equals(chartData.get(record.getDataID()).getLineKey())) {
			 type[0] = 1;
		 } else {
			 type[0] = 2;
		 }
		if(null != listener) {
			 // The chart skips the first value of each list when recording points, so child ID 0
			 // is the list's second value. Adding 1 gives the index in the original list, as long
			 // as no values were skipped for lying on the axis minimum.
			 listener.onPointClick(record.getDataChildID()+1, type[0]);
		 }
	}

	public void setOnPointClickListener(OnPointClickListener listener) {
		this.listener = listener;
	}

};
