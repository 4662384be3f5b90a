/*
 * Draws line series point by point onto the plot area and records each dot's hit box for click
 * lookup. drawClipPlot runs renderVerticalPlot, which for every series draws the connecting
 * segments first and then the dots and labels, so dots sit over the lines. Optional expectation
 * lines follow only when every series rendered. With line type 2 each dot becomes a bubble bitmap
 * chosen by comparing its value with the bounds from setMaxNormal and setMinNormal. Series with a
 * key are gathered for the legend, which drawClipLegend renders and then clears.
 */
package com.solmeza.healthe100.chart.bmi;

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
 * @ClassName: BmiLineChart
 * @Description: 线图
 */
public class BmiLineChart extends MyLnChart{
	
	private static final String TAG = "LineChart";
	/**
	 * Series drawn on each plot pass, held by reference as given to setDataSource.
	 */
	protected List<LineData> mDataSet;
    //期望值报警线
    private PlotCustomLine mCustomLine = null;    
    //数轴线是否与坐标轴相交
    private boolean mLineAxisIntersectVisible = true;
    /**
     * Series with a non-empty key, rebuilt on each plot pass and emptied once the legend has drawn
     * them.
     */
    private List<LnData> mLstKey = new ArrayList<LnData>();
    /**
     * Only 2 selects a bubble bitmap; any other value passes a null bitmap to the dot renderer.
     */
    private int lineType = 0;
 

	/**
	 * @Ketch 获取图表类型
	 */
	@Override
	public XEnum.ChartType getType() {
		return XEnum.ChartType.LINE;
	}

	/**
	 * @Ketch 定义类别
	 */
	public void setCategories(List<String> categories) {
		// Without a category axis the labels are silently dropped.
		if (categoryAxis != null) {
			categoryAxis.setDataBuilding(categories);
		}
	}

	/**
	 * @Ketch 线条数据源
	 */
	public void setDataSource(LinkedList<LineData> dataSet) {
		mDataSet = dataSet;
	}
	
	public void setDesireLines(List<CustomLineData> customLineDataset)
	{            
	    // Created lazily, so drawClipPlot draws no expectation lines until this has been called.
	    if(mCustomLine == null) {
	        mCustomLine = new PlotCustomLine();
	    }
	    mCustomLine.setCustomLines(customLineDataset);  
	}
	
	//设置上限
	private double max;
	public void setMaxNormal(double max) {
		this.max = max;
	}
	
	/**
	 * Defaults to 0; values below it get the blue bubble.
	 */
	private double min;
	public void setMinNormal(double min) {
		this.min = min;
	}
	
	public void setLineType(int type) {
		this.lineType = type;
		// Passes the same value on to the base chart's background setting.
		this.setBgType(type);
	}
	
