/*
 * Draws the blood-pressure series for BloodPressChartView on top of the base line chart. For each
 * series, renderVerticalPlot calls renderLine twice: first to join the points with segments, then
 * to place a bitmap dot and an optional label on each point. Every dot's hit box is recorded under
 * its series index and position for click lookup. With line type 1 the dot bitmap is chosen by
 * series key, and with line type 2 by the normal range set through setMaxNormal and setMinNormal.
 * Series keys gathered during the plot pass feed the legend, and optional custom lines are drawn
 * over the plot.
 */
package com.solmeza.healthe100.chart.bloodpress;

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

public class BloodPressLineChart extends MyLnChart {

	private static final String TAG = "LineChart";

	/**
	 * Same list object the view keeps, so the view's later edits appear on the next render.
	 */
	protected List<LineData> mDataSet;

	private PlotCustomLine mCustomLine = null;

	// 实线与虚线相交处是否隐藏显示
	private boolean mLineAxisIntersectVisible = true;

	/**
	 * Filled during the plot pass and emptied by drawClipLegend, so the legend only sees keys
	 * collected earlier in the same render.
	 */
	private List<LnData> mLstKey = new ArrayList<>();

	private int lineType = 0; // 线类型，1：多项，2：单项（血压：高压、低压、脉搏，不同点颜色）

	private double max;

	private double min;

	@Override
	public XEnum.ChartType getType() {
		return XEnum.ChartType.LINE;
	}

	public void setCategories(List<String> pCategories) {
		if (categoryAxis != null) {
			categoryAxis.setDataBuilding(pCategories);
		}
	}

	public void setDataSource(LinkedList<LineData> pDataSet) {
		mDataSet = pDataSet;
	}

	/**
	 * 设置渲染期望图
	 * 
	 * @param customLineDataset
	 */
	public void setDesireLines(List<CustomLineData> customLineDataset) {
		if (null == mCustomLine) {
			mCustomLine = new PlotCustomLine();
		}
		mCustomLine.setCustomLines(customLineDataset);
	}
	
	/**
	 * 血压正常值上限
	 * @param max
	 */
	public void setMaxNormal(double max) {
		this.max = max;
	}
	
	/**
	 * 血压正常值下限
	 * @param min
	 */
	public void setMinNormal(double min) {
		this.min = min;
	}

	/**
	 * 设置线类型
	 *
	 * @param type
	 */
	public void setLineType(int type) {
		lineType = type;
		// Also passed to the base class as the background type.
		setBgType(type);
	}

	/**
	 * 设置所有实线（虚坐标轴）与横坐标轴相交时，是否显示实线
	 * 
	 * @param visible
	 *            显示或隐藏
	 */
	public void setLineAxisIntersectVisible(boolean visible) {
		mLineAxisIntersectVisible = visible;
	}

	/**
	 * 得到当前实线（虚坐标轴）与横坐标轴相交时，是否显示实线
	 * 
	 * @return
	 */
	public boolean getLineAxisIntersectVisible() {
		return mLineAxisIntersectVisible;
	}

