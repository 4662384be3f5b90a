/*
 * Draws blood-lipid lines on the plot area. drawClipPlot runs renderVerticalPlot, which calls
 * renderLine twice for each data set. The first call, in LINE mode, draws segments; the second, in
 * DOT2LABEL mode, draws bitmap markers, records tap hit boxes and optionally draws value labels.
 * In multi-line mode markers are chosen by line key; in single-line mode each value is compared
 * with the bounds from setMaxNormal and setMinNormal. Rendered line keys are collected for the
 * legend pass, which clears them, and optional custom value lines are drawn only after every data
 * line renders.
 */
package com.solmeza.healthe100.chart.bloodlipid;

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

public class BloodLipidLineChart extends MyLnChart{

	/**
	 * 记录线的类型，2为单条曲线，1为四条曲线
	 */
	public final static int CHART_TYPE_SINGLE = 2;
	/**
	 * setLineType also forwards this value to setBgType.
	 */
	public final static int CHART_TYPE_MULTIL = 1;

	@Override
	public XEnum.ChartType getType() {		
		return XEnum.ChartType.LINE;
	}
	
	private static final String TAG = "LineChart"; 					
	
	/**
	 * Created on the first setDesireLines call; while null, drawClipPlot draws no custom lines.
	 */
	private PlotCustomLine mCustomLine = null;
	
	/**
	 * Both bounds are 0.0 until set, so in single mode every positive value counts as above max.
	 */
	private double max;
	private double min;
	
	//设置横向分类轴数据
	public void setCategories(List<String> categories) 
	{
		if(categoryAxis != null)
			categoryAxis.setDataBuilding(categories);
	}
	
	//设置图的数据源
    protected List<LineData> mDataSet;
    
	/**
	 * Stores the caller's list itself, so changes the view makes to it later show up on the next
	 * render.
	 */
	public void setDataSource(LinkedList<LineData> dataSet)
	{
		mDataSet = dataSet;
	}
	
	//曲线支持自定义标值线
	public void setDesireLines(List<CustomLineData> customLineDataset)
	{
		if(mCustomLine == null)
		{
			mCustomLine = new PlotCustomLine();
		}
		
		mCustomLine.setCustomLines(customLineDataset);
	}
	
	public void setMaxNormal(double max){
		this.max = max;
	}
	
	public void setMinNormal(double min){
		this.min = min;
	}
	
	/**
	 * With the default 0, neither bitmap case matches and a null bitmap is passed to renderDot.
	 */
	private int lineType = 0;
	public void setLineType(int lineType){
		this.lineType = lineType;
		
		setBgType(lineType);
	}
	
	public BloodLipidLineChart()
	{
		super();
	}
	
	
	/**
	 * When false, values equal to the axis minimum are not drawn and segments from the baseline
	 * are suppressed.
	 */
	private boolean mLineAxisIntersectVisible = true;
	public void setLineAxisIntersectVisible(boolean visible)
	{
		mLineAxisIntersectVisible = visible;
	}
	
