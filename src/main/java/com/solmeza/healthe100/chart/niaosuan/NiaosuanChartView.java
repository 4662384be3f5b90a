/*
 * Wraps a NiaosuanLineChart in a view that shows one series of values as a horizontally pannable
 * line chart, and passes taps on its points to an OnPointClickListener. Callers set labels with
 * setChartLabels and values with setChartDataSet, then call setChartRender. setChartRender reads
 * the label count and the shared chartData list to set up the axes, grid and plot width, then
 * scrolls to the newest points. Touch moves are clamped so the chart cannot pan right past its
 * left edge. A finger lift is looked up in the chart's recorded point positions to find the tapped
 * value's index.
 */
package com.solmeza.healthe100.chart.niaosuan;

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

public class NiaosuanChartView extends BaseLineChartView {

	private String TAG = "LineChartView";
	/**
	 * The one chart instance that every configuration call, the drawing and the touch handling go
	 * through.
	 */
	private NiaosuanLineChart chart = new NiaosuanLineChart();
	/**
	 * Handed to the chart by reference in setChartRender, so clearing and refilling it in
	 * setChartDataSet changes what the chart draws at the next render.
	 */
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	List<String> dateList;
	private OnPointClickListener listener;
	public NiaosuanChartView(Context context) {
		super(context);
	}
	
	public NiaosuanChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public NiaosuanChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Also records the label count that setChartRender uses to size the scrollable plot, so this
	 * must run before setChartRender.
	 */
	public void setChartLabels(List<String> labels){
		chart.setCategories(labels);
		count = labels.size();
	}
	public void setChartDate(List<String> dateList){
		this.dateList = dateList;
	}
	public NiaosuanLineChart  getLineChart(){
		return chart;
	}

	/**
	 * Replaces any previous series with a single yellow one that has hidden value labels and plain
	 * dots; line type 2 makes the chart colour each dot by where it lies against the normal range
	 * set on the chart.
	 */
	public void setChartDataSet(List<Double> niaosuList) {		
		chartData.clear();
		LineData lineData2 = new LineData("尿酸", niaosuList, Color.rgb(244, 203, 56));
		lineData2.setLabelVisible(false);
		lineData2.getPlotLabel().hideBox();
		lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData2);
		chart.setLineType(2);
	}
	
	/**
	 * Number of category labels; it stays zero until setChartLabels is called.
	 */
	int count = 0;
	/**
	 * Any exception during configuration is only logged, which leaves the chart partly configured.
	 */
	public void setChartRender(double maxValue,double minValue, double step){
		try{
			//设置数据源
			chart.setDataSource(chartData);
			chart.getDataAxis().setAxisMax(maxValue);
			chart.getDataAxis().setAxisMin(minValue);
			chart.getDataAxis().setAxisSteps(step);
				chart.getPlotLegend().hide();
				chart.getPlotGrid().showHorizontalLines();
				chart.getPlotGrid().showVerticalLines();
				chart.getPlotGrid().showOddRowBgColor();
				chart.getPlotGrid().showEvenRowBgColor();
				chart.getPlotGrid().getOddRowsBgColorPaint()
						.setColor(getResources().getColor(R.color.chart_bg));
				chart.getPlotGrid().getEvenRowsBgColorPaint()
						.setColor(getResources().getColor(R.color.chart_bg));
				chart.getPlotGrid().getHorizontalLinePaint()
						.setColor(getResources().getColor(R.color.chart_grid));
				chart.getPlotGrid()
						.getVerticalLinePaint()
						.setColor(getResources().getColor(R.color.chart_grid));
				chart.getPlotGrid().setHorizontalLineStyle(XEnum.LineStyle.DASH);
				chart.getPlotGrid().setVerticalLineStyle(XEnum.LineStyle.DASH);
			chart.setDataAxisLocation(org.xclcharts.renderer.XEnum.Location.LEFT);
			chart.setCategoryAxisLocation(org.xclcharts.renderer.XEnum.Location.BOTTOM);
			
			chart.getCategoryAxis().hide();
			chart.getDataAxis().hide();
			// Turns on click listening; without it, triggerClick returns at once.
			chart.ActiveListenItemClick();		
			
			chart.extPointClickRange(15);
			chart.showClikedFocus();
			chart.disableScale();
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
			// Each label gets a tenth of the screen width, so the plot is widened by the space for
			// labels beyond the first ten. With width 1080 and 25 labels, wl = 108 * 15 = 1620
			// pixels; the integer division runs first, and fewer than ten labels give a negative
			// value.
			int width = getResources().getDisplayMetrics().widthPixels;
			int wl = width/10 *(count-10);
			chart.getPlotArea().extWidth(wl);
			scrollToRight();
		}catch(Exception ex){
			Log.e(TAG, ex.toString());
		}
	}
    /**
     * Shifts the chart left so the last nine points of the first series are in view, each one
     * tenth of the screen wide. With 15 points on a 1080-pixel screen the offset is -(6 * 108) =
     * -648; nine or fewer points reset it to zero, and an empty series list leaves it unchanged.
     */
    public void scrollToRight(){
	    int width = getResources().getDisplayMetrics().widthPixels;
    	if(chartData.size() > 0){
	    	int pointCount = chartData.get(0).getLinePoint().size();
	    	if(pointCount > 9){
	    		int distance = pointCount - 9;
	    		chart.setTranslateXY(-distance * (width/10), 0);
	    	}else{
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
		// Keeps the chart's drawing range equal to the view's current size.
		chart.setChartRange(w, h);
	}

	@Override
	public void render(Canvas canvas) {
		// Drawing exceptions are logged and swallowed, so they never leave render.
		try{
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Current horizontal pan offset, which is negative while the chart is shifted left.
		float[] xy = chart.getTranslateXY();
		float offset = xy[0];		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// oldX carries the previous pointer x between move events, so each move is measured
			// from the last one, not from the down position.
			float slidingX = event.getX();
			float lastX = oldX;
			oldX = slidingX;
			// A move that would bring the offset to zero or above would show empty space left of
			// the first point. The offset is instead pinned to zero, the chart area is redrawn and
			// the event is consumed without reaching the superclass.
			if ((xy[0] + slidingX - lastX) < 0) {
				offset = xy[0] + slidingX - lastX;
			} else{
				// 已滑到最左端,复位并拦截
				offset = 0;
				chart.setTranslateXY(0, 0);
				invalidate((int)chart.getLeft(),(int)chart.getTop(),(int)chart.getRight(),(int)chart.getBottom());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A lift is treated as a possible tap on a point.
			triggerClick(event.getX(), event.getY());
			break;
		}
		return super.onTouchEvent(event);
	}
	private void triggerClick(float x, float y) {
		if (!chart.getListenItemClickStatus())
			return;
		// Looks the touch up among the hit boxes the chart saved during its last dot pass.
		PointPosition record = chart.getPositionRecord(x, y);
		if (null == record) {
			// When no point is under the finger, the view redraws only if the dynamic line is
			// shown.
			if (chart.getDyLineVisible()) {
				invalidate();
			}
			return;
		}

		LineData lData = chartData.get(record.getDataID());

		String label = String.valueOf(lData.getLinePoint().get(record.getDataChildID() + 1));
		// Child IDs count recorded dots starting from the series' second value, because the chart
		// skips each first value, so adding one gives the value's index in the list. The second
		// argument is always 0.
		if (listener != null)
			listener.onPointClick(record.getDataChildID() + 1, 0);
	}
	private float oldX;

	public void setOnPointClickListener(OnPointClickListener listener) {
		this.listener = listener;
	}
}