	/**
	 * 设置数轴线是否与坐标轴线重叠部分是否显示
	 * @param visible
	 */
	public void setLineAxisIntersectVisible(boolean visible){
	    mLineAxisIntersectVisible = visible;
	}
	
	
	public boolean getLineAxisIntersectVisible(){
	    return mLineAxisIntersectVisible;
	}

	    
    /**
     * Walks one series in either LINE or DOT2LABEL mode, placing point j at plotLeft + j * XSteps.
     * It returns false when an axis, the series, the categories or the values are missing, or when
     * the mode is unknown, and that makes renderVerticalPlot stop.
     */
    private boolean renderLine(Canvas canvas ,LineData bd,
            String type,//LINE 线条，DOT2LABEL 点与标签
            int dataID)
    {	    	
		if (null == categoryAxis || null == dataAxis || null == bd) {
			return false;
		}
		
	    float initX = plotArea.getLeft();
	    float initY = plotArea.getBottom();
	   
        float lineStartX = initX;
        float lineStartY = initY;
        
        List<String> dataSet = categoryAxis.getDataSet();
        if(null == dataSet || dataSet.size() == 0) return false;

		List<Double> chardValues = bd.getLinePoint();
		if (null == chardValues || chardValues.size() == 0) {
			return false;
		}
		
		float axisScreenHeight = getPlotScreenHeight();
		// 得到数轴数据范围
		float axisDataHeight = (float) dataAxis.getAxisRange();
		
		int j = 0;
		// 第一项不画
		boolean isFirst = true;
		float vaxlen;
		float fvper;
		float valuePostion;
		// 已记录点的序号
		int i = 0;
		int tickCount = dataSet.size();
		if(tickCount == 0) return false;
		// 只有一个分类时从第一个刻度开始
		if (1 == tickCount) {
			// With a single category j starts at 1, so after the skipped first value the next
			// point sits two steps in.
			j = 1;
		}
		
		//分类轴刻度个数
		int labeltickCount = getCategoryAxisCount();
		float XSteps = getVerticalXSteps(labeltickCount);

		float itemAngle = bd.getItemLabelRotateAngle();
		
		PlotLine pLine = bd.getPlotLine();    
		PlotDot pDot = pLine.getPlotDot();
		float radius = pDot.getDotRadius();
		
		float lineStopX,lineStopY;
		
		boolean bFirstLine = true;
		// 遍历每个点
		for (Double bv : chardValues) {
			// 如果是第一点就跳过
			if (isFirst) {
				isFirst = false;
				j++;
				continue;
			}
			// 求出比例

			vaxlen = (float) MathHelper.getInstance().sub(bv,dataAxis.getAxisMin());
			fvper = div(vaxlen,axisDataHeight);
			// Scales the value into plot height: with an axis min of 10, a range of 30 and 300 px
			// of height, a value of 25 gives (25 - 10) / 30 * 300 = 150 px above the bottom.
			valuePostion = mul(axisScreenHeight,fvper);

			lineStopX = add(initX, j * XSteps);

			lineStopY = sub(initY, valuePostion);			
			
			if (j == 0) {//是第一个点
				lineStartX = lineStopX;
				lineStartY = lineStopY;
			}

			//如果折线与x坐标重叠时
			if(!getLineAxisIntersectVisible()){
			    // With intersect display off, points lying on the axis minimum are neither drawn
			    // nor recorded, yet they still advance the x step and become the start of the next
			    // segment.
			    if(0 == Double.compare(bv.doubleValue(), dataAxis.getAxisMin())){
			        lineStartX = lineStopX;
                    lineStartY = lineStopY;
                    j ++;
			        continue;
			    }
			}
			
			
			if(type.equalsIgnoreCase("LINE"))
			{			  
				//不显示与X轴相交的线条
				if(  getLineAxisIntersectVisible()
				  || Float.compare(lineStartY, initY)!=0){


					// The segment start begins at the plot's bottom-left corner, so the first
					// segment is skipped to avoid a line from that corner to the first point.
					if (!bFirstLine) {
						// 画线
						DrawHelper.getInstance().drawLine(bd.getLineStyle(), lineStartX,lineStartY,lineStopX,lineStopY, canvas , pLine.getLinePaint());
					}else {
						bFirstLine = false;
					}
				
				}
			}else if (type.equalsIgnoreCase("DOT2LABEL")) 
			{
                if(!pLine.getDotStyle().equals(XEnum.DotStyle.HIDE)){
	                Bitmap bm = null;
	                switch (lineType) {
	                case 2:
	                	// Values above max use the red bubble and values below min the blue one;
	                	// values between the bounds, or equal to either, use the green one.
	                	if (bv > max) {
	            			bm = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(),R.drawable.bubble_red);
	            		} else if (bv < min) {
	            			bm = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(),R.drawable.bubble_blue);
	            		}else {
	            			bm = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(),R.drawable.bubble_green);
	            		}
	                	break;
	                }
	                
	                MyPlotDotRender.getInstance().renderDot(canvas,pDot,lineStopX,lineStopY,pLine.getDotPaint(),bm);
					
	                //记录坐标点
	                savePointRecord(dataID,i,
	                        lineStopX + mMoveX, lineStopY + mMoveY, 
	                        lineStopX - radius + mMoveX, lineStopY - radius + mMoveY, 
	                        lineStopX + radius + mMoveX, lineStopY + radius + mMoveY);
	                // Counts only recorded dots, so it is the child index reported on click.
	                i++;
	                
	                // Moves the label anchor one radius to the right of the dot centre.
	                lineStopX += radius; //画标签需要偏移下
                }
				
				if (bd.getLabelVisible())// 如果显示数据label
				{
				     bd.getPlotLabel().drawLabel(canvas,pLine.getDotLabelPaint(),
				    		 getFormatterItemLabel(bv), lineStopX,lineStopY, itemAngle,
							bd.getLineColor());
				}
			}else {
				Log.e(TAG, "未知的参数标识。");
				return false;
			}

			// Each point becomes the start of the next segment.
			lineStartX = lineStopX;
			lineStartY = lineStopY;
			j++;
		}
		
		return true;				
    }
    
    
    private boolean renderVerticalPlot(Canvas canvas) {
    	if(null == mDataSet) {
    		return false;
    	}
    	
    	// Cleared on each pass so keys don't pile up across redraws.
    	mLstKey.clear();    	
    	int count = mDataSet.size();
    	for (int i = 0; i < count; i++) {
    		//画线条
    		if(!renderLine(canvas,mDataSet.get(i),"LINE",i)){
    			return false;    		
    		}
    		//画点 
    		if(!renderLine(canvas,mDataSet.get(i),"DOT2LABEL",i)){
    			return false;    		
    		}
			String key = mDataSet.get(i).getLineKey();
			if("" != key && key.length() > 0 ) {
				mLstKey.add(mDataSet.get(i));
			}
		}
    	
        return	true;
        
    }
    
	/**
	 * @Ketch 绘制图表，做一下此方法的重写扩展
	 */
	@Override
	protected void drawClipPlot(Canvas canvas) {
		// Expectation lines are drawn only after every series rendered.
		if(renderVerticalPlot(canvas) && mCustomLine != null) {
			mCustomLine.setVerticalPlot(dataAxis,plotArea,getAxisScreenHeight());            
            //绘制期望值的线(水平向)
			mCustomLine.renderVerticalCustomlinesDataAxis(canvas);
		}
	}
	
	/**
     * @Ketch 绘制图例
     */
    @Override
    protected void drawClipLegend(Canvas canvas) {
    	plotLegend.renderLineKey(canvas,mLstKey);
    	mLstKey.clear();
    }
}
