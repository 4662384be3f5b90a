/*
 * Draws line series on a scrolling plot, with coloured bubble dots whose hit boxes are recorded
 * for click lookup. drawClipPlot goes over each series twice, first drawing connecting lines and
 * then dots and labels, and afterwards draws any custom guide lines. drawClipLegend draws the keys
 * collected during that pass and clears them. The series list is held by reference from the
 * caller. Line type 2 picks each dot's image by comparing its value with the range set through
 * setMaxNormal and setMinNormal.
 */
package com.solmeza.healthe100.chart.whr;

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

public class WhrLineChart extends MyLnChart {
	
	private static final String TAG = "LineChart";
	
	//数据序列
	protected List<LineData> mDataSet;
	//可绘制的辅助线
	private PlotCustomLine mCustomLine = null;
	//坐标轴交点的显示
	private boolean mLineAxisIntersectVisible = true;
	//用于显示指定线的key
	private List<LnData> mLstKey = new ArrayList<>();

    public WhrLineChart(){

	}

	@Override
	public XEnum.ChartType getType() {
		return XEnum.ChartType.LINE;
	}
	
	public void setCategories(List<String> categories)
    {
        if(categoryAxis != null)
        	categoryAxis.setDataBuilding(categories);
    }
	
	/**
	 * The caller's list itself is stored, so later changes to it appear on the next render.
	 */
	public void setDataSource(LinkedList<LineData> dataSet){
	    mDataSet = dataSet;
	}
	
	/**
     * 设置可绘制的辅助线数据 
     * @param customLineDataset
     */
    public void setDesireLines(List<CustomLineData> customLineDataset){
    	// The guide-line renderer is created once and reused, so later calls only swap its line
    	// data.
    	if(null == mCustomLine){
    		mCustomLine = new PlotCustomLine();
    	}
    	mCustomLine.setCustomLines(customLineDataset);
    }

    /**
     * Only 2 has an effect in renderLine, selecting range-coloured bubbles; any other value passes
     * a null bitmap to the dot renderer.
     */
    private int lineType = 0;

	/**
	 * max and min stay 0 until set, so with type 2 and no range every positive value counts as
	 * above it.
	 */
	private double max;

	private double min;
	
    public void setMaxNormal(double max){
    	this.max = max;
    }

	public void setMinNormal(double min){
		this.min = min;
    }
	
	public void setLineType(int type){
		this.lineType = type;
		setBgType(type);
	}
	
	public void setLineAxisIntersectVisible(boolean visible){
		this.mLineAxisIntersectVisible = visible;
	}
	
	public boolean getLineAxisIntersectVisible(){
		return this.mLineAxisIntersectVisible;
	}
   
