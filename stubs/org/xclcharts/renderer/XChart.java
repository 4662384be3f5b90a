// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: chart range, padding, plot area, pan offset, background, title and crosshair.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xclcharts.renderer.info.DyLine;
import org.xclcharts.renderer.plot.PlotArea;
import org.xclcharts.renderer.plot.PlotAreaRender;
import org.xclcharts.renderer.plot.PlotGrid;
import org.xclcharts.renderer.plot.PlotLegend;
import org.xclcharts.renderer.plot.PlotLegendRender;

public abstract class XChart {

	protected PlotAreaRender plotArea = new PlotAreaRender();
	protected PlotLegendRender plotLegend;
	private final PlotGrid mPlotGrid = new PlotGrid();

	private float mLeft;
	private float mTop;
	private float mRight;
	private float mBottom;
	private float mPaddingLeft;
	private float mPaddingTop;
	private float mPaddingRight;
	private float mPaddingBottom;

	private float mTranslateX;
	private float mTranslateY;
	/** null pans both ways. */
	private XEnum.PanMode mPanMode;
	private boolean mPanEnabled = true;
	private boolean mScaleEnabled = true;

	private Paint mBackgroundPaint;
	private String mSubtitle;
	private final Paint mSubtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DyLine mDyLine = new DyLine();
	private boolean mDyLineVisible;

	public XChart() {
		plotLegend = new PlotLegendRender(this);
		mSubtitlePaint.setColor(Color.DKGRAY);
		mSubtitlePaint.setTextSize(20);
		mSubtitlePaint.setTextAlign(Paint.Align.CENTER);
	}

	public abstract XEnum.ChartType getType();

	public void setChartRange(float width, float height) {
		mLeft = 0;
		mTop = 0;
		mRight = width;
		mBottom = height;
		calcPlotArea();
	}

	public void setPadding(float left, float top, float right, float bottom) {
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
		calcPlotArea();
	}

	/** Plot box = chart range minus padding; empty (width 0) until the range is known. */
	private void calcPlotArea() {
		if (mRight <= mLeft || mBottom <= mTop) {
			plotArea.setRect(0, 0, 0, 0);
			return;
		}
		float left = mLeft + mPaddingLeft;
		float top = mTop + mPaddingTop;
		plotArea.setRect(left, top, Math.max(left, mRight - mPaddingRight), Math.max(top, mBottom - mPaddingBottom));
	}

	public float getLeft() {
		return mLeft;
	}

	public float getTop() {
		return mTop;
	}

	public float getRight() {
		return mRight;
	}

	public float getBottom() {
		return mBottom;
	}

	public PlotArea getPlotArea() {
		return plotArea;
	}

	public PlotGrid getPlotGrid() {
		return mPlotGrid;
	}

	public PlotLegend getPlotLegend() {
		return plotLegend;
	}

	public void addSubtitle(String title) {
		mSubtitle = title;
	}

	public void setBackgroundColor(int color) {
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(color);
	}

	public void disableScale() {
		mScaleEnabled = false;
	}

	public void enablePanMode() {
		mPanEnabled = true;
	}

	public void setPlotPanMode(XEnum.PanMode mode) {
		mPanMode = mode;
	}

	public void setTranslateXY(float x, float y) {
		mTranslateX = x;
		mTranslateY = y;
	}

	public float[] getTranslateXY() {
		return new float[] { mTranslateX, mTranslateY };
	}

	/** Drag by (dx, dy), kept to the pan mode; used by ChartView. */
	public void movePan(float dx, float dy) {
		if (!mPanEnabled) return;
		// The horizontal drag is applied in every pan mode in this stub, and only HORIZONTAL holds
		// y still; in XCL-Charts the vertical pan mode keeps x fixed instead.
		mTranslateX += dx;
		if (mPanMode != XEnum.PanMode.HORIZONTAL) mTranslateY += dy;
	}

	public void showDyLine() {
		mDyLineVisible = true;
	}

	public void hideDyLine() {
		mDyLineVisible = false;
	}

	public boolean getDyLineVisible() {
		return mDyLineVisible;
	}

	public DyLine getDyLine() {
		return mDyLine;
	}

	protected float add(float v1, float v2) {
		return v1 + v2;
	}

	protected float sub(float v1, float v2) {
		return v1 - v2;
	}

	protected float mul(float v1, float v2) {
		return v1 * v2;
	}

	protected float div(float v1, float v2) {
		return v2 == 0 ? 0 : v1 / v2;
	}

	public void render(Canvas canvas) {
		calcPlotArea();
		canvas.save();
		if (mBackgroundPaint != null) canvas.drawRect(mLeft, mTop, mRight, mBottom, mBackgroundPaint);
		drawBody(canvas);
		if (mSubtitle != null)
			canvas.drawText(mSubtitle, (mLeft + mRight) / 2, mTop - mSubtitlePaint.ascent() + 4, mSubtitlePaint);
		if (mDyLineVisible)
			mDyLine.render(canvas, plotArea.getLeft(), plotArea.getTop(), plotArea.getRight(), plotArea.getBottom());
		canvas.restore();
	}

	/** Draws everything inside the chart range. */
	protected abstract void drawBody(Canvas canvas);
}