	// type: "LINE" 画线，"DOT2LABEL" 画点与标签；首个数据点被跳过
	private boolean renderLine(Canvas canvas, LineData bd, String type, int dataID) {
		if (categoryAxis == null || dataAxis == null){
			return false;
		}

		if (bd == null) {
			return false;
		}

		// 起始位置
		float initX = plotArea.getLeft();
		float initY = plotArea.getBottom();
		float lineStartX = initX;
		float lineStartY = initY;

		List<String> dataSet = categoryAxis.getDataSet();
		if (null == dataSet || 0 == dataSet.size()) {
			return false;
		}

		List<Double> chartValues = bd.getLinePoint();
		if (null == chartValues || 0 == chartValues.size()) {
			return false;
		}

		float axisScreenHeight = getPlotScreenHeight();
		float axisDataHeight = (float) dataAxis.getAxisRange();
		int j = 0;
		int m = 0;

		int tickCount = dataSet.size();

		if (0 == tickCount) {
			return false;
		}

		// With a single category, the x index starts one step further right.
		if (1 == tickCount) {
			j = 1;
		}

		int labeltickCount = getCategoryAxisCount();
		float XSteps = getVerticalXSteps(labeltickCount);

		float fsum = 0;
		String item;

		float itemAngle = bd.getItemLabelRotateAngle();

		PlotLine pLine = bd.getPlotLine();
		PlotDot pDot = pLine.getPlotDot();
		float radius = pDot.getDotRadius();

		boolean isFirst = true;
		boolean isFirstLine = true;

		for (Double bv : chartValues) {

			// The first value is never drawn, but j still advances, so the second value sits one x
			// step from the plot's left edge.
			if (isFirst) {
				isFirst = false;
				j++;
				continue;
			}

			// dataY
			fsum = (float) MathHelper.getInstance().sub(bv,
					dataAxis.getAxisMin());

			// ratio
			float fvper = div(fsum, axisDataHeight);
			// 根据坐标轴值的范围计算y坐标差
			float valuePostion = mul(axisScreenHeight, fvper);

			// 设定最终位置
			float lineStopX = add(initX, (j) * XSteps);
			// Height is the value's share of the axis range scaled to plot height, e.g. value 120,
			// axis min 40, range 160 and a 400 px plot put the point 200 px above the bottom.
			float lineStopY = sub(initY, valuePostion);

			if (j == 0) {
				lineStartX = lineStopX;
				lineStartY = lineStopY;
			}

			// 实线与虚线重合点不显示
			if (getLineAxisIntersectVisible() == false
					&& Double.compare(bv, dataAxis.getAxisMin()) == 0) {
				// When intersection hiding is on, a value equal to the axis minimum gets no
				// segment or dot but still becomes the start of the next segment.
				lineStartX = lineStopX;
				lineStartY = lineStopY;
				j++;
				continue;
			}

			if (type.equalsIgnoreCase("LINE")) {
				if (getLineAxisIntersectVisible()
						|| Float.compare(lineStartY, initY) != 0) {
					// The skipped first value never set a start point, so the first segment would
					// start at the plot's bottom-left corner; that segment is dropped.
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

					// Any other line type leaves the bitmap null for renderDot.
					switch (lineType) {
						case 1: // 血压多项图
							if ("高压".equals(bd.getLineKey())) {
								bitmap = BitmapFactory.decodeResource(
										HEApplication.getInstance().getResources(), R.drawable.bubble_cyanblue);
							} else if ("低压".equals(bd.getLineKey())) {
								bitmap = BitmapFactory.decodeResource(
										HEApplication.getInstance().getResources(), R.drawable.bubble_yellow);
							} else {
								bitmap = BitmapFactory.decodeResource(
										HEApplication.getInstance().getResources(), R.drawable.bubble_puple);
							}
							break;
						case 2: // 血压单项图
							// A value above max gets the red bubble, one below min the blue
							// bubble, and anything else the green bubble; both bounds are 0 until
							// set.
							if (bv > max) {
								bitmap = BitmapFactory.decodeResource(
										HEApplication.getInstance().getResources(), R.drawable.bubble_red);
							} else if (bv < min) {
								bitmap = BitmapFactory.decodeResource(
										HEApplication.getInstance().getResources(), R.drawable.bubble_blue);
							} else {
								bitmap = BitmapFactory.decodeResource(
										HEApplication.getInstance().getResources(), R.drawable.bubble_green);
							}
							break;
					}

					MyPlotDotRender.getInstance().renderDot(canvas, pDot, lineStopX,
							lineStopY, pLine.getDotPaint(), bitmap);

					// The hit box is the square of side twice the dot radius, shifted by the
					// current pan offset so screen taps line up; m counts this series' recorded
					// dots from 0.
					savePointRecord(dataID, m, lineStopX + mMoveX, lineStopY
									+ mMoveY, lineStopX - radius + mMoveX,
							lineStopY - radius + mMoveY, lineStopX + radius
									+ mMoveX, lineStopY + radius + mMoveY);
					m++;
					// Moves the label one radius right of the dot centre; the LINE pass is not
					// affected.
					lineStopX += radius;
				}

				if (bd.getLabelVisible()) {

					item = getFormatterItemLabel(bv);

					bd.getPlotLabel().drawLabel(canvas,
							pLine.getDotLabelPaint(), item, lineStopX,
							lineStopY, itemAngle, bd.getLineColor());
				}

			} else {
				Log.e(TAG, "未知的参数标识。");
				return false;
			}

			lineStartX = lineStopX;
			lineStartY = lineStopY;
			j++;
		}

		return true;
	}

	private boolean renderVerticalPlot(Canvas canvas) {
		if (mDataSet == null) {
			return false;
		}

		// 渲染形状
		mLstKey.clear();
		// Each index i is stored as the data ID, so it must stay the index into the list the view
		// reads on click.
		int count = mDataSet.size();
		for (int i = 0; i < count; ++i) {
			// 线图形状
			if (!renderLine(canvas, mDataSet.get(i), "LINE", i)) {
				// A failed series ends the loop, so later series, their keys and any custom lines
				// are not drawn.
				return false;
			}

			// 标签位置
			if (!renderLine(canvas, mDataSet.get(i), "DOT2LABEL", i)) {
				return false;
			}

			// 收集key
			String key = mDataSet.get(i).getLineKey();
			if ("" != key && key.length() > 0) {
				mLstKey.add(mDataSet.get(i));
			}
		}
		return true;
	}

	@Override
	protected void drawClipPlot(Canvas canvas) {

		if (!renderVerticalPlot(canvas)) {
			return;
		}

		if (null == mCustomLine) {
			return;
		}

		// Custom lines are drawn after the series, so they appear on top of them.
		mCustomLine.setVerticalPlot(dataAxis, plotArea, getAxisScreenHeight());
		mCustomLine.renderVerticalCustomlinesDataAxis(canvas);
	}

	@Override
	protected void drawClipLegend(Canvas canvas) {
		plotLegend.renderLineKey(canvas, mLstKey);
		mLstKey.clear();
	}

}
