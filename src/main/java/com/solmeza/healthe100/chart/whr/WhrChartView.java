/*
 * Hosts a WhrLineChart in a view and feeds it a single series. Callers set labels, dates and
 * values, then call setChartRender. That call binds the shared data list to the chart, sets up
 * axes and grid, widens the plot area by label count and scrolls to the newest points. Touch
 * handling tracks horizontal drags and stops panning at the left edge. On release it looks up a
 * tapped dot and reports it to the listener.
 */
package com.solmeza.healthe100.chart.whr;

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
 * 展示没有外层容器。
 * 线图移动效果是利用设置向左移动，具体参看setChartRender方法里面的：
 * chart.getPlotArea().extWidth();
 */
public class WhrChartView extends BaseLineChartView{
	
	private String TAG = "LineChartView";
	private WhrLineChart chart = new WhrLineChart();
	
	//用于触屏事件
	private float oldX = 0;
	
	/**
	 * The same list object is handed to the chart in setChartRender, so refilling it in
	 * setChartDataSet changes what the chart draws without binding it again.
	 */
	private LinkedList<LineData> chartData = new LinkedList<>();
    List<String> dateList;
	
	public WhrChartView(Context context) {
		super(context);
	}
	
	public WhrChartView(Context context, AttributeSet attrs){
		super(context, attrs);			
	}
	
	public WhrChartView(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);		
	}
	
	//标签个数
	private int count = 0;
	public void setChartLabels(List<String> lables){
		chart.setCategories(lables);
		// count drives the plot-area widening in setChartRender, so labels must be set before
		// rendering.
		count = lables.size();
	}

	public void setChartDate(List<String> dateList) {
		this.dateList = dateList;
	}

	public WhrLineChart getLineChart(){
		return chart;
	}
	
	/**
	 * 设置数据
	 * @param dataSeries
	 */
	public void setChartDataSet(List<Double> dataSeries){
		// Clearing first means each call leaves exactly one series in the list.
		chartData.clear();

		/** 第1组 **/
		LineData lineData2 = new LineData("whr", dataSeries,
				Color.rgb(0xf4, 0xcb, 0x38));
		lineData2.setLabelVisible(false);
		
		//点标签
		lineData2.getPlotLabel().hideBox();
		
		//点
		lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);			
		
		//添加到数据源
		chartData.add(lineData2);
		
		//线类型2：按正常范围显示不同颜色的点
		chart.setLineType(2);
	}
	
	/**
	 * 设置图表轴
	 * @param AxisMax
	 * @param AxisMin
	 * @param AxisSteps
	 */
	public void setChartRender(double AxisMax,double AxisMin,double AxisSteps){

		try {
			chart.setDataSource(chartData);	
			
			/**
			 * y轴的几个属性
			 */
			chart.getDataAxis().setAxisMax(AxisMax);
			chart.getDataAxis().setAxisMin(AxisMin);
			chart.getDataAxis().setAxisSteps(AxisSteps);
			
			/**
			 * 不显示图例
			 */
			chart.getPlotLegend().hide();
			
			/**
			 * 设置网格
			 */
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
			
			//轴设置
			chart.setDataAxisLocation(XEnum.Location.LEFT);
			chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);
			
			//不显示轴
			chart.getCategoryAxis().hide();
			
			chart.getDataAxis().hide();


			
			/** 激活点击监听 **/
			chart.ActiveListenItemClick();
			//为了让触发更灵敏，扩大15px的点击监听范围
			chart.extPointClickRange(15);
			chart.showClikedFocus();
			//禁止放大
			chart.disableScale();

			//水平滚动
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);

			//按标签个数放宽绘图区，每屏显示10格
			int width = getResources().getDisplayMetrics().widthPixels;
			// Each screen holds ten cells of a tenth of the screen width, and every label beyond
			// ten adds one cell; width 1080 and 20 labels give 108 * 10 = 1080 extra pixels, with
			// the width divided before multiplying.
			chart.getPlotArea().extWidth(width / 10 * (count - 10));

			scrollToRight();
			
		} catch (Exception e) {
            Log.e(TAG, e.toString());
		}		
	}

	/**
	 * 滚动到最后一屏
	 */
	public void scrollToRight(){
		int width = getResources().getDisplayMetrics().widthPixels;
		// 如果屏幕上能看到的数据小于总数据，移动屏幕
		if (chartData.size() > 0){
			// Only the first series is measured, which is the only one setChartDataSet adds.
			int size = chartData.get(0).getLinePoint().size();

			if (size > 9) {
				// 一屏显示9个数据，每格宽为屏宽的1/10
				int start = -(size - 9) * (width / 10);
				chart.setTranslateXY(start, 0);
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
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh); 
		// The chart draws within the view's size, so its range is updated on every size change.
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
	public boolean onTouchEvent(MotionEvent event){

		// This is the current horizontal pan offset, used below to predict where a move would
		// leave the chart.
		float [] t = chart.getTranslateXY();
		float chartTranslateX = t[0];

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			float cx = event.getX();

			oldX = cx;

			break;	
		case MotionEvent.ACTION_MOVE:
			float Move_newx = event.getX();
			float lastX = oldX;
			// oldX is updated before the check so the next move measures from this point.
			oldX = Move_newx;

			//右移超过最左边时，复位，不让Y轴脱离
			if(chartTranslateX + Move_newx - lastX >= 0){
				// A move that would make the offset zero or positive is pinned to zero and
				// consumed here, so the base view never receives it.
				chart.setTranslateXY(0, 0);
				invalidate((int)chart.getLeft(),(int)chart.getTop(),(int)chart.getRight(),(int)chart.getBottom());
				return true;
			}

			break;
		case MotionEvent.ACTION_UP:

			float newX = event.getX();

			//触发点击
			triggerClick(newX, event.getY());
			// Every release runs the hit test, including one that ends a drag.
			break;
		}
		
		return super.onTouchEvent(event); 
	}
	
	//处理点击到数据点的情况
	private void triggerClick(float x,float y){
		
		// Nothing happens unless ActiveListenItemClick was called, which setChartRender does.
		if(!chart.getListenItemClickStatus()) return;
		
		PointPosition record = chart.getPositionRecord(x,y);

		if(null == record){

				// A miss repaints only while the chart's dynamic line is visible.
				if(chart.getDyLineVisible()){
					invalidate();
				}

			return;
		}
		
		LineData lData = chartData.get(record.getDataID());

		if (listener != null) {
			// childID counts drawn dots, and the chart never draws the first value, so adding one
			// maps it back to a position in the list given to setChartDataSet; the second argument
			// is always 0.
			listener.onPointClick(record.getDataChildID() + 1, 0);
		}
	}

	private OnPointClickListener listener;

	public void setOnPointClickListener(OnPointClickListener listener) {
		this.listener = listener;
	}
}
