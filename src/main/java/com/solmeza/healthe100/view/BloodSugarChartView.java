/*
 * Draws blood sugar readings as a line chart that pans sideways, with a fasting series and a
 * two-hours-after-meal series, and shows the date of a tapped point in a tooltip. A caller sets
 * the labels, which also sets count, then the series and the date lists. It then calls
 * setChartRender, which binds chartData and sets up the axes and the plot width. Touch handling
 * keeps the pan from going past the left edge and, on finger up, maps the tapped series and point
 * index to the matching date list.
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
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

/**
 *血糖折线图
 */ 
public class BloodSugarChartView  extends BaseLineChartView { 


	private String TAG = "LineChartView";
	
	/**
	 * Dates for the fasting and after-meal points in order; triggerClick reads them with the
	 * tapped point's child index.
	 */
	List<String> dateHigh;
	List<String> dateLow;
    
	
	/**
	 * X of the previous touch event, updated on each move so every dx is measured per event.
	 */
	private float oldX;
	private LineChart chart  ; 
	private LinkedList<LineData> chartData    ;
	
	/**
	 * More than 10 categories makes setChartRender widen the plot area by the extra count.
	 */
	private int count = 0;  //记录总数
	
	 private Paint mPaintTooltips; 
	
	public BloodSugarChartView(Context context) {
		super(context);
		mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG); 
		chart = new LineChart();
	 	chartData = new LinkedList<LineData>();
	}
	
	public BloodSugarChartView(Context context, AttributeSet attrs) {
		super(context, attrs); 
		mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);
		chart = new LineChart();
		chartData = new LinkedList<LineData>();
	}
	
	public BloodSugarChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);  
		mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);
		chart = new LineChart();
		chartData = new LinkedList<LineData>();
	}
	
	 
	 /**
	  * Must run before setChartRender, since count is read there when the plot is widened.
	  */
	 public void setChartLabels(List<String> labels){
		//X轴的标签
				chart.setCategories(labels); 
				//保存标签的总数
				count = labels.size();
		 
	 }
	 
	 
	 /**
	  * Each list must cover every point of its series, because triggerClick indexes it with no
	  * bounds check.
	  */
	 public void setDate(List<String> dateHigh, List<String> dateLow){
		  this.dateHigh=dateHigh;
		  this.dateLow=dateLow;
 
	 }
	 
	public LineChart getLineChart(){
		return this.chart;
	}
	
	
	/**
	 * Leaves exactly one series for dataType 1 (fasting) or 2 (after meal); other values leave the
	 * chart with no series.
	 */
	public void setSingleChartDataSet(int dataType, List<Double>  dataList){	  
	 //清除数据
		chartData.clear();
		
	  switch(dataType){
	    case 1://空腹
	    	  //曲线1
			LineData lineData1 = new LineData("空腹", dataList,Color.rgb(234, 83, 71)); 
			lineData1.setLabelVisible(true);
			
			lineData1.setDotStyle(XEnum.DotStyle.DOT);
			lineData1.getDotLabelPaint().setColor(0xff0000ff);
			 
			lineData1.getDotLabelPaint().setTextSize(25);
			lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
			lineData1.getPlotLabel().hideBox() ;
			chartData.add(lineData1);
        	break;
	    case 2://餐后2小时
	    	LineData lineData2 = new LineData("餐后2小时", dataList,Color.rgb(123, 89, 168)); 
			lineData2.setLabelVisible(true);
			lineData2.setDotStyle(XEnum.DotStyle.DOT);
			lineData2.getDotLabelPaint().setColor(0xff0000ff);
			lineData2.getDotLabelPaint().setTextSize(25);
			lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
			lineData2.getPlotLabel().hideBox() ;
			chartData.add(lineData2);
        	break; 
	}
	
	  
	}
	
	/**
	 * Fasting is added first and after-meal second, giving them data IDs 0 and 1.
	 */
	public void setChartDataSet(List<Double>  DataList1, List<Double>  DataList2){
		 //清除数据
			chartData.clear();
			
			//曲线1	
		  LineData lineData1 = new LineData("空腹", DataList1,Color.rgb(234, 83, 71)); 
		  lineData1.setLabelVisible(true);
		  lineData1.setDotStyle(XEnum.DotStyle.DOT);
		  lineData1.getDotLabelPaint().setColor(0xff0000ff);
		   
		  lineData1.getDotLabelPaint().setTextSize(25);
		  lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		   lineData1.getPlotLabel().hideBox() ;
		   
		   
		//曲线2
		    
		   LineData lineData2 = new LineData("餐后2小时", DataList2,Color.rgb(123, 89, 168)); 
		   lineData2.setLabelVisible(true);
		   lineData2.setDotStyle(XEnum.DotStyle.DOT);
		   lineData2.getDotLabelPaint().setColor(0xff0000ff);
		   lineData2.getDotLabelPaint().setTextSize(25);
		   lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		   lineData2.getPlotLabel().hideBox() ;
		 
			   
		  chartData.add(lineData1);
		  chartData.add(lineData2);
	}
	
	
	/**
	 * No label formatters are set, so axis and dot labels use the chart's default number text,
	 * unlike the whole-number labels of the blood pressure chart.
	 */
	public void setChartRender(double maxNum, double minNum, double scaleY) {

		// Any exception is logged and the remaining setup steps are skipped.
		try {
			int[] ltrb = getBarLnDefaultSpadding();
			//设置绘图区默认缩进px值,留出空间
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

			//轴数据源
			chart.setDataSource(chartData);
			//设置Y轴刻度范围
			chart.getDataAxis().setAxisMax(maxNum);
			chart.getDataAxis().setAxisMin(minNum);
			//设置Y轴刻度间隔
			chart.getDataAxis().setAxisSteps(scaleY);
			
			//数据轴标签文字大小设置
              chart.getDataAxis().getTickLabelPaint().setTextSize(35);
				
			//分类轴标签文字大小设置
			chart.getCategoryAxis().getTickLabelPaint().setTextSize(35);
			chart.getCategoryAxis().setTickLabelMargin(15);

			//图例文字大小
			chart.getPlotLegend().getPaint().setTextSize(25);
			//隐藏图例
			chart.getPlotLegend().hide();

			//设置背景网格
			chart.getPlotGrid().getEvenRowsBgColorPaint().setColor(Color.rgb(180, 236, 208));

			//设置轴标题
			chart.getAxisTitle().setAxisTitleStyle(XEnum.AxisTitleStyle.ENDPOINT);
			chart.getAxisTitle().setLowerAxisTitle("次数");

			chart.getAxisTitle().setLeftAxisTitle("毫摩尔/升");
			

			chart.setDataAxisLocation(XEnum.Location.LEFT);
			chart.setCategoryAxisLocation(XEnum.Location.BOTTOM);
			chart.getClipExt().setExtRight(0.0f);
		    chart.getClipExt().setExtTop(40.0f);
			chart.getPlotLegend().setVerticalAlign(XEnum.VerticalAlign.BOTTOM);

			//激活数据点提示
			chart.ActiveListenItemClick();
			//为了让触发更灵敏，可以扩大15px的点击监听范围
			chart.extPointClickRange(15);
			//显示提示框
			chart.showClikedFocus();

			//禁用缩放
			chart.disableScale();
			//设置绘图模式
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);

			//分类较多时扩展X轴的宽，轴为平移状态
			if (count > 10) {
				// Example: count 15 and width 500 adds 500/10*5 = 250 px; with width still 0 it
				// adds (15-10)*59 = 295 px.
				float width = chart.getPlotArea().getWidth();
				   
				int intWidth = (int) width;
				if (intWidth == 0) {
					
					chart.getPlotArea().extWidth((count - 10) * 59);
				} else {
					
					chart.getPlotArea().extWidth(width / 10 * (count - 10));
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
		 // The chart area follows the view size on each resize.
		 chart.setChartRange(w, h);
	}

	@Override
	public void render(Canvas canvas) { 
		try{
		chart.render(canvas); 
		}catch (Exception e){
			Log.e(TAG, e.toString());
		}
	}
 

	
	
	//+++++++++++++++++++++++++++++手指交互+++++
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
				float[] tmp ; 	 
				// tmp[0] is the current horizontal translation, read before the move is applied.
				tmp = chart.getTranslateXY();
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldX = event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					float newX = event.getX();
					float lastX = oldX;
					oldX = newX;
					// Example: translation -20 and a move of 25 px right gives dx 5, which resets
					// the pan to the left edge.
					float dx = tmp[0] + newX - lastX; //移动后的位置
					//如果dx大于0，说明图表的内容部分是向右移动的，已经超出了数轴的起始点，所以，此时不容许
					if(dx>=0)
					{
						chart.setTranslateXY(0, 0); 
						//注意，需要调用invalidate函数，view才能发生变化
						//重设可视区域（区域会剪切）
						invalidate((int)this.chart.getLeft() ,(int)this.chart .getTop() , (int)this.chart.getRight(), (int) this.chart.getBottom());
						  
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				        // Every finger up, even after a drag, is tried as a tap on a point.
				        triggerClick(event.getX(), event.getY());
					break;
				}
				
				
				return super.onTouchEvent(event);
			
	}
	
    /**
	 * 触发监听
	 * @param x 点击时的X位置
	 * @param y 点击时的Y位置 
	 */
	private void triggerClick(float x,float y)
	{		 
		//返回触点处的坐标系内的信息：屏幕位置点与相应的key和value值
		if(!chart.getListenItemClickStatus()) return;

		PointPosition record = chart.getPositionRecord(x,y);
		// Nothing lies within the click range; a repaint runs only when the chart reports its dy
		// line visible.
		if(null == record) 
		{
			if(chart.getDyLineVisible()){
				//隐藏数据轴点击刻度点
				invalidate();
			}
			return;
		}
		String dateString="";
		LineData lData ;
		
		// The data ID indexes chartData. A key other than fasting reads dateLow, so with only an
		// after-meal series the right list is still used.
		lData = chartData.get(record.getDataID()); //获取曲线key
			if("空腹".equals(lData.getLineKey())){
			   dateString=dateHigh.get(record.getDataChildID()); 
			} 
			else{
				dateString=dateLow.get(record.getDataChildID());
			    }
		 
		this.mPaintTooltips.setColor(Color.RED);
		this.mPaintTooltips.setTextSize(20);
		chart.getToolTip().setCurrentXY(x, y);
		//提示框显示该点的日期
		chart.getToolTip().addToolTip(dateString, mPaintTooltips);
		//不触发重绘，不能立即显示提示框
		invalidate();
	
	}

}
