/*
 * Draws each blood sugar series as a polyline with bubble-image dots, records each drawn dot's
 * position for tap lookup, and collects non-empty line keys for the legend. drawClipPlot drives
 * the pass: renderVerticalPlot walks mDataSet and calls renderLine once to draw segments, then
 * again to draw dots and labels. Only after that are any custom lines drawn. The bubble image
 * depends on lineType: with 1 it follows the line key, and with 2 it follows the max and min
 * limits, which should be set before rendering.
 */
package com.solmeza.healthe100.chart.bloodsugar;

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
 * 血糖折线图.
 * 
 */
public class BloodSugarLineChart extends MyLnChart {

	private final static String TAG = "LineChart";

	/**
	 * Created lazily by setDesireLines; until then it stays null and no custom lines are drawn.
	 */
	private PlotCustomLine mCustomLine = null;

	/**
	 * When false, values equal to the axis minimum get no dot or label, and no segment is drawn
	 * into or out of them.
	 */
	private boolean mLineAxisIntersectVisible = true;

	/**
	 * Lines with non-empty keys, refilled on each plot pass and cleared after the legend uses
	 * them.
	 */
	private List<LnData> mLstKey = new ArrayList<LnData>();

	/**
	 * Holds the caller's list itself, so changes to that list show up on the next draw.
	 */
	protected List<LineData> mDataSet;

	@Override
	public XEnum.ChartType getType() {
		return XEnum.ChartType.LINE;
	}

	/**
	 * 标签类别数据源
	 * 
	 * @param categories
	 */
	public void setCategories(List<String> categories) {
		// Ignored when the category axis does not exist.
		if (this.categoryAxis != null) {
			categoryAxis.setDataBuilding(categories);
		}
	}

	/**
	 * 设置数据源
	 * 
	 * @param dataSet
	 *            设置图表要显示的值
	 */
	public void setDataSource(LinkedList<LineData> dataSet) {
		this.mDataSet = dataSet;
	}

	/**
	 * 
	 * @Title: setDesireLines
	 * @Description: 设定绘制线
	 * @param
	 */
	public void setDesireLines(List<CustomLineData> customLineDataset) {
		if (this.mCustomLine == null) {
			this.mCustomLine = new PlotCustomLine();
		}
		mCustomLine.setCustomLines(customLineDataset);

	}

	/**
	 * 设置是否要在轴线上显示折点
	 * 
	 * @param isShow
	 */
	public void setLineAxisIntersectVisible(boolean isShow) {
		this.mLineAxisIntersectVisible = isShow;
	}

	/**
	 * 获取是否要在轴线上显示折点
	 * 
	 * @return
	 */
	public boolean getLineAxisIntersectVisible() {
		return mLineAxisIntersectVisible;
	}
	
	

