/*
 * Draws the blood-oxygen series as polylines with bubble-image dots on the MyLnChart base, and
 * records each dot's screen rectangle for click lookup. The base chart calls drawClipPlot. For
 * each series in the list given to setDataSource, it runs renderLine twice, first drawing segments
 * and then dots and labels, then draws any custom lines. drawClipLegend then draws the series keys
 * gathered during that pass. The line type set by the view decides each dot's bubble: by series
 * key for the combined view, or by comparing the value with the bounds from setMaxNormal and
 * setMinNormal.
 */
package com.solmeza.healthe100.chart.bloodoxygen;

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

public class BloodOxygenLineChart extends MyLnChart {
	private static final String TAG = "LineChart";
	/**
	 * This is the same list object the view passed in as chartData.
	 */
	protected List<LineData> mDataSet;
	private PlotCustomLine mCustomLine = null;
	/**
	 * When false, a value equal to the axis minimum is neither drawn nor joined to its neighbours
	 * by segments.
	 */
	private boolean mLineAxisIntersectVisible = true;

	/**
	 * Series with a non-empty key, gathered during plot rendering for the legend and cleared once
	 * it is drawn.
	 */
	private List<LnData> mLstKey = new ArrayList<LnData>();
	/**
	 * 1 picks dot bubbles by series key, 2 by comparing the value with max and min; any other
	 * value passes a null bubble to the dot renderer.
	 */
	private int lineType = 0;
	/**
	 * Normal bounds for line type 2; both are 0 until set, so every positive reading would then
	 * count as high.
	 */
	private double max;
	private double min;

	@Override
	public XEnum.ChartType getType() {
		return XEnum.ChartType.LINE;
	}
	
	public void setCategories(List<String> categories){
    	if(null != this.categoryAxis){
    		this.categoryAxis.setDataBuilding(categories);
		}
	}
	
	public void setDataSource(LinkedList<LineData> dataSet){
		this.mDataSet = dataSet;
	}
	
	public void setDesireLines(List<CustomLineData> customLineDataset){
		if(null == mCustomLine) mCustomLine = new PlotCustomLine();
		mCustomLine.setCustomLines(customLineDataset);
	}
	
	public void setMaxNormal(double max) {
		this.max = max;
	}

	public void setMinNormal(double min) {
		this.min = min;
	}

	public void setLineType(int type) {
		lineType = type;
		setBgType(type);
	}

	public void setLineAxisIntersectVisible(boolean visible){
		this.mLineAxisIntersectVisible = visible;
	}
	
	public boolean getLineAxisIntersectVisible(){
		return this.mLineAxisIntersectVisible;
	}

