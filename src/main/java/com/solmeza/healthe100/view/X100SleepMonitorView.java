/*
 * Bar chart of sleep values per labelled day, built on the xclcharts SleepMonitorBarChart. The
 * constructors turn on click listening and horizontal panning, then chartRender styles the chart
 * and hands it the label, bar and custom line lists. render and bindChart give the chart to the
 * base view for drawing, onSizeChanged passes the view size on, and each touch release goes to
 * triggerClick. When a release hits a bar, triggerClick outlines it, shows its value in a tooltip,
 * marks its label and broadcasts the bar index.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.branemex.health.e100.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarData;
import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.SleepMonitorBarChart;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.info.DyLine;
import org.xclcharts.renderer.line.PlotDot;
import org.xclcharts.view.SleepMonitorChartView;

/**
 *  睡眠监测柱状图
 */
public class X100SleepMonitorView extends SleepMonitorChartView{
	
	/**
	 * Public and also returned by getChart, so callers can change its styling after construction.
	 */
	public SleepMonitorBarChart chart = new SleepMonitorBarChart();   
	//分类轴标签集合
    private List<String> chartLabels=new LinkedList<String>();
    //数据集合
    private List<BarData> chartData=new LinkedList<BarData>(); 
    //自定义线数据
    private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>(); 
    
    /**
     * Reused for every tooltip; triggerClick sets it red before each use.
     */
    Paint mPaintToolTip = new Paint(Paint.ANTI_ALIAS_FLAG);   
    PlotDot mDotToolTip = new PlotDot();
	private static final String TAG = "SleepMonitorView";
	
	//图表能显示的最小数据量，多余该值，可以拖拽浏览。
    public static final int MIN_NUM = 9;
    
    private Context mContext;
    
	public X100SleepMonitorView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public X100SleepMonitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public X100SleepMonitorView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public SleepMonitorBarChart getChart() 
	{
		return chart;
	}
	
	public void setChartLabels(List<String> chartLabels)
	{
		// Replaces only this field's list; the chart gets the new list only when chartRender runs
		// again.
		this.chartLabels=chartLabels;
	}
	
	public void setChartData(List<BarData> chartData)
	{
		// triggerClick looks values up in this field by the record's data and child ids, so it
		// should hold the same bars the chart was given.
		this.chartData=chartData;
	}
	
	private void initView()
	{
		// Both run from every constructor while the label and data lists are still empty, so data
		// set later reaches the chart only through another chartRender call.
		chartOnClick();
		chartRender();
	}
	
	private void chartLabels()
	{
		chartLabels.add("11/26");
		chartLabels.add("11/27");
		chartLabels.add("11/28");
		chartLabels.add("11/29");
		chartLabels.add("11/30");
		chartLabels.add("12/01");
		chartLabels.add("12/02");
		chartLabels.add("12/03");
		chartLabels.add("12/04");
	}
	
	private void chartDataSet()
	{
		List<Double> dataSeriesSleep = new LinkedList<Double>(); 
		dataSeriesSleep.add(150d);
		dataSeriesSleep.add(190d);
		dataSeriesSleep.add(240d);
		dataSeriesSleep.add(120d);
		dataSeriesSleep.add(60d);
		dataSeriesSleep.add(260d);
		dataSeriesSleep.add(80d);
		dataSeriesSleep.add(35d);
		dataSeriesSleep.add(55d);
		
		//X,Y值都是double
		BarData BarDataSleep = new BarData("Sleep",dataSeriesSleep, getResources().getColor(R.color.chart_bar_bg));
		chartData.add(BarDataSleep);
	}  
    
	public void chartRender() 
    {
        try 
        {
            //设置绘图区缩进px值,底部留置空间显示分类轴标签
            int leftPadding = DensityUtil.dip2px(getContext(), 0);
            int topPadding = DensityUtil.dip2px(getContext(), 0);
            int rightPadding = DensityUtil.dip2px(getContext(), 0);
            // Only the bottom gets space, 40 dp converted to pixels, for the category labels under
            // the bars.
            int bottomPadding = DensityUtil.dip2px(getContext(), 40);
            chart.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            
            //定义数据源
            chart.setDataSource(chartData);
            chart.setCategories(chartLabels);
            chart.setCustomLines(mCustomLineDataset);
            
            //隐藏Axis
            chart.getDataAxis().hide();
            //隐藏图例
            chart.getPlotLegend().hide();
            
            //背景白色
            chart.setBackgroundColor(Color.WHITE);

            chart.getPlotGrid().showHorizontalLines();
            
            chart.getPlotGrid().setHorizontalLineStyle(XEnum.LineStyle.SOLID);
            chart.getPlotGrid().getHorizontalLinePaint().setColor(Color.rgb(0xd4, 0xd4, 0xd4));
            
            //设置刻度格式
            chart.getDataAxis().setAxisMax(12);
            chart.getDataAxis().setAxisMin(0);
            chart.getDataAxis().setAxisSteps(4);
            chart.getDataAxis().setDetailModeSteps(1);
            
            chart.getBar().setBarInnerMargin(0.1d);

            //数据量超过MIN_NUM时加宽绘图区，以便拖动浏览
            if(chartLabels.size() > MIN_NUM)
            	chart.getPlotArea().extWidth(90*(chartLabels.size()-MIN_NUM));
            
            // Axis labels arrive as text, are parsed, and are printed with no decimals; e.g. "8.0"
            // becomes "8".
            chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){
				@Override
				public String textFormatter(String value) {
					
					Double tmp = Double.parseDouble(value);
					
					DecimalFormat df=new DecimalFormat("#0");  
					return df.format(tmp).toString();
				}}); 
            