	/**
	 * 
	 * @Title: renderLine
	 * @Description: 绘制折线或点线
	 * @param type
	 *            分为"LINE"与"DOT2LABEL"
	 * @return
	 */
	private boolean renderLine(final Canvas canvas, final LineData bd, String type, final int dataID) {
		if (this.categoryAxis == null || this.dataAxis == null) {
			return false;
		}

		if (null == bd) {
			return false;
		}
		// The segment start begins at the plot's bottom-left corner; isFirstLine suppresses the
		// segment from there to the first drawn point.
		float initX, initY, lineStartX, lineStopX, lineStartY, lineStopY;
		boolean isFirstLine = true;
		initX = plotArea.getLeft();
		initY = plotArea.getBottom();
		lineStartX = initX;
		lineStartY = initY;

		if (null == this.categoryAxis.getDataSet()
				|| this.categoryAxis.getDataSet().size() == 0)
			return false;

		List<Double> chartValues = bd.getLinePoint();
		// 当显示点时数据项为第1项时特殊处理不显示

		if (chartValues == null || chartValues.size() == 0) {
			return false;
		}
		

		float axisScreenHeight = getPlotScreenHeight();
		float axisDataHeight = (float) this.dataAxis.getAxisRange();

		boolean isFirst = true;
		int pCount = 0;

		int tickCount = this.categoryAxis.getDataSet().size();
		if (tickCount == 0) {
			return false;
		}
		// pCount is the x slot of the current value; with a single category the slots start one
		// further right.
		if (1 == tickCount) {
			pCount = 1;
		}

		int labeltickCount = getCategoryAxisCount();
		float XSteps = getVerticalXSteps(labeltickCount);
		float fv = 0;
		float fvper = 0;
		float valuePostion = 0;
		float itemAngle = bd.getItemLabelRotateAngle();
		PlotLine pLine = bd.getPlotLine();
		PlotDot pDot = pLine.getPlotDot();
		
		float radius = pDot.getDotRadius();
		int childID = 0;
		// The first value is never drawn or recorded and only advances the x slot, so with several
		// categories the second value lands XSteps from the left edge.
		for (Double bv : chartValues) {
			if (isFirst) {
				isFirst = false;
				pCount++;
				continue;
			}

			// Maps a value to height as (value - axisMin) / axisRange * plot height: with min 0,
			// range 20 and a 400-pixel plot, 5 sits 100 pixels above the bottom.
			fv = (float) MathHelper.getInstance().sub(bv,
					this.dataAxis.getAxisMin());
			fvper = this.div(fv, axisDataHeight);
			valuePostion = this.mul(axisScreenHeight, fvper);

			lineStopX = this.add(initX, pCount * XSteps);
			lineStopY = this.sub(initY, valuePostion);
			
			//过滤轴0的线点，以收集Y值坐标
			if (pCount == 0) {
				lineStartX = lineStopX;
				lineStartY = lineStopY;
			}				
			
			// Moves the segment start onto this axis-level point without drawing, so the following
			// segment is skipped too.
			if (!getLineAxisIntersectVisible() 
					&& Double.compare(bv, dataAxis.getAxisMin()) == 0) {
				lineStartX = lineStopX;
				lineStartY = lineStopY;
				pCount++;
				continue;
			}

			if (type.equalsIgnoreCase("LINE")) {
				// 如果出现底点与要定义要显示底点则不绘制开始位置的线
				if (getLineAxisIntersectVisible()
						|| Float.compare(lineStartY, initY) != 0) {
					// The first eligible segment would start at the initial bottom-left corner, so
					// it is skipped and only clears the flag.
					if (!isFirstLine) {
						DrawHelper.getInstance().drawLine(bd.getLineStyle(),
								lineStartX, lineStartY, lineStopX, lineStopY,
								canvas, pLine.getLinePaint());
					} else {
						isFirstLine = false;
					}
				}
			} else if (type.equalsIgnoreCase("DOT2LABEL")) {
				if (!pLine.getDotStyle().equals(XEnum.DotStyle.HIDE)) {
					
					Bitmap bitmap = null;
					// Type 1 picks the bubble by line key. Type 2 compares the value with the
					// limits: with max 7.8 and min 3.9, 8.2 is red, 3.5 blue and 5.0 green. Both
					// limits are 0 until set, and other types pass a null bitmap.
					switch (lineType) {
					case 1:
						if("餐后两小时".equals(bd.getLineKey())) {
								bitmap = BitmapFactory.decodeResource(
									HEApplication.getInstance().getResources(), R.drawable.bubble_cyanblue);
							} else {
						 	bitmap = BitmapFactory.decodeResource(
									HEApplication.getInstance().getResources(), R.drawable.bubble_puple);
							}
						break;

					case 2:
						if(bv > max) {
							bitmap = BitmapFactory.decodeResource(
									HEApplication.getInstance().getResources(), R.drawable.bubble_red);
						} else if (bv < min){
							bitmap = BitmapFactory.decodeResource(
									HEApplication.getInstance().getResources(), R.drawable.bubble_blue);
						} else {
							bitmap = BitmapFactory.decodeResource(
									HEApplication.getInstance().getResources(), R.drawable.bubble_green);
						}
						break;

					default:
						break;
					}
					
					
					MyPlotDotRender.getInstance().renderDot(canvas,pDot,lineStopX,lineStopY,pLine.getDotPaint(), bitmap);
					
					// Records the dot's center and its radius-sized box, shifted by the current
					// pan offset, under this line's index and a child ID that counts only drawn
					// dots.
					savePointRecord(dataID, childID, lineStopX + mMoveX, lineStopY + mMoveY,
							lineStopX - radius + mMoveX, lineStopY - radius + mMoveY,
							lineStopX + radius + mMoveX, lineStopY + radius + mMoveY);
					childID++;
					//标签右移一个点半径
					lineStopX = lineStopX + radius;
				}

                
				if (bd.getLabelVisible()) {
					bd.getPlotLabel().drawLabel(canvas,
							pLine.getDotLabelPaint(),
							this.getFormatterItemLabel(bv), lineStopX,
							lineStopY, itemAngle, bd.getLineColor());
				}
			} else {
				// Any type other than the two passed by renderVerticalPlot aborts this line.
				Log.e(TAG, "未知的参数标识。");
				return false;
			}

			// Each handled value becomes the start of the next segment.
			lineStartX = lineStopX;
			lineStartY = lineStopY;
			pCount++;
		}
		return true;
	}
	
