/*
 * Draws each data series of a line chart in two passes, first the connecting segments and then the
 * dots with optional labels, placing values by the data axis range and the category spacing. The
 * first value of each series is never plotted, and the first segment that would be drawn is
 * skipped. In line type 2 each dot gets a red, blue or green bubble depending on whether its value
 * is above max, below min or between them. Every drawn dot's hit box is saved for later tap
 * lookup. Series with a non-empty key are collected while plotting and drawn as the legend, after
 * which the list is cleared.
 */
package com.solmeza.healthe100.chart.niaosuan;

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

public class NiaosuanLineChart extends MyLnChart {

	private static final String TAG = "LineChart";
	/**
	 * Created by the first setDesireLines call; while it is null, no custom lines are drawn.
	 */
	private PlotCustomLine mCustomLine = null;
	// 数据系列
	protected List<LineData> mDataSet;
	/**
	 * Upper bound of the normal range for bubble colouring. Both bounds default to 0, so with
	 * unset bounds in line type 2 every positive value is red.
	 */
	private double max;
	private double min;
	// 是否线穿过坐标轴
	private boolean mLineAxisIntersectVisible = true;
	// 图示的key集
	private List<LnData> mLstKey = new ArrayList<LnData>();
	// 点的气泡样式类型,2 为按正常范围着色
	private int lineType = 0;
	
	@Override
	public XEnum.ChartType getType() {
		return XEnum.ChartType.LINE;
	}

	/**
	 * 设置X轴数据源
	 * 
	 * @param categories
	 *            数据集
	 * 
	 */
	public void setCategories(List<String> categories) {
		// Ignored while the category axis does not exist.
		if (null != categoryAxis) {
			categoryAxis.setDataBuilding(categories);
		}
	}

	public NiaosuanLineChart() {
	}

	/**
	 * 设置数据源
	 * 
	 * @param dataSet
	 *            数据
	 * 
	 */
	public void setDataSource(LinkedList<LineData> dataSet) {
		// Keeps the caller's list itself, so later changes to it show up at the next render.
		this.mDataSet = dataSet;
	}

	/**
	 * 设定需要显示的轴线和所在轴上的刻度值.
	 */
	public void setDesireLines(List<CustomLineData> customLineDataset) {
		// Each call replaces the line set held by the same PlotCustomLine.
		if (null == mCustomLine) {
			mCustomLine = new PlotCustomLine();
		}
		mCustomLine.setCustomLines(customLineDataset);
	}
	
	public void setMaxNormal(double max) {
		this.max = max;
	}
	
	
	public void setMinNormal(double min) {
		this.min = min;
	}
	
	
	/**
	 * Value 2 turns on range-based bubble colouring in the dot pass; the same value also goes to
	 * setBgType.
	 */
	public void setLineType(int lineType) {
		this.lineType = lineType;
		setBgType(lineType);
	}

	public void setLineAxisIntersectVisible(boolean visible) {
		mLineAxisIntersectVisible = visible;
	}

	public boolean getLineAxisIntersectVisible() {
		return mLineAxisIntersectVisible;
	}