	/**
	 * 渲染一条线
	 * @param canvas
	 * @param bd
	 * @param type
	 * @param dataID
	 */
	private boolean renderLine(Canvas canvas,LineData bd,String type,int dataID){
		if(null == categoryAxis || null == dataAxis) return false;
		if(null == bd) return false;
		
		float lineStartX = plotArea.getLeft();
		float lineStartY = plotArea.getBottom();
		float initX = plotArea.getLeft();//坐标起点
		float initY = plotArea.getBottom();
		
		List<String> dataSet = this.categoryAxis.getDataSet();
		if(null == dataSet || dataSet.size() == 0) return false;

    	//原点开始算起
		List<Double> chartValues = bd.getLinePoint();
    	if(null == chartValues || chartValues.size() == 0) return false;   	
    
    	float axisScreenHeight = this.getPlotScreenHeight();
    	float axisDataHeight = (float) dataAxis.getAxisRange();
			int j = 0;
			//设置线上数据点的ChildID
			int childID  = 0;
			
	    	int tickCount = dataSet.size();
	    	if(tickCount == 0)
	    	{
	    		return false;
	    	}
	    	if(1 == tickCount)
	    	{
	    		j = 1;//刻度是1，标签也是1，则第一个点的位置有偏差
	    	}
	    	
	    	//计算在水平方向的'类别'刻度线时，X方向上的偏移量
	    	int labeltickCount = this.getCategoryAxisCount();
	    	float XSteps = this.getVerticalXSteps(labeltickCount);
	    	
	    	float itemAngle = bd.getItemLabelRotateAngle();
	    	
	    	PlotLine pLine = bd.getPlotLine();
	    	PlotDot pDot = pLine.getPlotDot();
	    	float radius = pDot.getDotRadius();
	    	boolean isFirst = true;
	    	boolean isFirstLine = true;
	    	for(Double bv : chartValues){
				//第一个值不绘制
				if(isFirst)
				{
					isFirst = false;
					j++;
					continue;
				}

    			// Height is the value's distance above the axis minimum as a fraction of the axis
    			// range, times the plot height; e.g. min 80, range 20, height 400 and value 95
    			// give 15 / 20 * 400 = 300 pixels above the bottom.
    			float vaxlen = (float) MathHelper.getInstance().sub(bv.doubleValue(), dataAxis.getAxisMin());
    			float fvper = div(vaxlen, axisDataHeight);
				float valuePostion = mul(axisScreenHeight,fvper);
		    	//计算折线点，即填充点的坐标
		    	float lineStopX = add(initX,j*XSteps); //固定的在这个X轴上
		    	float lineStopY = sub(initY, valuePostion);
		    	
		    	if(j == 0)
		    	{
		    		lineStartX = lineStopX; //计算折线和填充的起点坐标
		    		lineStartY = lineStopY;
		    	}
		    	
		    	if(!this.getLineAxisIntersectVisible() && 0 == Double.compare(bv.doubleValue(), dataAxis.getAxisMin())){
		    		lineStartX = lineStopX;
		    		lineStartY = lineStopY;
		    		j++;
		    		continue;
		    	}
		        
		    	if(type.equalsIgnoreCase("LINE")){//画线
		    		if(this.getLineAxisIntersectVisible() || (Float.compare(lineStartY, initY) != 0))
		    		{
		    			
		    			// isFirstLine suppresses the segment from the initial bottom-left start to
		    			// the first drawn point; later segments join consecutive points.
		    			if(!isFirstLine)
		    			{
		    			DrawHelper.getInstance().drawLine(bd.getLineStyle(),
			    				  lineStartX,
			    				  lineStartY,
			    				  lineStopX,
			    				  lineStopY,
			    				  canvas, 
			    				  pLine.getLinePaint()); 
		    			}else{
		    				isFirstLine = false;
		    			}
		    		}
		    	}else if(type.equalsIgnoreCase("DOT2LABEL"))
		    	{
		    		//描绘圆点
		    		if(!pLine.getDotStyle().equals(XEnum.DotStyle.HIDE))
		    		{
						Bitmap bubble = null;
						switch (lineType) {
							case 1:
								//饱和度和脉率
								if("饱和度".equals(bd.getLineKey())){
									//饱和度
									bubble = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_cyanblue);
								}else{
									//脉率
									bubble = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_puple);
								}

								break;
							// Above max uses the red bubble and below min the blue one; a value
							// equal to a bound counts as normal and gets green.
							case 2:
								//血氧结果
								if (bv > max) {
									//高
									bubble = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_red);
								} else if (bv < min) {
									//低
									bubble = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_blue);
								} else {
									//正常
									bubble = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_green);
								}
								break;
							default:
								break;
						}

			    		MyPlotDotRender.getInstance().renderDot(
			    				canvas,
				    		    pDot, 
				    		    lineStopX, 
				    		    lineStopY, 
				    		    pLine.getDotPaint(),
								bubble);  
			    		//保存点击范围
				    	this.savePointRecord(dataID,childID,
				    			lineStopX+this.mMoveX,lineStopY+this.mMoveY,
				    			lineStopX-radius+this.mMoveX,lineStopY-radius+mMoveY,
				    			lineStopX+radius+this.mMoveX,lineStopY+radius+mMoveY);
				    	
				    	// childID advances only for drawn dots; the saved rectangles include
				    	// mMoveX and mMoveY, so touch coordinates taken while panned still match.
				    	childID++;	
				    	// Moves the label anchor one radius right of the dot; segments are drawn
				    	// only in the LINE pass, so this shift does not affect them.
				    	lineStopX += radius;
		    		}
		    		
		    		//画线上的标签
		    		if(bd.getLabelVisible())
		    		{
		    			bd.getPlotLabel().drawLabel(canvas, 
		    					 pLine.getDotLabelPaint(),
		    					 this.getFormatterItemLabel(bv.doubleValue()),
		    					 lineStopX,
		    					 lineStopY, 
		    					 itemAngle,
		    					 bd.getLineColor());
		    		}
		    	}else{
		    		// Any other pass name aborts rendering and, through renderVerticalPlot, every
		    		// later series.
		    		Log.e(TAG, "未知的参数标识。");
		    		return false;
		    	}
		    
		    	lineStartX = lineStopX;
				lineStartY = lineStopY;
		    	j++;	  
	    	}
		
		return true;
	}
		
	private boolean renderVerticalPlot(Canvas canvas)
	{    
		if(null == mDataSet) return false;
		
		// Keys from the previous render are dropped before this pass collects new ones.
		mLstKey.clear();  
		int count = mDataSet.size();
		for(int i=0;i<count;i++){
			// The LINE pass runs before DOT2LABEL so dots are drawn over their own segments; a
			// failing series stops the remaining series and the custom lines.
			if(!renderLine(canvas, mDataSet.get(i),"LINE",i)) return false;
			if(!renderLine(canvas, mDataSet.get(i),"DOT2LABEL",i)) return false;
			String key = mDataSet.get(i).getLineKey();
			// Only series with a non-empty key reach the legend.
			if("" != key && key.length() > 0){
				mLstKey.add(mDataSet.get(i));
			}
		}
		
		return true;
	}

	@Override
	protected void drawClipPlot(Canvas canvas) {
		if(!renderVerticalPlot(canvas))	return;
				
		// Custom lines exist only after setDesireLines, and they are drawn over the series.
		if(null == mCustomLine) return;
		mCustomLine.setVerticalPlot(dataAxis,plotArea,this.getAxisScreenHeight());
		mCustomLine.renderVerticalCustomlinesDataAxis(canvas); 
	}

	@Override
	protected void drawClipLegend(Canvas canvas) {
		//渲染属性标题
		plotLegend.renderLineKey(canvas, mLstKey);	
		// Clearing after drawing means the legend only shows keys from the most recent plot pass.
		mLstKey.clear(); 
	}

}