	private int lineType = 0;
	private double max;
	private double min;
	
	public void setMaxNormal(double value) {
		max = value;
	}
	 
	public void setMinNormal(double value) {
		min = value;
	}

	/**
	 * 设置图标类型 是只显示一条折线，还是显示两条折线
	 * @param i
	 */
	public void setLineType(int i) {
		// Selects the bubble coloring used in renderLine: the two-line setter passes 1, the
		// single-line setter 2.
		lineType = i;
		setBgType(i);
	}
	
	
	
	/**
	 * 
	 * @Title: renderVerticalPlot
	 * @Description: 绘制数据点的轨迹（线或点)
	 * @return
	 */
	private boolean renderVerticalPlot(final Canvas canvas) {
		if (this.mDataSet == null)
			return false;

		// Cleared first so keys from the previous pass are not listed twice.
		mLstKey.clear();
		int count = this.mDataSet.size();
		// Each line is drawn as segments and then dots, so its dots sit on top of its own
		// segments. The first failure stops the remaining lines and also skips custom lines in
		// drawClipPlot.
		for (int i = 0; i < count; i++) {
			// 先画线，再画点
			if (!renderLine(canvas, this.mDataSet.get(i), "LINE", i))
				return false;

			if (!renderLine(canvas, this.mDataSet.get(i), "DOT2LABEL", i))// 画点
				return false;

			String key = this.mDataSet.get(i).getLineKey();

			// Only keys with at least one character are passed to the legend.
			if ("" != key && key.length() > 0)
				mLstKey.add(this.mDataSet.get(i));
		}

		return true;
	}

	/**
	 * @Title: drawClipPlot
	 * @Description: 绘制折线及自定义线
	 * @param canvas
	 */
	@Override
	protected void drawClipPlot(final Canvas canvas) {
		// 画线
		if (renderVerticalPlot(canvas)) {
			// 画自定义线
			if (this.mCustomLine != null) {
				// Custom lines are placed against the same data axis and plot area as the series.
				this.mCustomLine.setVerticalPlot(dataAxis, plotArea,
						getAxisScreenHeight());
				this.mCustomLine.renderVerticalCustomlinesDataAxis(canvas);
			}
		}
	}

	/**
	 * @Title: drawClipLegend
	 * @Description: 画图例
	 * @param canvas
	 */
	@Override
	protected void drawClipLegend(final Canvas canvas) {

		// Keys are cleared once drawn; the next plot pass collects them again.
		this.plotLegend.renderLineKey(canvas, mLstKey);
		mLstKey.clear();
	}
}