	public boolean getLineAxisIntersectVisible()
	{
		return mLineAxisIntersectVisible;
	}
	
	
	/**
	 * Returns false on missing axes, empty labels or values, or an unknown mode;
	 * renderVerticalPlot then stops rendering the remaining lines.
	 */
	private boolean renderLine(Canvas canvas,  LineData bd,
			String strMode,
			int dataID
			)
	{ 
		if( null ==  categoryAxis || null == dataAxis ) 
			return false;
		if( null == bd) return false;
		
		//得到最初的起始坐标
		float initX = plotArea.getLeft();
		float initY = plotArea.getBottom();	
		
		float lineStartX = initX;
		float lineStartY = initY;		
 		
		List<String> dataSet = categoryAxis.getDataSet();
		if( null == dataSet || 0 == dataSet.size()) return false;
		
		List<Double> chartValues = bd.getLinePoint();
		if(null==chartValues||0==chartValues.size()) return false;		
		
		float axisScreenHeight 	= getPlotScreenHeight();		
		float axisDataHeight = (float) (dataAxis.getAxisRange() );	
		
		
		int j = 0;
		int childID = 0;//对应线上的点ID



		//计算X增加的幅度
		int tickCount = dataSet.size();
		if(0 == tickCount) return false;
		// With a single label, x positions start one step further right.
		if( 1 == tickCount) 
		{
			j = 1;
		}
		//按照标签分隔个数
		int labeltickCount = getCategoryAxisCount();
		//每个刻度的步长值	
		float XSteps = getVerticalXSteps(labeltickCount);

		boolean isFirst = true;
		boolean isFirstLine = true;
		float vaxlen = 0f;
		float valuePostion = 0f;
		float radius = 0f ;
		float labelAngle = 0f;
		
		float fvper = 0f; 
		float stopX = 0; 
		float stopY = 0;
		
		PlotDot pDot = null;
		
		PlotLine pLine = bd.getPlotLine();
		
		//可支持每一个数据集自定义X轴单独的标签角度（针对特别的情况）
		labelAngle = bd.getItemLabelRotateAngle();
		pDot = pLine.getPlotDot();
		radius = pDot.getDotRadius();
		
		for(Double bv : chartValues)
		{			
			// The first value is never drawn; it only advances j, so the second value sits at
			// initX + XSteps.
			if(isFirst)
			{
				isFirst = false;	
				j++;
				continue;
			}
			
			// Maps a value to pixels. Example: axis min 2, range 8, plot height 400 and value 6
			// give 4 / 8 = 0.5, so stopY = bottom - 200; j = 3 and XSteps 50 give stopX = left +
			// 150.
			vaxlen 	= (float) MathHelper.getInstance().sub(bv,dataAxis.getAxisMin());
			
			fvper 	= div(vaxlen,axisDataHeight);
			
			valuePostion = mul(axisScreenHeight,fvper);  
			stopX   = add(initX ,j*XSteps);
			stopY   = sub(initY, valuePostion); 
				
			if(j==0)
			{ 
				lineStartX = stopX;
				lineStartY = stopY; 
			}
			
			if(getLineAxisIntersectVisible()==false)
			{
				//数值等于轴最小值时跳过该点
				if(Double.compare(bv, dataAxis.getAxisMin()) == 0)
				{
					lineStartX = stopX;
					lineStartY = stopY;	
					j++;
					continue;
				}
			}				
			
			if(strMode.equalsIgnoreCase("LINE"))
			{	
				//生成直线
				if(getLineAxisIntersectVisible()|| Float.compare(lineStartY, initY )!=0 )
				{
					if(!isFirstLine)
					{
						DrawHelper.getInstance().drawLine(
								bd.getLineStyle(),
								lineStartX,lineStartY,stopX,stopY,//开始XY -> 结束XY
								canvas, 
								pLine.getLinePaint()
								);	
					}else
					{ 
						isFirstLine = false;
					}
				}
				
		    }
			else if(strMode.equalsIgnoreCase("DOT2LABEL"))
			{
				{//开始绘制点和对应的坐标和标签
					if(!pLine.getDotStyle().equals(XEnum.DotStyle.HIDE))
					{
						Bitmap value = null;
						// A bitmap is decoded for every drawn point on every render.
						switch (lineType){
						case CHART_TYPE_MULTIL:
							if("\u603b\u80c6\u56fa\u9187".equals(bd.getLineKey())){
								value = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_cyanblue);
							}else if("\u7518\u6cb9\u4e09\u916f".equals(bd.getLineKey())){
								value = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_yellow);
							}else if("\u9ad8\u5bc6\u5ea6\u8102\u86cb\u767d".equals(bd.getLineKey())){
								value = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_puple);
							}else{
								value = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_cyanred);
							}
							break;
						case CHART_TYPE_SINGLE:
							// The comparisons are strict, so values equal to max or min get the
							// green bubble. Example: max 5.2 gives green for 5.2 and red for 5.3.
							if(bv>max){
								value = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_red);
							}else if(bv<min){
								value = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_blue);
							}else{
								value = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_green);
							}
							break;
						}
						MyPlotDotRender.getInstance().renderDot(
								canvas,pDot,
								stopX,stopY,
								pLine.getDotPaint(), value
								);
						//保存交点的位置 
						savePointRecord(dataID,childID, 
								stopX + mMoveX ,stopY + mMoveY, 
								stopX - radius + mMoveX ,stopY - radius + mMoveY, 
								stopX + radius + mMoveX ,stopY + radius + mMoveY 
								); 	
						// Counts only drawn dots, giving the point index that the view reports on
						// click.
						childID++;
						
						// Shifts x by the radius, so the value label is drawn to the right of the
						// dot centre.
						stopX += radius;
					}
				}
				
				//开始绘制坐标和标签
				if(bd.getLabelVisible()) 
				{ 
					bd.getPlotLabel().drawLabel(
							canvas,
							pLine.getDotLabelPaint(),
							getFormatterItemLabel(bv),
							stopX,stopY, 
							labelAngle,
							bd.getLineColor());
				}
				
			}else
			{	
				// An unknown mode is logged, and the line is reported as not rendered.
				Log.e(TAG,"\u672a\u77e5\u7684\u53c2\u6570\u6807\u8bc6\u3002");
				return false;
			}
			
			lineStartX = stopX;
			lineStartY = stopY;	
			j++;
		}//end for each List Double

        return true;
	}//end render

	
	//绘制垂直方向上的线及坐标
	private List<LnData> mLstKey = new ArrayList<LnData>();
	/**
	 * Returns false when no data source is set or any line fails; keys collected up to that point
	 * stay in mLstKey.
	 */
	private boolean renderVerticalPlot(Canvas canvas)
	{	
		if(mDataSet != null){
			mLstKey.clear();
			
			int count = mDataSet.size();
			
			for(int i=0;i<count;i++)
			{
				if(!renderLine(canvas,mDataSet.get(i),"LINE",i)) return false;
				
				if(!renderLine(canvas,mDataSet.get(i),"DOT2LABEL",i)) return false;
				
				String key = mDataSet.get(i).getLineKey();
				// Only lines with a non-empty key reach the legend.
				if("" != key && key.length() > 0)
				{
					mLstKey.add(mDataSet.get(i));
				}
			}
			
			return true;
		}
		return false;
	}
	
	@Override
	protected void drawClipPlot(Canvas canvas)
	{
		// Custom value lines are drawn only when every data line rendered.
		if(renderVerticalPlot(canvas))
		{
			if(mCustomLine != null)
			{
				mCustomLine.setVerticalPlot(dataAxis, 
						                  plotArea, 
						                  getAxisScreenHeight()
						                  );
				mCustomLine.renderVerticalCustomlinesDataAxis(canvas);
			}
		}		
	}
	
	@Override
	protected void drawClipLegend(Canvas canvas)
	{
		plotLegend.renderLineKey(canvas, mLstKey); 
		// Cleared after the legend pass so the next frame rebuilds the key list from scratch.
		mLstKey.clear();
	}
}
