/*
 * Draws each series as connected segments and then as dots on top, skips every series' first
 * value, and records a hit box per dot so taps can be matched to points. drawClipPlot runs
 * renderVerticalPlot, which makes a LINE pass and then a DOT2LABEL pass over each series in order.
 * It stops at the first pass that fails. Optional custom guide lines are drawn only after every
 * series succeeds. Series with a key are gathered in mLstKey, which drawClipLegend hands to the
 * legend and then empties.
 */
package com.solmeza.healthe100.chart.danguchun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.view.MyLnChart;
import com.solmeza.healthe100.view.MyPlotDotRender;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineData;
import org.xclcharts.chart.LnData;
import org.xclcharts.common.DrawHelper;
import org.xclcharts.common.MathHelper;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotCustomLine;
import org.xclcharts.renderer.line.PlotDot;
import org.xclcharts.renderer.line.PlotLine;

/**
 * 
 *胆固醇折线图
 *
 */
public class DanguchunLineChart extends MyLnChart 
{
	private static final String TAG = "LineChart"; 
	
	/**
	 * 预设定各线集合
	 */
	protected List<LineData> mDataSet;
	
	/**
	 * 预设定线，+1 条或多条水平，垂直水平辅助线  
	 */
    private PlotCustomLine mCustomLine = null;
   
    /**
	   * 是否显示线图与轴的交点
	   */
	private boolean mLineAxisIntersectVisible = true;
	/**
	 * When false, values equal to the axis minimum get no dot or segment, and the line resumes
	 * from that point.
	 */
	public void setLineAxisIntersectVisible(boolean v)
	{
		mLineAxisIntersectVisible = v;
	}
	
	public boolean getLineAxisIntersectVisible()
	{
		return mLineAxisIntersectVisible;
	}
	
	public DanguchunLineChart()
	{
		
	}
	
	@Override
	public XEnum.ChartType getType() 
	{
		return XEnum.ChartType.LINE;
	}

	public void setCategories(List<String> categories) 
	{
		// Ignored while the base class has no category axis.
		if(null!=categoryAxis) categoryAxis.setDataBuilding(categories);
	}

	/**
	 * Keeps the caller's list itself, so later clear and add calls on that list change what is
	 * drawn.
	 */
	public void setDataSource(LinkedList<LineData> dataSet) {
		mDataSet = dataSet;
	}
	
	/**
	 * 横向动态线(包含水平,垂直)
	 * @param customLineDataset
	 */
    public void setDesireLines(List<CustomLineData> customLineDataset)
    {
    	// The holder is created on first use; later calls only replace its line data.
    	if(null == mCustomLine)
    		mCustomLine = new PlotCustomLine();
    	
    	mCustomLine.setCustomLines(customLineDataset);
    }
    
    /**
     * Upper normal bound for the bubble choice; like min, it stays 0 until set.
     */
    private double max;
    public void setMaxNormal(double max) {
    	this.max = max;
    }
    
    private double min;
	public void setMinNormal(double min) {
		this.min = min;
	}
	
	/**
	 * 线图类型
	 */
	private int lineType = 0;
	public void setLineType(int type) {
		lineType = type;
		
		// Also passed to the base class as the background type.
		setBgType(type);
	}
    
    /**
	 * 渲染一条线图
	 * @param canvas
	 * @param bd
	 * @param type
	 * @param dataID
	 * @return
	 */
	
