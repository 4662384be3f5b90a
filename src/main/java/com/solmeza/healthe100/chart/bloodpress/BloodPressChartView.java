/*
 * Hosts a blood-pressure line chart inside a view. Callers pass category labels and either one or
 * three value series, then call setChartRender, which binds the series, styles the grid and axes,
 * widens the plot so about ten categories fit on one screen, and scrolls to the newest points. The
 * series list goes to the chart by reference, so later setter calls change what it draws.
 * Horizontal drags are clamped so the plot cannot pan past its left edge. A finger lift becomes a
 * point lookup, and the hit point's series type and position go to the registered listener.
 */
package com.solmeza.healthe100.chart.bloodpress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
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

public class BloodPressChartView extends BaseLineChartView {

	private String TAG = "LineChartView";

	private BloodPressLineChart chart = new BloodPressLineChart();

	/**
	 * Shared with the chart through setDataSource, so clearing or filling it here changes the
	 * chart's lines without a further call.
	 */
	private LinkedList<LineData> chartData = new LinkedList<>();

	List<String> dateList;

	/**
	 * Number of category labels; setChartRender reads it to size the scrollable width, so
	 * setChartLabels has to be called before it.
	 */
	private int count = 0;//x轴个数

	private float oldX;

	public BloodPressChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BloodPressChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BloodPressChartView(Context context) {
		super(context);
	}

	public void setChartLabels(List<String> labelList) {
		chart.setCategories(labelList);
		count = labelList.size();
	}

	public void setChartDate(List<String> dateList){
		this.dateList = dateList;
	}

	public BloodPressLineChart getLineChart() {
		return chart;
	}

	/**
	 * 血压单项图
	 */
	public void setSingleChartDataSet(int type, List<Double> dataList) {
		// Both setters clear old lines before adding new ones.
		chartData.clear();
		// Types 1, 2 and 3 pick the series key and colour; any other type leaves the list empty,
		// so nothing is plotted.
		switch (type) {
			case 1:
				LineData lineData1 = new LineData("高压", dataList, Color.rgb(85, 191, 208));
				lineData1.setLabelVisible(false);
				lineData1.getPlotLabel().hideBox();
				lineData1.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
				chartData.add(lineData1);
				break;
			case 2:
				LineData lineData2 = new LineData("低压", dataList, Color.rgb(244, 203, 56));
				lineData2.setLabelVisible(false);
				lineData2.getPlotLabel().hideBox();
				lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
				chartData.add(lineData2);
				break;
			case 3:
				LineData lineData3 = new LineData("脉搏", dataList, Color.rgb(148, 144, 186));
				lineData3.setLabelVisible(false);
				lineData3.getPlotLabel().hideBox();
				lineData3.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
				chartData.add(lineData3);
				break;
		}
		// Line type 2 makes the chart colour each dot against the normal range set on
		// BloodPressLineChart rather than by series.
		chart.setLineType(2);
	}

	/**
	 * 血压多项图
	 */
	public void setChartDataSet(List<Double> dataser1, List<Double> dataser2, List<Double> dataser3) {
		chartData.clear();
		LineData lineData1 = new LineData("高压", dataser1, Color.rgb(85, 191, 208));
		lineData1.setLabelVisible(false);
		lineData1.getPlotLabel().hideBox();
		lineData1.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData1);

