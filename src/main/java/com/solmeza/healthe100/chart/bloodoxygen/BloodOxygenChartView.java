/*
 * Hosts a horizontally scrollable line chart of blood-oxygen saturation and pulse rate, and
 * reports taps on its points. Callers set the category labels, then one or both series through the
 * data setters, then call setChartRender. That method hands the shared chartData list to the
 * BloodOxygenLineChart, configures axes and grid, widens the plot area and scrolls to the newest
 * points. Touch handling keeps the chart from panning past its left edge. A finger lift is checked
 * against the point rectangles the chart recorded while drawing, then forwarded to the
 * OnPointClickListener with an index and a series type.
 */
package com.solmeza.healthe100.chart.bloodoxygen;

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

public class BloodOxygenChartView extends BaseLineChartView {
    private String TAG 	                = "LineChartView";
    /**
     * The chart keeps a reference to chartData after setChartRender, so a later setter call
     * changes what it draws without another setDataSource.
     */
    private BloodOxygenLineChart chart  = new BloodOxygenLineChart();
    private LinkedList<LineData> chartData = new LinkedList<>();
    /**
     * X of the previous touch event; it is set on down and on every move, so each move handles
     * only the newest finger delta.
     */
    private float oldX;

    /**
     * Number of category labels; setChartRender uses it to size the scrollable plot width.
     */
    private int count = 0;

    List<String> dateList;
    private OnPointClickListener listener;

    public BloodOxygenChartView(Context context) {
        super(context);
    }

    public BloodOxygenChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BloodOxygenChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChartLabels(List<String> labels) {
        chart.setCategories(labels);
        count = labels.size();
    }

    public void setChartDate(List<String> dateList) {
        this.dateList = dateList;
    }

    public BloodOxygenLineChart getLineChart() {
        return chart;
    }

	/**
	 * 设置单组数据
	 *
	 * @param type 类型(1:饱和度 2:脉率)
	 * @param dataList 数据
	 */
	public void setSingleChartDataSet(int type, List<Double> dataList) {
		// Any type other than 1 or 2 leaves no series, yet the line type is still set to 2.
		chartData.clear();
		switch (type) {
			case 1:
				LineData lineData1 = new LineData("饱和度", dataList,
						Color.rgb(85, 191, 208));
				lineData1.setLabelVisible(false);
				lineData1.getPlotLabel().hideBox();
				lineData1.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
				chartData.add(lineData1);
				break;
			case 2:
				LineData lineData2 = new LineData("脉率", dataList,
						Color.rgb(148, 144, 186));
				lineData2.setLabelVisible(false);
				lineData2.getPlotLabel().hideBox();
				lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
				chartData.add(lineData2);
				break;
			default:
				break;
		}
		// Line type 2 makes the chart colour each dot by comparing its value with the normal max
		// and min instead of by series.
		chart.setLineType(2);
	}


	/**
	 * 设置组合数据
	 *
	 * @param baoheduList 饱和度
	 * @param mailvList 脉率
	 */
	public void setChartDataSet(List<Double> baoheduList, List<Double> mailvList) {
		// Like the single-series setter, this clears old series before adding new ones.
		chartData.clear();
		LineData lineData1 = new LineData("饱和度", baoheduList,
				Color.rgb(85, 191, 208));
		lineData1.setLabelVisible(false);
		lineData1.getPlotLabel().hideBox();
		lineData1.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData1);

