/*
 * Shows a single-series line chart that scrolls sideways, backed by a DanguchunLineChart. Callers
 * pass category labels with setChartLabels and values with setChartDataSet, then call
 * setChartRender. setChartRender needs the label count and the filled data list from the first two
 * calls, because it uses them to size the plot and scroll to the newest points. Touch handling
 * pans the chart and pins it at its left edge. When the finger lifts, a tapped dot is mapped back
 * to an index in the value list and passed to the registered OnPointClickListener.
 */
package com.solmeza.healthe100.chart.danguchun;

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

/**
 * 
 *胆固醇走势图
 *
 */
public class DanguchunChartView extends BaseLineChartView {
	private String TAG = "LineChartView";
	//线图
	private DanguchunLineChart chart = new DanguchunLineChart();
	//分类轴数据
	List<String>  dateList;
	/**
	 * Holds at most one series because setChartDataSet clears it before adding. The same list
	 * object becomes the chart's data source, so changes to it show on the next render.
	 */
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	//标签数量
	private int count = 0;
	
	public DanguchunChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DanguchunChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DanguchunChartView(Context context) {
		super(context);
	}
	
	/**
	 * 
	 * 设置chart标签
	 */
	public void setChartLabels(List<String>  list) {
		chart.setCategories(list);
		count = list.size();
	}
	
	public void setChartDate(List<String>  list) {
		this.dateList = list;
	}
	
	/**
	 * 
	 * 获取chart对象
	 */
	public  DanguchunLineChart getLineChart() {
		return chart;
	}
	
	/**
	 * 
	 * 设置chart显示内容
	 */
	public void setChartDataSet(List<Double> danguchunList) {
		chartData.clear();
		LineData danguchunData = new LineData("胆固醇",danguchunList ,Color.rgb(244, 203, 56));
		danguchunData.setLabelVisible(false);
		danguchunData.getPlotLabel().hideBox();
		danguchunData.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(danguchunData);
		
		// Type 2 makes the line chart choose each dot's bubble image by comparing the value with
		// its normal bounds.
		chart.setLineType(2);
	}
	
	/**
	 * 
	 * 配置chart
	 */
	public void setChartRender(double max, double min, double step) {
		try
	 	{	 	
			chart.setDataSource(chartData);
			chart.getDataAxis().setAxisMax(max);
			chart.getDataAxis().setAxisMin(min);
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
			
			chart.setDataAxisLocation(XEnum.Location.LEFT);
			chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);
			
			chart.getCategoryAxis().hide();
			chart.getDataAxis().hide();
			
			chart.ActiveListenItemClick();
			chart.extPointClickRange(15);
			chart.showClikedFocus();
			chart.disableScale();
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
			
	 		// Each label gets a tenth of the screen width (integer division), and the plot grows
	 		// by one slot for each label past ten; a 1080-pixel screen with 15 labels gives 108 *
	 		// 5 = 540 extra pixels.
	 		int screenWidth = getResources().getDisplayMetrics().widthPixels;
	 		chart.getPlotArea().extWidth(screenWidth/10*(count-10));
	 		
	 		scrollToRight();
		 }
		 catch(Exception e)
		 {
			 // Any failure during setup is logged and swallowed, so the chart may be left partly
			 // configured.
			 Log.e(TAG,e.toString());
		 }
	}
	
	
	
	public void scrollToRight() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		if (chartData.size() > 0) {
			// Counts the points of the first series, not the labels.
			int maxCount = chartData.get(0).getLinePoint().size();
	        if (maxCount > 9) {
	        	// Shifts left so the last nine points stay in view: 15 values on a 1080-pixel
	        	// screen give an offset of -(15 - 9) * 108 = -648, while nine or fewer values
	        	// reset the offset to zero.
	        	chart.setTranslateXY( - (maxCount - 9) * (screenWidth/10), 0);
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
		// Keeps the chart's drawing range matched to the view's new size.
		chart.setChartRange(w,h);
	}

	@Override
	public void render(Canvas canvas) {
		try{
			chart.render(canvas);
		} catch (Exception e){
			Log.e(TAG, e.toString());
		}
	}
	
	private float oldX;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The current translation is read once per event so that a move can add the finger's
		// travel to it.
		float [] ary = chart.getTranslateXY();
		float oldXy = ary[0];
		
		int idx = event.getAction();
        switch (idx)
		{ 
		   case MotionEvent.ACTION_DOWN:
			   oldX = event.getX();
			   break;
		   case MotionEvent.ACTION_UP:
			   // A lift is treated as a tap no matter how far the finger moved.
			   triggerClick(event.getX(),event.getY());
			   break;
		   case MotionEvent.ACTION_MOVE:
			   float newX = event.getX();
			   float lastX = oldX;
			   oldX = newX;
			   // New offset is the translation at the time of this event plus the finger's travel
			   // since the last move; a result of zero or more would reveal space left of the first
			   // point, so it is pinned at 0 and the event is consumed.
			   float offsetX = oldXy + newX - lastX;
			   if (offsetX >= 0) {
				   chart.setTranslateXY(0, 0);
				   invalidate((int)chart.getLeft(),(int)chart.getTop(),(int)chart.getRight(),(int)chart.getBottom());
				   return true;
			   }
			   break;
		 }
		return super.onTouchEvent(event); 
	}
	
	private void triggerClick(float x,float y)
    {
		// Does nothing until ActiveListenItemClick has been called, which setChartRender does.
		if(!chart.getListenItemClickStatus())return;
		PointPosition record = chart.getPositionRecord(x,y);

		if( null == record ) //未点中数据点
		{
			 // A miss repaints only when the chart's dynamic line is visible.
			 if(chart.getDyLineVisible())
			 {
				 invalidate();
			 }
			 return;
		}
		
	    int dataChildIdx = record.getDataChildID();
		
		LineData lData = chartData.get(record.getDataID());//获取数据
		
		if (listener != null) {
			// Record indexes count drawn dots, and the chart skips the first value, so adding one
			// gives the position in the list passed to setChartDataSet as long as every later
			// value gets a dot; the second argument is always 0.
			listener.onPointClick(dataChildIdx + 1, 0);
		}
    }
	
	private OnPointClickListener listener;
	
	public void setOnPointClickListener(OnPointClickListener listener) {
		this.listener = listener;
	}
}