		LineData lineData2 = new LineData("低压", dataser2, Color.rgb(244, 203, 56));
		lineData2.setLabelVisible(false);
		lineData2.getPlotLabel().hideBox();
		lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData2);

		LineData lineData3 = new LineData("脉搏", dataser3, Color.rgb(148, 144, 186));
		lineData3.setLabelVisible(false);
		lineData3.getPlotLabel().hideBox();
		lineData3.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData3);

		// Line type 1 makes the chart colour dots by series key.
		chart.setLineType(1);
   }

	/**
	 * Must follow the data and label setters; an exception is only logged, and any steps already
	 * applied stay in effect.
	 */
	public void setChartRender(double maxNormal, double minNormal, double gap) {
		try {
			// Data
			chart.setDataSource(chartData);
			chart.getDataAxis().setAxisMax(maxNormal);
			chart.getDataAxis().setAxisMin(minNormal);
			chart.getDataAxis().setAxisSteps(gap);

			// Legend
			chart.getPlotLegend().hide();

			// Grid
			chart.getPlotGrid().showHorizontalLines();
			chart.getPlotGrid().showVerticalLines();
			chart.getPlotGrid().showOddRowBgColor();
			chart.getPlotGrid().showEvenRowBgColor();
			chart.getPlotGrid().getOddRowsBgColorPaint().setColor(getResources().getColor(R.color.chart_bg));
			chart.getPlotGrid().getEvenRowsBgColorPaint().setColor(getResources().getColor(R.color.chart_bg));
			chart.getPlotGrid().getHorizontalLinePaint().setColor(getResources().getColor(R.color.chart_grid));
			chart.getPlotGrid().getVerticalLinePaint().setColor(getResources().getColor(R.color.chart_grid));
			chart.getPlotGrid().setHorizontalLineStyle(XEnum.LineStyle.DASH);
			chart.getPlotGrid().setVerticalLineStyle(XEnum.LineStyle.DASH);

			// axis
			chart.setDataAxisLocation(XEnum.Location.LEFT);
			chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);
			chart.getCategoryAxis().hide();
			chart.getDataAxis().hide();

			chart.ActiveListenItemClick();
			chart.extPointClickRange(15);
			chart.showClikedFocus();
			chart.disableScale(); // 不使用缩放
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL); // 滚动模式

			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			// Adds one tenth of the screen per category beyond ten, e.g. 1080 px with 30 labels
			// adds 108 * 20 = 2160 px; the division is done first in integer arithmetic.
			chart.getPlotArea().extWidth(screenWidth / 10 * (count - 10)); // 默认一屏显示10个X轴坐标刻度

			scrollToRight();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	/**
	 * Shifts the plot left by one tenth of the screen for each point past nine in the first
	 * series, e.g. 30 points at 1080 px gives -21 * 108 = -2268 px; nine or fewer resets the
	 * offset, and with no series it is left unchanged.
	 */
	public void scrollToRight() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		if (chartData.size() > 0) {
			int len = chartData.get(0).getLinePoint().size();
			if (len > 9) {
				chart.setTranslateXY(-(len - 9) * (screenWidth / 10), 0);
			} else {
				chart.setTranslateXY(0, 0);
			}
		}
	}

	@Override
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<>();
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Current pan offset; its x part is negative once the plot has scrolled left.
		float[] txy = chart.getTranslateXY();
		float preX = txy[0];

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float newX = event.getX();
			float lastX = oldX;
			oldX = newX;
			// If this move would push the offset above zero, the plot is pinned at its left edge
			// and the event is consumed here instead of reaching the base class pan handling.
			if (txy[0] + newX - lastX >= 0) {
				chart.setTranslateXY(0, 0);
				/**** 刷新图表 *****/
				invalidate((int) chart.getLeft(), (int) chart.getTop(), (int) chart.getRight(), (int) chart.getBottom());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Every lift is treated as a tap, including the end of a drag.
			triggerClick(event.getX(), event.getY());
			break;
		}

		return super.onTouchEvent(event);
	}

	private OnPointClickListener listener;

	private void triggerClick(float x, float y) {

		if (!chart.getListenItemClickStatus())
			return;

		PointPosition record = chart.getPositionRecord(x, y);

		// No point was hit, so nothing is reported; a redraw is requested only when
		// getDyLineVisible is true.
		if (null == record) {

			if (chart.getDyLineVisible()) {
				invalidate();
			}

			return;
		}

		// The data ID is the series index the chart recorded in renderVerticalPlot, which matches
		// chartData because both refer to the same list.
		LineData lData = chartData.get(record.getDataID());

		// 匹配key
		int type;
		// Keys map back to the type numbers used by setSingleChartDataSet; any unmatched key
		// counts as 3.
		if ("高压".equals(lData.getLineKey())) {
			type = 1;
		} else if ("低压".equals(lData.getLineKey())) {
			type = 2;
		} else {
			type = 3;
		}

		if (listener != null) {
			// The chart never draws a series' first value and numbers the remaining dots from 0,
			// so adding 1 gives the index into the caller's value list, e.g. child 0 is value 1,
			// as long as no dot was skipped.
			listener.onPointClick(record.getDataChildID() + 1, type);
		}
	}

	public void setOnPointClickListener(OnPointClickListener l) {
		this.listener = l;
	}

}