		LineData lineData2 = new LineData("脉率", mailvList,
				Color.rgb(148, 144, 186));
		lineData2.setLabelVisible(false);
		lineData2.getPlotLabel().hideBox();
		lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData2);
		// Line type 1 makes the chart pick each dot's bubble by series key.
		chart.setLineType(1);
	}
	
	public void setChartRender(double maxValue,double minValue,double step) {
		try {			
			chart.setDataSource(chartData);
			
			//坐标系 
			//数据轴刻度间隔
			chart.getDataAxis().setAxisMax(maxValue);		
			chart.getDataAxis().setAxisMin(minValue);
			chart.getDataAxis().setAxisSteps(step);
			
			//隐藏图例标签
			chart.getPlotLegend().hide(); 
			//背景网格Grid设置为虚线
			chart.getPlotGrid().showHorizontalLines();
			chart.getPlotGrid().showVerticalLines();
			//隔行改变背景色
			chart.getPlotGrid().showOddRowBgColor(); //奇数行
			chart.getPlotGrid().showEvenRowBgColor();//偶数行
			chart.getPlotGrid().getOddRowsBgColorPaint().setColor(getResources().getColor(R.color.chart_bg));
			chart.getPlotGrid().getEvenRowsBgColorPaint().setColor(getResources().getColor(R.color.chart_bg));
			chart.getPlotGrid().getHorizontalLinePaint().setColor(getResources().getColor(R.color.chart_grid));
			chart.getPlotGrid().getVerticalLinePaint().setColor(getResources().getColor(R.color.chart_grid));
			chart.getPlotGrid().setHorizontalLineStyle(XEnum.LineStyle.DASH);
			chart.getPlotGrid().setVerticalLineStyle(XEnum.LineStyle.DASH);
			
			chart.setDataAxisLocation(XEnum.Location.LEFT);
			chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);

			chart.getCategoryAxis().hide();
			chart.getDataAxis().hide();
			// triggerClick checks this listening flag before it looks up any point.
			chart.ActiveListenItemClick();
			chart.extPointClickRange(15);
			chart.showClikedFocus();
	        
			chart.disableScale();
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);

			int w = getResources().getDisplayMetrics().widthPixels;
			// Each category gets a tenth of the screen width, so ten fit on screen and the rest
			// extend the plot; e.g. a 1080-pixel screen with 15 labels adds 108 * 5 = 540 pixels.
			chart.getPlotArea().extWidth(w / 10 * (count - 10));

			scrollToRight();
		}catch(Exception e)
		{
			Log.e(TAG, e.toString());
		}	         
    }
	
	public void scrollToRight() {
		int w = getResources().getDisplayMetrics().widthPixels;
		if(chartData.size() > 0)
		{
			// Only the first series' point count is used; with nine or fewer points the
			// translation is reset to 0.
			int count = chartData.get(0).getLinePoint().size();
			if(count > 9)
			{
				// Shifts left by a tenth of the screen width for each point beyond nine; e.g. 15
				// points on a 1080-pixel screen gives -6 * 108 = -648.
				chart.setTranslateXY(-(count - 9)*(w / 10), 0);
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
    	// The chart lays out its plot area from the view size, so it is updated on each size
    	// change.
    	chart.setChartRange(w, h);
	}

	@Override
	public void render(Canvas canvas) {
		try{
			chart.render(canvas);
		} catch (Exception e){
			Log.e(TAG, e.toString());
		} 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Current horizontal translation, which is negative once the chart has been panned left.
		float[] txy = chart.getTranslateXY();
		float x = txy[0];
		switch(event.getAction())
		{
			case MotionEvent.ACTION_UP://点击事件
			{					
				triggerClick(event.getX(),event.getY());
			}
			break;
			case MotionEvent.ACTION_DOWN:
			{
				oldX = event.getX();
			}
			break;
			case MotionEvent.ACTION_MOVE:
			{
				float newX = event.getX();
				float lastX = oldX;
				oldX = newX;
				// The new offset is the current translation plus the finger movement since
				// the last event; oldX is updated on every move.
				float newTX = x + newX - lastX;
				// A non-negative offset would show space left of the first point, so the
				// translation is pinned at 0 and the event is consumed before the base view can
				// handle it.
				if(newTX >= 0){
					chart.setTranslateXY(0, 0);
					invalidate((int)chart.getLeft(),(int)chart.getTop(),(int)chart.getRight(),(int)chart.getBottom());
					return true;
				}
			}
			break;
			default:
				break;						
		}						
		
		// Downs, ups, and moves that keep the offset below 0 go on to the base view's handling.
		return super.onTouchEvent(event);
	}

	//触发监听
	private void triggerClick(float x,float y)
	{
		if(!chart.getListenItemClickStatus()) return;

		// The record is looked up from the rectangles the chart saved while drawing its dots.
		PointPosition record = chart.getPositionRecord(x, y);

		// A tap that hits no point only causes a redraw when the chart reports its dy line as
		// visible.
		if(null == record){
			if(chart.getDyLineVisible())
			{
				invalidate();
			}
			return;
		}

		int type;
		// The data ID is the series index in chartData, so the series key separates saturation
		// (type 1) from pulse rate (type 2).
		if("饱和度".equals(chartData.get(record.getDataID()).getLineKey())){
			type = 1;
		}else{
			type = 2;
		}

		if (listener != null) {
			// The chart skips each series' first value and numbers dots from the second, so child
			// ID 0 is list index 1; adding 1 maps back to the data index.
			listener.onPointClick(record.getDataChildID() + 1, type);
		}
    }

	public void setOnPointClickListener(OnPointClickListener listener) {
		this.listener = listener;
	}

}
