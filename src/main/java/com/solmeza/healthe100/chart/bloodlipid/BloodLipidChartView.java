/*
 * Wraps a blood-lipid line chart in a touch-enabled view. Callers load one or four value lists
 * with setSingleChartDataSet or setChartDataSet, then call setChartRender, which hands the shared
 * chartData list to the chart, styles the grid and axes, widens the plot for the label count and
 * scrolls toward the newest points. setChartLabels should run before setChartRender because count
 * drives that extra width. Touch handling keeps the chart from panning past its left edge and
 * turns a tap on a recorded point into an OnPointClickListener call with a 1-based point index and
 * a line type from 1 to 4.
 */
package com.solmeza.healthe100.chart.bloodlipid;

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

public class BloodLipidChartView extends BaseLineChartView {
	private String TAG = "LineChartView";
	/**
	 * The only chart bindChart returns, so it is the one the base view renders and pans.
	 */
	private BloodLipidLineChart chart = new BloodLipidLineChart();;
	/**
	 * Passed by reference through setDataSource, so later clear and add calls reach the chart
	 * without rebinding; insertion order defines the dataID that triggerClick uses as an index.
	 */
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	/**
	 * Number of category labels, used by setChartRender to size the scrollable plot width.
	 */
	private int count = 0;
	List<String> dateList;
	
	public BloodLipidChartView(Context context) {
		super(context);
	}
	
	public BloodLipidChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BloodLipidChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChartLabels(List<String> chartLabels){
		chart.setCategories(chartLabels);
		// Kept so the plot width in setChartRender matches the number of labels set here.
		count = chartLabels.size();
	}
	
	public void setChartDate(List<String> chartLabels){
		dateList = chartLabels;
	}
	
	public BloodLipidLineChart getLineChart(){
		return chart;
	}
	
	/**
	 * Both set methods clear the list first, so each call replaces the previous lines.
	 */
	public void setSingleChartDataSet(int type, List<Double> data){
		// A type outside 1 to 4 adds no line but still switches the chart to single mode.
		chartData.clear();
		switch (type) {
		case 1:
			LineData lineData1 = new LineData("\u603b\u80c6\u56fa\u9187", data, Color.rgb(85, 191, 208));
			lineData1.setLabelVisible(false);
			lineData1.getPlotLabel().hideBox();
			lineData1.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
			chartData.add(lineData1);
			break;
		case 2:
			LineData lineData2 = new LineData("\u7518\u6cb9\u4e09\u916f", data, Color.rgb(244, 203, 56));
			lineData2.setLabelVisible(false);
			lineData2.getPlotLabel().hideBox();
			lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
			chartData.add(lineData2);
			break;
		case 3:
			LineData lineData3 = new LineData("\u9ad8\u5bc6\u5ea6\u8102\u86cb\u767d", data, Color.rgb(148, 144, 186));
			lineData3.setLabelVisible(false);
			lineData3.getPlotLabel().hideBox();
			lineData3.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
			chartData.add(lineData3);
			break;
		case 4:
			LineData lineData4 = new LineData("\u4f4e\u5bc6\u5ea6\u8102\u86cb\u767d", data, Color.rgb(234, 104, 162));
			lineData4.setLabelVisible(false);
			lineData4.getPlotLabel().hideBox();
			lineData4.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
			chartData.add(lineData4);
			break;
		}

		// Single mode makes the chart pick each dot bitmap by comparing the value with the chart's
		// max and min normal bounds instead of by line key.
		chart.setLineType(BloodLipidLineChart.CHART_TYPE_SINGLE);
	}

	/**
	 * 填充数据
	 */
	public void setChartDataSet(List<Double> data1, List<Double> data2, List<Double> data3, List<Double> data4){
		// Lines are added in type order 1 to 4, matching the numbers triggerClick derives from the
		// line keys.
		chartData.clear();
		// 线1的数据集
		LineData lineData1 = new LineData("\u603b\u80c6\u56fa\u9187", data1, Color.rgb(85, 191, 208));
		lineData1.setLabelVisible(false);
		lineData1.getPlotLabel().hideBox();
		lineData1.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData1);