            //轴顶部数据显示
            chart.setItemLabelFormatter(new IFormatterDoubleCallBack(){

				@Override
				public String doubleFormatter(Double value) {
					// Values above the bars are rounded to whole numbers the same way; e.g. 7.6
					// shows as 8.
					DecimalFormat df=new DecimalFormat("#0");  
					return df.format(value).toString();
				}
            	
            });

            //十字交叉线
            chart.showDyLine();
            //设置触发点按..后，显示提示信息                                         	
          DyLine dyl = chart.getDyLine();
          // The cross style is set between showDyLine and hideDyLine, so the chart starts with the
          // line hidden.
          if(dyl != null)
          {
        	  dyl.setDyLineStyle(XEnum.DyLineStyle.Cross);        	  
        	  dyl.setLineDrawStyle(XEnum.LineStyle.DASH);
          }
          chart.hideDyLine();
            
            //隐藏轴线
            chart.getCategoryAxis().hideAxisLine();
            //隐藏刻度线
            chart.getCategoryAxis().hideTickMarks();
            chart.getCategoryAxis().setTickLabelMargin(30);
            
            //设置刻度标签字体大小
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(20);

        } 
        catch (Exception e) 
        {
        	// Setup errors are logged, not thrown, and the chart keeps the settings applied before
        	// the failure.
        	Log.e(TAG, e.toString());
        }   
    }
	
	/**
	 * 图表点击事件
	 */
	private void chartOnClick()
	{
        //激活点击监听
        chart.ActiveListenItemClick();
        //显示区域被点击后的效果
        chart.showClikedFocus();
        
        // Panning is horizontal only and scaling is off, so a plot widened for more than MIN_NUM
        // labels (90 px per extra label, e.g. 270 px for 12) can be dragged sideways.
        chart.enablePanMode();
        chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
        chart.disableScale();

	}
	
	@Override
	public void render(Canvas canvas) 
	{
		try
		{
			// Drawing errors are logged and swallowed, so a bad data set does not end the drawing
			// pass with an exception.
			chart.render(canvas);
		}
		catch(Exception e)
		{
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();
        lst.add(chart); 
		return lst;
	}

	/**
	 * 声明图所需要的范围
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
        super.onSizeChanged(w, h, oldw, oldh);
        chart.setChartRange(w, h);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		super.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_UP) 
		{		
			// Clicks are taken on ACTION_UP, and returning true keeps the rest of each gesture
			// coming to this view.
			triggerClick(event.getX(),event.getY());
		}
		return true;
	}
	
	/** 处理当前点击事件
	 * @param x
	 * @param y
	 */
	private void triggerClick(float x,float y)
	{		
		// The crosshair follows every release while it is shown, even when item clicks are off.
		if(chart.getDyLineVisible())
		{
			chart.getDyLine().setCurrentXY(x, y);
		}			

		
		// With item clicks off, at most a crosshair redraw happens.
		if(!chart.getListenItemClickStatus())
		{
			if(chart.getDyLineVisible() && chart.getDyLine().isInvalidate())
			{
				invalidate();
			}
			return;
		}
		BarPosition record = chart.getPositionRecord(x,y);
		// A release outside every bar only redraws, to move a visible crosshair.
		if(null == record)
			{
			if(chart.getDyLineVisible())
			{
				invalidate();
			}
			return ;			
			}
		
		// Both ids are checked against the held data, so a record that points past it returns
		// quietly instead of throwing.
		if(record.getDataID() >= chartData.size()) return;
		BarData bData = chartData.get(record.getDataID());
		
		if(record.getDataChildID() >= bData.getDataSet().size()) return;
		Double bValue = bData.getDataSet().get(record.getDataChildID());
			
		chart.showFocusRectF(record.getRectF());
		
		chart.getFocusPaint().setStyle(Paint.Style.STROKE); 
		chart.getFocusPaint().setStrokeWidth(3);
		chart.getFocusPaint().setColor(Color.GREEN);  
				
		mPaintToolTip.setColor(Color.RED);
		mDotToolTip.setDotStyle(XEnum.DotStyle.RECT);
		
		 // The tooltip sits at the touch point and shows a marker and then the bar value in hours;
		 // e.g. a value of 7.5 reads Sleep Time:7.5h.
		 chart.getToolTip().setCurrentXY(x,y);		        		       
	     chart.getToolTip().setStyle(XEnum.DyInfoStyle.ROUNDRECT);	    		   
	     chart.getToolTip().addToolTip(mDotToolTip, "", mPaintToolTip);  
	     chart.getToolTip().addToolTip("\n   Sleep Time:" + 
	    		 Double.toString(bValue) + "h", mPaintToolTip);  
	     
	     chart.getToolTip().getBackgroundPaint().setAlpha(100);
	    
		//设置label
		chart.setCurrentLable(chart.getCategories().get(record.getDataChildID()));
		invalidate();
		
		//发送广播
		Intent labelIntent = new Intent("sleep.selected.data.index");
		labelIntent.putExtra("index", record.getDataChildID());
		mContext.sendBroadcast(labelIntent);
	}

}
