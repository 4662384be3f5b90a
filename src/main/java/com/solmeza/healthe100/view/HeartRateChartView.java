/*
 * Wraps an xclcharts line chart that shows one heart-rate series, can be panned sideways and can
 * be tapped. Callers set the category labels, the tooltip dates and the data, then call
 * setChartRender, which reads both the series list and the label count, so it must come last.
 * onSizeChanged gives the chart its drawing range and render draws it, while bindChart hands the
 * same chart to the base view. Drags pan the plot but stop at its left start, and a tap shows the
 * tapped point's date as a tooltip.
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
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

/**
 * 线图
 */
public class HeartRateChartView extends BaseLineChartView {
	private String TAG = "LineChartView";
	private LineChart chart = new LineChart();
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	private int count = 0;
	/**
	 * Tooltip texts indexed by point position; must hold an entry for every data point and be set
	 * before the first tap.
	 */
	List<String> dateList;

	public HeartRateChartView(Context context) {
		super(context);
	}

	public HeartRateChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeartRateChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 显示的标签

	public void setChartLabels(List<String> list) {
		chart.setCategories(list);
		// The label count sets how far setChartRender widens the plot area.
		count = list.size();
	}
	
	public void setDate(List<String> list){
		this.dateList = list;
	}
	public LineChart getLineChart() {
		return chart;
	}

	public void setChartDataSet(List<Double> dataSeries) {
		// Cleared first, so the chart holds only this one series.
		chartData.clear();
		LineData lineData = new LineData("心率", dataSeries,
				Color.rgb(234, 83, 71));
		lineData.setLabelVisible(true);
		lineData.setDotStyle(XEnum.DotStyle.DOT);
		lineData.getDotLabelPaint().setColor(Color.BLUE);
		lineData.getDotLabelPaint().setTextSize(25f);
		lineData.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		lineData.getPlotLabel().hideBox();
		chartData.add(lineData);
	}

	public void setChartRender(double maxValue,double minValue,double step) {
		try {
			int[] ltrb = getBarLnDefaultSpadding();
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			chart.setDataSource(chartData);
			chart.getDataAxis().setAxisMax(maxValue);
			chart.getDataAxis().setAxisMin(minValue);
			chart.getDataAxis().setAxisSteps(step);
			chart.getDataAxis().setLabelFormatter(
					new IFormatterTextCallBack() {

						@Override
						public String textFormatter(String value) {
							// Axis labels arrive as strings; the cast truncates toward zero, so
							// "72.8" shows as 72.
							double tmp = Double.parseDouble(value);
							int ret = (int) tmp;
							return ret + "";
						}
					});

			chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {

				@Override
				public String doubleFormatter(Double value) {
					double tmp = value;
					int ret = (int) tmp;
					return ret + "";
				}

			});

			chart.getDataAxis().getTickLabelPaint().setTextSize(35f);
			// x轴
			chart.getCategoryAxis().getTickLabelPaint().setTextSize(35f);

			chart.getCategoryAxis().setTickLabelMargin(15);

			// 关闭图例显示
			chart.getPlotLegend().hide();
			// 偶数行加色;
			chart.getPlotGrid().getEvenRowsBgColorPaint()
					.setColor(Color.rgb(180, 236, 208));
			// 双标题;
			chart.getAxisTitle().setAxisTitleStyle(XEnum.AxisTitleStyle.ENDPOINT);
			chart.getAxisTitle().setLowerAxisTitle("次数");
			chart.getAxisTitle().setLeftAxisTitle("次");

			chart.setDataAxisLocation(XEnum.Location.LEFT);
			chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);

			chart.getClipExt().setExtRight(0);
			chart.getClipExt().setExtTop(40);
			chart.getPlotLegend().setVerticalAlign(XEnum.VerticalAlign.BOTTOM);

			// 使数据图表可点击响应
			chart.ActiveListenItemClick();
			// Lets a tap within 15 px of a point count as a hit; triggerClick only reacts because
			// listening was turned on just above.
			chart.extPointClickRange(15);

			// 使数据图表的点可点击，则显示！
			chart.showClikedFocus();

			// 禁止缩放
			chart.disableScale();

			// 设置图表为横向滚动.
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);

			// Ten categories fit the visible width. Each extra one adds a tenth of the current
			// plot width, or 59 px if the plot area has no width yet, so 15 labels on a 600 px
			// plot add 300 px.
			float width = chart.getPlotArea().getWidth();
			if ((int) width == 0) {
				if (count > 10) {
					chart.getPlotArea().extWidth((count - 10) * 59);
				}

			} else {
				if (count > 10) {
					chart.getPlotArea().extWidth((width / 10) * (count - 10));
				}
			}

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
		// txy[0] is the current horizontal pan offset; the check below treats 0 or more as at or
		// past the left start.
		float[] txy = chart.getTranslateXY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Every finger lift is treated as a tap, including the end of a drag.
			this.triggerClick(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:

			float newX = event.getX();
			float lastX = oldX;
			oldX = newX;
			// If this drag would move the offset to 0 or beyond, it is pinned at 0 and the event
			// is consumed; for example, offset -20 plus a 30 px drag to the right gives 10, so it
			// resets to 0.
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

	private Paint mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * 触发监听
	 * 
	 * @param x
	 * @param y
	 */
	private void triggerClick(float x, float y) {

		// Returns early unless ActiveListenItemClick was called, which setChartRender does.
		if (!chart.getListenItemClickStatus())
			return;
		PointPosition record = chart.getPositionRecord(x, y);
		// A miss only redraws, and only when the chart's dynamic line is visible.
		if (null == record) {

			if (chart.getDyLineVisible()) {
				this.invalidate();
			}
			return;
		}
		LineData lData = chartData.get(record.getDataID());
		
		// getDataChildID gives the point's position within the series, used here as the index into
		// dateList.
		String date = dateList.get(record.getDataChildID());
		
		mPaintTooltips.setColor(Color.RED);
		mPaintTooltips.setTextSize(20);
		chart.getToolTip().setCurrentXY(x, y);
		chart.getToolTip().addToolTip(date, mPaintTooltips);
		
		this.invalidate();
	}

}