	private boolean renderLine(Canvas canvas, LineData bd, String LineType,
			int dataID) {
		// Every false return here stops renderVerticalPlot, which in turn makes drawClipPlot skip
		// the custom lines.
		if ((null == categoryAxis) || (null == dataAxis))
			return false;

		if (bd == null)
			return false;

		float initX = plotArea.getLeft();
		float initY = plotArea.getBottom();

		float lineStopX = initX, lineStopY = initY;
		float lineStartX = lineStopX, lineStartY = lineStopY;
		List<String> dataSet = categoryAxis.getDataSet();
		if (null == dataSet || (dataSet.size() == 0))
			return false;

		List<Double> chartValues = bd.getLinePoint();
		if (null == chartValues || chartValues.size() == 0)
			return false;

		float axisScreenHeight = getPlotScreenHeight();
		float axisDataHeight = (float) dataAxis.getAxisRange();
		int tcount = 0;
		int j = 0;
		int childID = 0;
		tcount = dataSet.size();
		if (0 == tcount)
			return false;

		boolean isFirst = true;
		boolean isFirstLine = true;

		// With a single category, the slot index starts at 1 instead of 0.
		if (1 == tcount)
			j = 1;

		int labeltickCount = getCategoryAxisCount();
		float XSteps = getVerticalXSteps(labeltickCount);

		// 标注坐标点的旋转角度
		float itemAngle = bd.getItemLabelRotateAngle();
		// 标签Label
		PlotLine pLine = bd.getPlotLine();

		// 获取数据连接点
		PlotDot pDot = pLine.getPlotDot();
		float radius = pDot.getDotRadius();

		Bitmap bitmap = null;
		// j is the category slot of the current value, so value k lands at initX + k * XSteps; the
		// first value only advances j.
		for (Double bv : chartValues) {
			// 跳过第1个数据点
			if (isFirst) {
				isFirst = false;
				j++;
				continue;
			}
			
			// 计算纵轴大小
			float vaxlen = (float) MathHelper.getInstance().sub(bv,
					dataAxis.getAxisMin());

			// 计算当前值显示长度比例
			float fvper = div(vaxlen, axisDataHeight);
			// 显示数据点最终坐标
			float valuePostion = mul(axisScreenHeight, fvper);
			lineStopX = add(initX, (j * XSteps));

			// The value's share of the axis range scales the plot height. With axis min 0, range
			// 600, height 300 and value 420, the offset is 0.7 * 300 = 210, so the point is drawn
			// 210 pixels above the bottom.
			lineStopY = sub(initY, valuePostion);

			if (0 == j) {
				lineStartX = lineStopX;
				lineStartY = lineStopY;
			}

			// When the line may not cross the axis, values equal to the axis minimum are neither
			// drawn nor connected, and they become the start of the next segment.
			if (false == getLineAxisIntersectVisible()) {

				if (Double.compare(bv, dataAxis.getAxisMin()) == 0) {
					j++;
					lineStartX = lineStopX;
					lineStartY = lineStopY;
					continue;
				}
			}

			if (LineType.equalsIgnoreCase("LINE")) {
				if ((getLineAxisIntersectVisible())
						|| (Float.compare(lineStartY, initY) != 0)) {
					// 不画第1条线
					if (!isFirstLine) {
						DrawHelper.getInstance().drawLine(bd.getLineStyle(),
								lineStartX, lineStartY, lineStopX, lineStopY,
								canvas, pLine.getLinePaint());
					} else {
						// The first segment would start from the bottom-left corner that lineStart
						// was set to, so it is skipped.
						isFirstLine = false;
					}
				}
			} else if (LineType.equalsIgnoreCase("DOT2LABEL")) {
				if (!pLine.getDotStyle().equals(XEnum.DotStyle.HIDE)) {
					// A fresh bitmap is decoded for every dot; outside line type 2, bitmap stays
					// null when passed to renderDot.
					if (lineType == 2) {
						if(bv > max) {
							bitmap = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_red);
						} else if(bv < min) {
							bitmap = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_blue);
						} else {
							bitmap = BitmapFactory.decodeResource(HEApplication.getInstance().getResources(), R.drawable.bubble_green);
						}
					}
					// After drawing, the dot's centre and a square one radius around it, shifted
					// by mMoveX and mMoveY, are saved as its hit box under this series' dataID.
					MyPlotDotRender.getInstance().renderDot(canvas, pDot,
							lineStopX, lineStopY, pLine.getDotPaint(), bitmap);

					// 保存点坐标
					savePointRecord(dataID, childID, lineStopX + mMoveX, lineStopY
							+ mMoveY, lineStopX - radius + mMoveX, lineStopY
							- radius + mMoveY, lineStopX + radius + mMoveX,
							lineStopY + radius + mMoveY);

					// childID counts only recorded dots, so with default settings child k is value
					// index k + 1, which the view's triggerClick relies on.
					childID++;
					// Moves the label one dot radius right of the dot's centre.
					lineStopX += radius;
				}

				if (bd.getLabelVisible()) {
					bd.getPlotLabel().drawLabel(canvas, pLine.getDotLabelPaint(),
							getFormatterItemLabel(bv), lineStopX, lineStopY,
							/* Rotate Angle */
							itemAngle,
							bd.getLineColor());
				}
			} else {
				// Only LINE and DOT2LABEL are accepted, compared without regard to case.
				Log.e(TAG, "未知的参数标识。");
				return false;
			}

			lineStartX = lineStopX;
			lineStartY = lineStopY;
			j++;
		}
		return true;
	}

	/**
	 * 渲染点与线
	 */
	private boolean renderVerticalPlot(Canvas canvas) {
		if (null == mDataSet)
			return false;

		// 每次绘制前清除
		mLstKey.clear();

		int count = mDataSet.size();
		// A series' lines are drawn before its dots, so the dots sit on top; a failing series
		// stops all the series after it.
		for (int i = 0; i < count; i++) {
			// 划线
			if (!renderLine(canvas, mDataSet.get(i), "LINE", i))
				return false;

			// 划点
			if (!renderLine(canvas, mDataSet.get(i), "DOT2LABEL", i))
				return false;

			// Only series with a non-empty key reach the legend.
			String key = mDataSet.get(i).getLineKey();
			if (("" != key) && (key.length() > 0)) {
				mLstKey.add(mDataSet.get(i));
			}
		}
		return true;
	}

	@Override
	protected void drawClipPlot(Canvas canvas) {
		if (!renderVerticalPlot(canvas))
			return;

		// 渲染想要的轴线和区域
		if (null != mCustomLine) {
			// Custom lines are drawn after the series, so they appear over them.
			mCustomLine.setVerticalPlot(dataAxis, plotArea, getAxisScreenHeight());
			mCustomLine.renderVerticalCustomlinesDataAxis(canvas);
		}
	}

	@Override
	protected void drawClipLegend(Canvas canvas) {
		// 渲染图示
		plotLegend.renderLineKey(canvas, mLstKey);
		// The key list is emptied once the legend is drawn, and the next plot pass rebuilds it.
		mLstKey.clear();
	}
}
