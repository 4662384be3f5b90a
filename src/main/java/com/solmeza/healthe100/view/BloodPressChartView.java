/*
 * Draws blood pressure readings as a line chart that pans sideways, and shows the date of a tapped
 * point in a tooltip. A caller sets the category labels, the series through setChartDataSet or
 * setSingleChartDataSet, and the date lists through setDate. It then calls setChartRender, which
 * binds chartData to the chart and sets up the axes. setChartRender reads count to widen the plot,
 * so the labels must be set before it runs. onTouchEvent keeps the pan from going past the left
 * edge and, on finger up, passes the tap to triggerClick. triggerClick maps the tapped series key
 * and point index to the matching date list.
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
 * 血压图 
 */
public class BloodPressChartView  extends BaseLineChartView { 


	private String TAG = "LineChartView";
	
	/**
	 * One date string per point of the high, low and pulse series, in point order; triggerClick
	 * reads them by the tapped point's child index.
	 */
	List<String> dateGaoya;
	List<String> dateDiya;
	List<String> dateMaibo;
	
	/**
	 * X of the previous touch event, updated on every move, so each move's dx is measured from the
	 * last event and not from the finger-down point.
	 */
	private float oldX;
	private LineChart chart  ; 
	/**
	 * The series the chart draws, refilled by the data setters; triggerClick indexes it with the
	 * record's data ID, so list position must match the chart's series order.
	 */
	private LinkedList<LineData> chartData    ;
	
	/**
	 * setChartRender reads this to decide how far to widen the plot area once there are more than
	 * 10 categories.
	 */
	private int count = 0;  //记录总数
	
	 private Paint mPaintTooltips; 
	