	/**
	 * 绘制一条线 
	 * @param canvas
	 * @param lineData
	 * @param sLabel
	 * @param dataID
	 * @return
	 */
	private boolean renderLine(Canvas canvas,LineData lineData,String sLabel, int dataID){

		if(null == categoryAxis || null == dataAxis ) return false;
		if(null == lineData) return false;
		
		//底边的点坐标
		float initX  = plotArea.getLeft();
		float initY  = plotArea.getBottom();
	
		float lineStartX = initX,lineStartY=initY;

		//分类轴的数据
		List<String> dataSet = categoryAxis.getDataSet();
		
		if(dataSet == null) return false;
		
		if(dataSet.size() == 0) return false;
		
		List<Double> chartValues = lineData.getLinePoint();
        
        if(null == chartValues) return false;
		if(chartValues.size() == 0) return false;
		 
        //获取绘图数据轴区域效高度
        float axisScreenHeight = getPlotScreenHeight();
        //数据轴的总刻度(数据轴的范围)
        float axisDataHeight = (float)dataAxis.getAxisRange();
        
        //每个点所在分类的序号
        int index = 0;
        //计算已画点的子ID
        int childID = 0;
        
        int tickCount = dataSet.size();

        if(0 == tickCount ) return false;
        
        //仅一个点
        if(1 == tickCount){
			index = 1;
		}        

      	float fvPer = 0;
		
      	//根据设定的分类数来分
		int labeltickCount = getCategoryAxisCount();
		//算出每个分类的间隔宽度
		float XSteps = getVerticalXSteps(labeltickCount);

		float itemAngle = lineData.getItemLabelRotateAngle();
        
		PlotLine pLine = lineData.getPlotLine();
		
		PlotDot pDot = pLine.getPlotDot();
		//点半径
		float radius = pDot.getDotRadius();
		
		//是否首个点
		boolean isFirst = true;
    	boolean isFirstLine = true;

		// The first value is never drawn and only advances index, so the second value sits one
		// cell right of the plot's left edge; with a single label, index starts at 1 and
		// everything moves one cell further.
		for(Double value : chartValues){

			//跳过第一个值，只前移一格
			if (isFirst){
				isFirst = false;
				index++;
				continue;
			}

			// The value's share of the axis range, scaled to plot height, is measured up from the
			// bottom: axis minimum 0.5, range 0.5 and height 400 put 0.75 at 0.25 / 0.5 = 0.5,
			// which is 200 pixels up.
			float vaxlen = (float)MathHelper.getInstance().sub(value,dataAxis.getAxisMin());

			fvPer    = div(vaxlen,axisDataHeight);

	  	    //算出应该的高度值
			float valuePostion = mul(axisScreenHeight,fvPer);

			float lineStopX = 0;
			float lineStopY = sub(initY,valuePostion);

			
			// X is the cell index times the step width from getVerticalXSteps, counted from the
			// plot's left edge.
			lineStopX = add(initX, index * XSteps);

			//确定第一个值的位置
			if(0 == index){
					
					lineStartX = lineStopX;
									
					lineStartY = lineStopY;
			}
			
			// 如果数轴最小值不出现在轴上，需要跳过最小值的连线
			if(false == getLineAxisIntersectVisible() && 0 == Double.compare(value, dataAxis.getAxisMin())){
				lineStartX = lineStopX;
				
				lineStartY = lineStopY;
				
				index++;
				continue;
			}
			
			if(sLabel.equalsIgnoreCase("LINE")){

				// The first segment would start at the plot's bottom-left corner, where the start
				// point begins, so it is skipped; for values a, b, c only the b-to-c segment is
				// drawn.
				if(getLineAxisIntersectVisible() || Float.compare(lineStartY, initY) != 0){
				//第一段线不画
				if(!isFirstLine){
					DrawHelper.getInstance()
							.drawLine(lineData.getLineStyle(), lineStartX, lineStartY, lineStopX, lineStopY, canvas, pLine.getLinePaint());
				}else{
					isFirstLine = false;
				}
				}
			}else if(sLabel.equalsIgnoreCase("DOT2LABEL")){

				if(false == pLine.getDotStyle().equals(XEnum.DotStyle.HIDE)){

					Bitmap bitmap = null;
					switch (lineType){
						case 2:

							// Values above max get the red bubble, values below min the blue one,
							// and anything between them, including values equal to either bound,
							// the green one; the bitmap is decoded from resources for every dot on
							// every render.
							if (value > this.max){
								bitmap = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_red);
							} else if (value < this.min){
								bitmap = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_blue);
							} else {
								bitmap = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_green);
							}
							break;
					}

					MyPlotDotRender.getInstance()
							.renderDot(canvas,pDot, lineStopX, lineStopY, pLine.getDotPaint(),bitmap);

					/**
					 * 位置的记录，用于点击时查找数据点
					 */
					savePointRecord(dataID,childID,lineStopX + mMoveX,lineStopY + mMoveY,
							lineStopX - radius + mMoveX,lineStopY - radius + mMoveY,
							lineStopX + radius + mMoveX, lineStopY + radius + mMoveY);

					// The hit box saved above is a square of side twice the radius, shifted by
					// mMoveX and mMoveY; childID counts only drawn dots, so it equals the value's
					// position minus one only while no dot is skipped.
					childID++;

					/****************************************************************
					 * 说明：值标签在点之右边
					 ****************************************************************/
					lineStopX += radius;//向右边偏移一个点的半径
				}

				//值标签
				if(lineData.getLabelVisible()){
					lineData.getPlotLabel().drawLabel(canvas, pLine.getDotLabelPaint(), 
							getFormatterItemLabel(value), lineStopX, lineStopY, itemAngle, lineData.getLineColor());
				}

			}else{
				Log.e(TAG, "未知的参数标识。");
				// A label other than the two passes renderVerticalPlot uses stops drawing this
				// series.
				return false;
			}

			//循环时，后值变前值
			lineStartX = lineStopX;
			lineStartY =  lineStopY;
			index++;	
		}
		
		return true;
	}

    private boolean renderVerticalPlot(Canvas canvas){
    	
    	if(null == mDataSet) return false;
    	
    	//整理
    	mLstKey.clear();
    	    	
    	int count = mDataSet.size();
    	
		// Each series is drawn in two passes, lines then dots, so its dots paint over its
		// segments.
		for (int i = 0; i < count; i++) {
			
			//先画线
			if(false == renderLine(canvas,mDataSet.get(i),"LINE",i)){
				// A failed pass, such as one with an empty category list or series, aborts the
				// whole plot, so later series and the guide lines in drawClipPlot are not drawn.
				return false;
			}
			//再画点，顺便也把点的相关值标签也画好
			if(false == renderLine(canvas,mDataSet.get(i),"DOT2LABEL",i)){
				return false;
			}			
			
			/**
			 * 将有KEY的显示于图例
			 */
			String key = mDataSet.get(i).getLineKey();

			if(""== key) continue;
			if(0 >= key.length()) continue;
			// Only series with a non-empty key reach the legend.
			mLstKey.add(mDataSet.get(i));
		}

		return true;
    }
	
	@Override
	protected void drawClipPlot(Canvas canvas){
		
		if(!renderVerticalPlot(canvas)) return;
		   
        //绘制辅助线   
        if(mCustomLine != null){
        	// Guide lines use the same data axis and plot area as the series and are drawn after
        	// them, so they appear on top.
        	mCustomLine.setVerticalPlot(dataAxis, plotArea, getAxisScreenHeight());    
        	mCustomLine.renderVerticalCustomlinesDataAxis(canvas); 
        }		
		     
	}

	@Override
	protected void drawClipLegend(Canvas canvas)
	{
		//图例
		plotLegend.renderLineKey(canvas, mLstKey);
		// Clearing after drawing means the legend shows only keys collected by the plot pass
		// before it.
		mLstKey.clear();
	}
}