		// 线2的数据集
		LineData lineData2 = new LineData("\u7518\u6cb9\u4e09\u916f", data2, Color.rgb(244, 203, 56));
		lineData2.setLabelVisible(false);
		lineData2.getPlotLabel().hideBox();
		lineData2.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData2);
		
		// 线3的数据集
		LineData lineData3 = new LineData("\u9ad8\u5bc6\u5ea6\u8102\u86cb\u767d", data3, Color.rgb(148, 144, 186));
		lineData3.setLabelVisible(false);
		lineData3.getPlotLabel().hideBox();
		lineData3.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData3);	
		
	    //线4的数据集
		LineData lineData4 = new LineData("\u4f4e\u5bc6\u5ea6\u8102\u86cb\u767d", data4, Color.rgb(234, 104, 162));
		lineData4.setLabelVisible(false);
		lineData4.getPlotLabel().hideBox();
		lineData4.getPlotLine().setDotStyle(XEnum.DotStyle.DOT);
		chartData.add(lineData4);
		
		// Multi mode picks dot bitmaps by line key, one colour per lipid line.
		chart.setLineType(BloodLipidLineChart.CHART_TYPE_MULTIL);
	}
	
	/**
	 * 设置图表基本属性
	 * 
	 */
	public void setChartRender(double max, double min, double step){
		 try {
			 	// Must be set first; the later scroll and click handling read the same list.
			 	chart.setDataSource(chartData);
		        chart.getDataAxis().setAxisMax(max);
		        chart.getDataAxis().setAxisMin(min);
		        chart.getDataAxis().setAxisSteps(step);
		        
		        //隐藏图例
		        chart.getPlotLegend().hide();
		        
		        //定义表格线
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
		        
		        //定义Y轴显示数值位于左边
		        chart.setDataAxisLocation(XEnum.Location.LEFT);
				
		        //X轴显示数值位于底部
				chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);
				
				chart.getCategoryAxis().hide();
				chart.getDataAxis().hide();
				
				// Click listening must be active or triggerClick returns at once; the hit area is
				// widened by 15 pixels around each dot.
				chart.ActiveListenItemClick();
				chart.extPointClickRange(15);
				chart.showClikedFocus();
				chart.disableScale();
				chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
				
				// Each label slot is one tenth of the screen width. Example: width 1080 and 25
				// labels give 108 px slots and extWidth(108 * 15) = 1620, so ten labels fill one
				// screen.
				int w = getResources().getDisplayMetrics().widthPixels;
				chart.getPlotArea().extWidth( (w/10)*(count - 10));
				
				// Scrolls after the width is set, so the latest points are visible on first draw.
				scrollToRight();
		        
		 	} catch (Exception e) {
		 		// Any failure is logged, and the remaining setup steps after the failing call are
		 		// skipped.
		 		Log.e(TAG, e.toString());
	         }
	 }
	 
	/**
	 * Uses the first line's point count for all lines. Example: width 1080 and 15 points shift the
	 * plot by -(6 * 108) = -648 px, leaving the last nine slots on screen; nine or fewer reset the
	 * shift to 0. An empty chartData leaves the shift unchanged.
	 */
	public void scrollToRight(){
		int w = getResources().getDisplayMetrics().widthPixels;
		if (chartData.size()>0) {
			int index = chartData.get(0).getLinePoint().size();
			if (index>9) {
				chart.setTranslateXY(-((index-9)*(w/10)), 0);
			}else {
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

	/**
	 * 在Android里的任意视图类中都有一个onSizeChanged方法。
	 * 根据窗口发生变化获重新得布局，新的宽高以它的参数(w、h)形式传递。
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		//设置figure的显示范围
		chart.setChartRange(w,h);
	}

	
	@Override
	public void render(Canvas canvas) {
		// Rendering errors are logged rather than thrown, so a bad data set does not crash the
		// draw pass.
		try{
        	chart.render(canvas);
        } catch (Exception e){
       	 	Log.e(TAG, e.toString());
       }
	}
	
	private float oldX;
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
		// Read before handling the event so the move check works on the current pan offset.
		float[] xy = chart.getTranslateXY();
		float oldd = xy[0];
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 取得X坐标
			oldX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Runs on every release, including the end of a drag, so a drag that ends over a dot
			// also counts as a tap.
			triggerClick(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX(); // 移动的X坐标
			float lastX = oldX;
			// The stored x advances on each move, so every delta is relative to the previous
			// event, not the press.
			oldX = x;
			// If this move would shift the plot to the right of its origin, the offset is clamped
			// to 0 and the event is consumed. Example: offset -50 with a +80 move gives 30, so the
			// offset resets to 0; other moves fall through to the base class.
			if ((xy[0] +x - lastX) >= 0) {
				chart.setTranslateXY(0, 0);  
				this.invalidate((int)chart.getLeft(), (int)chart.getTop(), 
						(int)chart.getRight(), (int)chart.getBottom());
				return true;
			}
			break;
		default:

			break;
		}
		
        return super.onTouchEvent(event);
    }
	
	 private void triggerClick(float x,float y) {

		 if(!chart.getListenItemClickStatus()) return;
		 // Looks up the hit boxes that the chart saved while drawing dots.
		 PointPosition record = chart.getPositionRecord(x,y);
		 
		 // A miss only triggers a redraw when the chart's dynamic line is showing.
		 if(null ==  record) {
			if( chart.getDyLineVisible() )
				invalidate();
			return;
		 } 
		 // dataID is the index of the line in chartData, assigned by the chart in list order.
		 LineData lData = chartData.get(record.getDataID());
		 // Keys map to the same numbers used by setSingleChartDataSet; any unrecognised key is
		 // reported as 4.
		 int type = 1;
		 if ("\u603b\u80c6\u56fa\u9187".equals(lData.getLineKey())){
			 type = 1;
		 }else if("\u7518\u6cb9\u4e09\u916f".equals(lData.getLineKey())){
			 type = 2;
		 }else if("\u9ad8\u5bc6\u5ea6\u8102\u86cb\u767d".equals(lData.getLineKey())){
			 type = 3;
		 }else{
			 type = 4;
		 }
		 
		 if (listener != null){
			 // childID is zero-based and the chart skips each line's first value. With default
			 // settings, childID + 1 is therefore the tapped value's position in its list.
			 listener.onPointClick(record.getDataChildID() + 1, type);
		 }
	 }
	 
	 private OnPointClickListener listener;
	 
	 public void setOnPointClickListener(OnPointClickListener l){
		 listener = l;
	 }
}