	/**
	 * Each constructor creates the chart, the series list and the tooltip paint, so the setters
	 * work right after construction whichever one the inflater uses.
	 */
	public BloodPressChartView(Context context) {
		super(context);
		mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG); 
		chart = new LineChart();
		chartData = new LinkedList<LineData>();
	}
	
	public BloodPressChartView(Context context, AttributeSet attrs) {
		super(context, attrs); 
		mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);
		chart = new LineChart();
		chartData = new LinkedList<LineData>();
	}
	
	public BloodPressChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);  
		mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);
		chart = new LineChart();
		chartData = new LinkedList<LineData>();
	}
	
	 
	 /**
	  * Call before setChartRender, because the width extension there uses count; an empty list
	  * leaves count at 0 and the plot is not widened.
	  */
	 public void setChartLabels(List<String> labels){
		//X轴的标签
				chart.setCategories(labels); 
				//保存标签的总数
				count = labels.size();
		 
	 }
	 
	 
	 /**
	  * The lists are kept by reference; each must be at least as long as its series, since
	  * triggerClick indexes them directly.
	  */
	 public void setDate(List<String> dateGaoya, List<String> dateDiya, List<String> dateMaibo){
		  this.dateGaoya=dateGaoya;
		  this.dateDiya=dateDiya;
		  this.dateMaibo=dateMaibo;
	 }
 
	public LineChart getLineChart(){
		return this.chart;
	}
	
	
	/**
	 * Replaces all series with one curve: 1 is high pressure, 2 low, 3 pulse; any other value
	 * leaves chartData empty. With one series its data ID is 0, but triggerClick still finds the
	 * right date list because it matches on the line key, not the position.
	 */
	public void setSingleChartDataSet(int dataType, List<Double>  dataList){	  
	 //清除数据
		chartData.clear();
	switch(dataType){
	    case 1://高压
	    	  //曲线1
			LineData lineData1 = new LineData("高压", dataList,Color.rgb(234, 83, 71)); 
			lineData1.setLabelVisible(true);
			lineData1.setDotStyle(XEnum.DotStyle.DOT);
			lineData1.getDotLabelPaint().setColor(0xff0000ff);
			 
			lineData1.getDotLabelPaint().setTextSize(25);
			lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
			lineData1.getPlotLabel().hideBox() ;
			chartData.add(lineData1);
        	break;
	    case 2://低压  
	    	LineData lineData2 = new LineData("低压", dataList,Color.rgb(123, 89, 168)); 
			lineData2.setLabelVisible(true);
			lineData2.setDotStyle(XEnum.DotStyle.DOT);
			lineData2.getDotLabelPaint().setColor(0xff0000ff);
			lineData2.getDotLabelPaint().setTextSize(25);
			lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
			lineData2.getPlotLabel().hideBox() ;
			chartData.add(lineData2);
        	break;
	    case 3://脉搏
	    	LineData lineData3 = new LineData("脉搏", dataList,Color.rgb(84, 206, 231)); 
			lineData3.setLabelVisible(true);
			lineData3.setDotStyle(XEnum.DotStyle.DOT);
			lineData3.getDotLabelPaint().setColor(0xff0000ff);
			lineData3.getDotLabelPaint().setTextSize(25);
			lineData3.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
			lineData3.getPlotLabel().hideBox() ;
			chartData.add(lineData3);
			
	    	break;
	}
	
	  
	}
	
	/**
	 * The adds at the end give the data IDs 0 high, 1 low, 2 pulse.
	 */
	public void setChartDataSet(List<Double>  DataList1, List<Double>  DataList2, List<Double>  DataList3){
		 //清除数据
			chartData.clear();
			
			//曲线1	
		  LineData lineData1 = new LineData("高压", DataList1,Color.rgb(234, 83, 71)); 
		  lineData1.setLabelVisible(true);
		  lineData1.setDotStyle(XEnum.DotStyle.DOT);
		  lineData1.getDotLabelPaint().setColor(0xff0000ff);
		   
		  lineData1.getDotLabelPaint().setTextSize(25);
		  lineData1.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		   lineData1.getPlotLabel().hideBox() ;
		   
		   
		//曲线2
		    
		   LineData lineData2 = new LineData("低压", DataList2,Color.rgb(123, 89, 168)); 
		   lineData2.setLabelVisible(true);
		   lineData2.setDotStyle(XEnum.DotStyle.DOT);
		   lineData2.getDotLabelPaint().setColor(0xff0000ff);
		   lineData2.getDotLabelPaint().setTextSize(25);
		   lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		   lineData2.getPlotLabel().hideBox() ;
		 
		   //曲线3
			    
			   LineData lineData3 = new LineData("脉搏", DataList3,Color.rgb(84, 206, 231)); 
			   lineData3.setLabelVisible(true);
			   lineData3.setDotStyle(XEnum.DotStyle.DOT);
			   lineData3.getDotLabelPaint().setColor(0xff0000ff);
			   lineData3.getDotLabelPaint().setTextSize(25);
			   lineData3.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
			   lineData3.getPlotLabel().hideBox() ;
			   
			   
		  chartData.add(lineData1); 
		  chartData.add(lineData2);
		  chartData.add(lineData3);
	}
	
	/**
	 * Everything runs inside one try, so an exception is only logged and the steps after it are
	 * skipped, leaving the chart partly set up.
	 */
	public void setChartRender(double maxNum, double minNum, double scaleY){
		 try{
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
			//将数据轴标签进行匿名类格式化，强制将double转int类型，去掉小数点
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){
		
				@Override
				public String textFormatter(String value) {
					// The tick text is parsed and cut toward zero, so "120.0" shows as 120 and
					// "-0.5" as 0.
					double tmp = Double.parseDouble(value); 
					int szText = (int) tmp;
					return (szText + "");
				}
							
			});
			//将数据标签值进行匿名类格式化，强制将double转int类型，去掉小数点
			chart.setItemLabelFormatter(new IFormatterDoubleCallBack(){

				@Override
				public String doubleFormatter(Double value) {
					// Dot labels are truncated, not rounded: 98.7 shows as 98.
					double tmp = value;
					int szText = (int) tmp;  
					return (szText + "");
				} 
			    
			});
			
			//数据轴标签文字大小设置
			chart.getDataAxis().getTickLabelPaint().setTextSize(35);
	       //分类轴标签文字大小设置
			chart.getCategoryAxis().getTickLabelPaint().setTextSize(35);
			chart.getCategoryAxis().setTickLabelMargin(15);
	       
			//隐藏图例
			chart.getPlotLegend().hide(); 
			
		//设置背景网格
		chart.getPlotGrid().getEvenRowsBgColorPaint().setColor(Color.rgb(180, 236, 208));
		
		
		//设置轴标题
		chart.getAxisTitle().setAxisTitleStyle(XEnum.AxisTitleStyle.ENDPOINT);
		chart.getAxisTitle().setLowerAxisTitle("次数");
		
		chart.getAxisTitle().setLeftAxisTitle("毫米汞柱");
		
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
				  chart.setPlotPanMode( XEnum.PanMode.HORIZONTAL);    
				  
				//扩展X轴的宽，轴为平移状态
				float width =chart.getPlotArea().getWidth();
				// Extra width example: count 16 and width 600 gives 600/10*6 = 360 px; at width 0
				// it gives (16-10)*59 = 354 px, so 10 categories fill about one visible width.
				int intWidth=(int) width;
				//绘图区宽度尚未确定时按固定像素扩展
				if(intWidth==0){ 
					
					 if(count>10){
						 chart.getPlotArea().extWidth((count-10)*59);
						 
					 }
							}
				else {
					if(count>10){
						chart.getPlotArea().extWidth(width/10*(count-10));	 
					}
				}
		 }catch (Exception e){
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
		 // The chart is given the full view size on every resize.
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
				// tmp[0] is the chart's current horizontal translation, read before the event
				// changes anything.
				tmp = chart.getTranslateXY();
				
				// getAction is not masked, so multi-pointer actions fall through to the superclass
				// only.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldX = event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					float newX = event.getX();
					float lastX = oldX;
					oldX = newX;
					// Horizontal offset the content would have after this move, relative to the last
					// touch position.
					float dx = tmp[0] + newX - lastX; //移动后的位置
					//如果dx大于0，说明图表的内容部分是向右移动的，已经超出了数轴的起始点，所以，此时不容许
					if(dx>=0)
					{
						// dx >= 0 would move content right of its start. Example: translation -30,
						// finger right 40 gives dx 10, so the translation resets to 0 and the
						// event is consumed.
						chart.setTranslateXY(0, 0); 
						//注意，需要调用invalidate函数，view才能发生变化
						//重设可视区域（区域会剪切）
						invalidate((int)this.chart.getLeft() ,(int)this.chart .getTop() , (int)this.chart.getRight(), (int) this.chart.getBottom());
						  
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				        // Runs on every finger up, including the end of a drag.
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
		// No point lies within the click range, so no tooltip is added.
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
		
				// The data ID picks the series in chartData and the child ID picks the point in
				// it; that same index reads the date list, and any key other than high or low uses
				// the pulse dates.
				lData = chartData.get(record.getDataID()); //获取曲线key
				if("高压".equals(lData.getLineKey())){
				   dateString=dateGaoya.get(record.getDataChildID()); 
				} 
				else if("低压".equals(lData.getLineKey())){
					dateString=dateDiya.get(record.getDataChildID()); 
				 } 
				else{
					 dateString=dateMaibo.get(record.getDataChildID());  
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