	private boolean renderLine(Canvas canvas , LineData bd ,String type,int dataID )
	{
		// Returning false for missing axes, series, labels or values also stops renderVerticalPlot
		// before any later series.
		if(null == categoryAxis || null == dataAxis) return false;
		if(null == bd) return false;
		
		float initX = plotArea.getLeft();
		float initY = plotArea.getBottom();
		
		float lineStopX = initX;
		float lineStopY = initY;
		float lineStartX = lineStopX;
		float lineStartY = lineStopY;
		
		//轴数据源
		List<String>  labels = categoryAxis.getDataSet();
		if(null == labels || 0 == labels.size() )return false;
				
		//data point
		List<Double>  chartLabels  = bd.getLinePoint();
		if(null == chartLabels || 0 == chartLabels.size() )return false;
		
		//转换后的值，在数据轴与绘制区的高度基础上进行计算
		float val = 0.0f;
		
		float axisScreenHeight =  getPlotScreenHeight();
		float axisDataHeight = (float)dataAxis.getAxisRange();
		float fval = 0.0f;
		float valuePostion = 0.0f;
		int j = 0,p = 0;
		boolean isFirst = true;
		boolean isFirstLine = true;
		
		int labelNum = labels.size();
		if (0 == labelNum) return false;
		if( 1 == labelNum )
		{
			// With a single label the slots start one step further right.
			j = 1;
		}
		
		int labeltickCount = this.getCategoryAxisCount();
		float xSteps = this.getVerticalXSteps(labeltickCount);
		
		float labelAngle = bd.getItemLabelRotateAngle();
		
		PlotLine pLine = bd.getPlotLine();
		PlotDot pDot   = pLine.getPlotDot();
		float dotRadius = pDot.getDotRadius();
		 
		 //单线遍历所有值
		 for(Double bv : chartLabels)
		 {	
			 //第一个值不绘制
			 if (isFirst) {
				 // The first value is skipped in both passes but still uses slot 0, so the second
				 // value lands at initX + xSteps.
				 isFirst = false;
				 ++j;
				 continue;
			 }
			 //先取轴数据与实实数据的差值,再计算百分比
			 val = (float)MathHelper.getInstance().sub(bv, dataAxis.getAxisMin());
			 
			 // A value sits above initY by its share of the axis range times the plot height: with
			 // axis min 2, range 6, height 300 and value 5, val = 3, fval = 0.5, and the point is
			 // 150 pixels above the bottom.
			 fval =  div(val,axisDataHeight);
				
			 //在数据轴与绘制区的高度基础上进行计算
			 valuePostion = mul(axisScreenHeight,fval);
				
			 lineStopX = add(initX,j * xSteps);
			 lineStopY = sub(initY,valuePostion);
			 //起始节点作为线的开始位置
			 if( j==0 )
			 {
				 lineStartX = lineStopX;
				 lineStartY = lineStopY;
			 }
			 
			 //如不显示与轴交点位置,则跳过.
			 if(!getLineAxisIntersectVisible()
					 && Double.compare(bv,dataAxis.getAxisMin()) == 0)
			 {
				 // Moving the start here makes the next segment begin at this skipped point.
				 lineStartX = lineStopX;
				 lineStartY = lineStopY;
				 ++j;
				 continue;
			 }
			 
			 if(type.equalsIgnoreCase("LINE"))
	         {
	        		if(getLineAxisIntersectVisible() || (Float.compare(lineStartY,initY) != 0) )
	        		{
			    		// The first drawable segment is left out because its start still holds the
			    		// plot's bottom-left corner rather than a data point.
			    		if(isFirstLine)
			    		{
			    			isFirstLine = false;
			    		}
			    		else
			    		{
				    		//使用基准X，Y轴进行绘图
				    		DrawHelper.getInstance().drawLine(bd.getLineStyle(),
								    								  	lineStartX,
								    								  	lineStartY,
								    								  	lineStopX,
								    								  	lineStopY, 
								    								  	canvas, 
								    								  	pLine.getLinePaint());
			    		}
		            }
	          } 
			 else if(type.equalsIgnoreCase("DOT2LABEL"))
			 {
				 //显示数据点
				 if( !pLine.getDotStyle().equals(XEnum.DotStyle.HIDE) )
				 {
					 Bitmap bitmap = null;
					 // Only type 2 picks an image, decoded again for every dot on every render:
					 // red above max, blue below min, green otherwise, including values equal to
					 // either bound; any other type passes a null bitmap.
					 switch (lineType) {
					 case 2:
						 if (bv > max) {
							 bitmap = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_red);	
						 } else if (bv < min) {
							 bitmap = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), 
										R.drawable.bubble_blue);	
						 } else {
							 bitmap = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), 
										R.drawable.bubble_green);	
						 }
						 break;
					 }
					 
					 //设置点的风格
					 MyPlotDotRender.getInstance().renderDot(canvas,pDot,lineStopX,lineStopY,
							 							pLine.getDotPaint(),
							 							bitmap);
					 
					 // The hit box is a square twice the dot radius wide around the point, shifted
					 // by the current move offsets so taps still match after panning; p counts
					 // only drawn dots.
					 savePointRecord(dataID,p,
							 			lineStopX + mMoveX,
							 			lineStopY + mMoveY,
							 			(lineStopX - dotRadius) + mMoveX,
							 			(lineStopY - dotRadius) + mMoveY,
							 			(lineStopX + dotRadius) + mMoveX,
							 			(lineStopY + dotRadius) + mMoveY
							 );
					 p++;
					 // Moves the label to the right of the dot; the start position this also feeds
					 // is not drawn from in this pass.
					 lineStopX += dotRadius;
				 }
				 
				 //文本
				if(bd.getLabelVisible())
				{
					bd.getPlotLabel().drawLabel(canvas,
											pLine.getDotLabelPaint(),
											getFormatterItemLabel(bv),
											lineStopX,
											lineStopY,
											labelAngle,
											bd.getLineColor());	
				}
				 
			 }else{
				 Log.e(TAG,"未知的参数标识。");
				// An unknown pass name aborts the whole plot.
				return false;
			 }
			 
			//当前点作为下一段线的开始位置
			 lineStartX = lineStopX;
			 lineStartY = lineStopY;
			++j;
		 }
		 
		return true;
	}
	
	/**
	 * 画多布线图
	 * @param canvas
	 * @return
	 */
	private List<LnData> mLstKey = new ArrayList<LnData>();
	private boolean renderVerticalPlot(Canvas canvas)
	{
		if(null == mDataSet)return false;
		
		// Rebuilt on each render so keys do not pile up across frames.
		mLstKey.clear();
		
		LineData lnData = null;
		
		int size = mDataSet.size();
		 for(int i = 0; i < size ;i++ )
		 {
			lnData = mDataSet.get(i);
		    // Segments are drawn before dots so the dots sit on top.
		    if( ! renderLine(canvas,lnData, "LINE" ,i) )
		    	return false;
		    
		    //render data point
		    if(! renderLine(canvas,lnData, "DOT2LABEL" ,i) )
		    	  return false;
			
			String key = mDataSet.get(i).getLineKey();
			// Only series with a non-empty key go to the legend.
			if("" != key && key.length() > 0)
			{
				mLstKey.add(mDataSet.get(i));
			}
		 }
		 
		return true;
	}
	
	/**
	 * 绘制内容
	 */
	@Override
	protected void drawClipPlot(Canvas canvas) 
	{
		//render line chart
    	if(renderVerticalPlot(canvas))
    	{
    		// Present only after setDesireLines has been called.
    		if(null!=mCustomLine)
    		{
    			mCustomLine.setVerticalPlot(dataAxis, plotArea, getAxisScreenHeight());
    			mCustomLine.renderVerticalCustomlinesDataAxis(canvas);
    		}
    	}
	}
	
	/**
	 * 绘制描述
	 */
	@Override
	protected void drawClipLegend(Canvas canvas) 
	{
		plotLegend.renderLineKey(canvas,mLstKey);
		// Emptied after use, so a legend pass that follows no fresh plot draws no stale keys.
		mLstKey.clear();
	}
	
}
