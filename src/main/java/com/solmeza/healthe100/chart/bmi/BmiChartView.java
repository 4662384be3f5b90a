/*
 * Hosts a single BMI series in a horizontally pannable line chart. Callers set the category labels
 * first, since their count sizes the extra plot width, then the values through setChartDataSet,
 * and then call setChartRender. That call binds the series, styles the grid, hides the axes and
 * legend, and scrolls to the latest points. Touch handling stops the chart from panning past its
 * left edge and turns a release over a recorded dot into a listener call with that point's index.
 */
package com.solmeza.healthe100.chart.bmi;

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

public class BmiChartView extends BaseLineChartView {
	
	private String TAG = "LineChartView";
	private BmiLineChart chart = new BmiLineChart();

	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	List<String> dateList;

	/**
	 * Number of category labels; setChartRender uses it to size the extra plot width, so
	 * setChartLabels must run before it.
	 */
	private int count = 0;

	public BmiChartView(Context context) {
		super(context);
	}

	public BmiChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BmiChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChartLabels(List<String> labels) {
		chart.setCategories(labels);
		count = labels.size();
	}

	public void setChartDate(List<String> dateList) {
		this.dateList = dateList;
	}

	public BmiLineChart getLineChart() {
		return chart;
	}

	public void setChartDataSet(List<Double> dataList) {
		// Replaces any previous series, so the chart holds exactly one line.
		chartData.clear();
		LineData lineData2 = new LineData("bmi", dataList, Color.rgb(0xF4, 0xCB, 0x38));
		lineData2.setLabelVisible(false);
		lineData2.getPlotLabel().hideBox();
		lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData2);
		// Type 2 makes BmiLineChart draw each dot as a coloured bubble chosen by the normal
		// bounds.
		chart.setLineType(2);
	}

	public void setChartRender(double maxValue, double minValue, double step) {

		try {

			chart.setDataSource(chartData);
			
			chart.getDataAxis().setAxisMax(maxValue);
			chart.getDataAxis().setAxisMin(minValue);
			chart.getDataAxis().setAxisSteps(step);
			
			chart.getPlotLegend().hide();
			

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
			
			//定义数据轴的位置
			chart.setDataAxisLocation(XEnum.Location.LEFT);
			chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);

			chart.getCategoryAxis().hide();
			chart.getDataAxis().hide();

			//激活数据点击事件
			chart.ActiveListenItemClick();
			//扩大点击范围
			chart.extPointClickRange(15);
			//显示焦点数据
			chart.showClikedFocus();

			chart.disableScale();
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
			
			int width = getResources().getDisplayMetrics().widthPixels; 
			// Widens the plot by one tenth of the screen width for each label beyond ten; with
			// 1080 px and 25 labels that is 108 * 15 = 1620 px. The division runs before the
			// multiply, so the step is truncated to whole pixels.
			chart.getPlotArea().extWidth(width / 10 * (count - 10));
			scrollToRight();
		} catch (Exception e) {
			// Errors are only logged; settings applied before the failure stay in place.
			Log.e(TAG, e.toString());
		}
	}

	public void scrollToRight() {
		int width = getResources().getDisplayMetrics().widthPixels; 
		// Nothing is scrolled when no series has been set.
		if(chartData.size() > 0) {
			int count = chartData.get(0).getLinePoint().size();
			if(count > 9) {
				// Shifts left by one step per point beyond nine so the newest points are visible:
				// 15 points on a 1080 px screen gives -(6 * 108) = -648.
				chart.setTranslateXY(-(count - 9) * (width / 10), 0);
			} else {
				chart.setTranslateXY(0, 0);
			}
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
    	float[] xy = chart.getTranslateXY();
    	float curX = xy[0];
    	switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			triggerClick(event.getX(),event.getY());
			break;
		case MotionEvent.ACTION_DOWN:
			oldX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float newX = event.getX();
			float lastX = oldX;
			oldX = newX;
			// A drag that would move the chart right of its origin is clamped to zero and
			// consumed, so the first point can't be pulled away from the left edge.
			if((xy[0] + newX - lastX) >= 0) {
				chart.setTranslateXY(0, 0);
				invalidate((int)chart.getLeft(), (int)chart.getTop(), (int)chart.getRight(), (int)chart.getBottom());
				return true;
			}
			
			break;
		}
        return super.onTouchEvent(event);
    }

    //触发监听
    private void triggerClick(float x,float y) {
    	//如果视图能显示在数据，则进行数据座标点查找
    	if(!chart.getListenItemClickStatus()) {
    		return;
    	}
    		
    	// Finds the dot whose recorded hit box contains the touch point.
    	PointPosition record = chart.getPositionRecord(x,y);
    	if(record == null) {
    		if(chart.getDyLineVisible()) {
    			invalidate();
    		}
    		return;
    	}
    	LineData lData = chartData.get(record.getDataID());
    	if (null != listener) {
			// Recorded indices start at the second value because the chart never draws the first
			// one, so adding 1 gives the value's position in the data list; the second argument is
			// always 0.
			listener.onPointClick(record.getDataChildID() + 1, 0);
		}
    }

    private OnPointClickListener listener;

	public void setOnPointClickListener(OnPointClickListener listener) {
		this.listener = listener;
	}
}
