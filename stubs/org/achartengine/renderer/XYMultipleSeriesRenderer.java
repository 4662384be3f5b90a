// Stand-in for AChartEngine 1.1.0 (org.achartengine), which no registry serves: axis settings (titles, label counts and alignment, y range, grid and margin colours).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

	private int mGridColor = Color.argb(75, 200, 200, 200);
	private int mMarginsColor = Color.TRANSPARENT;
	private float mAxisTitleTextSize = 12;
	private String mXTitle = "";
	private String mYTitle = "";
	private int mXLabels = 5;
	private int mYLabels = 5;
	private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
	private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
	private double mYAxisMin = Double.NaN;
	private double mYAxisMax = Double.NaN;
	private float mChartValuesTextSize = 10;
	private boolean mPanXEnabled = true;
	private boolean mPanYEnabled = true;
	private boolean mZoomXEnabled = true;
	private boolean mZoomYEnabled = true;
	private double mZoomInLimitX;
	private double mZoomInLimitY;

	public XYMultipleSeriesRenderer() {
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public void setAxisTitleTextSize(float size) {
		mAxisTitleTextSize = size;
	}

	public float getAxisTitleTextSize() {
		return mAxisTitleTextSize;
	}

	public void setXTitle(String title) {
		mXTitle = title;
	}

	public String getXTitle() {
		return mXTitle;
	}

	public void setYTitle(String title) {
		mYTitle = title;
	}

	public String getYTitle() {
		return mYTitle;
	}

	public void setXLabels(int count) {
		mXLabels = count;
	}

	public int getXLabels() {
		return mXLabels;
	}

	public void setYLabels(int count) {
		mYLabels = count;
	}

	public int getYLabels() {
		return mYLabels;
	}

	public void setXLabelsAlign(Paint.Align align) {
		mXLabelsAlign = align;
	}

	public Paint.Align getXLabelsAlign() {
		return mXLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	/** NaN when not set (the data decides). */
	public double getYAxisMin() {
		// AChartEngine reads an unset bound back as Double.MAX_VALUE, not NaN.
		return mYAxisMin;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	/** NaN when not set (the data decides). */
	public double getYAxisMax() {
		return mYAxisMax;
	}

	public void setChartValuesTextSize(float size) {
		mChartValuesTextSize = size;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}

	/** Kept as given; the stand-in view does not pan. */
	public void setPanEnabled(boolean enabled) {
		setPanEnabled(enabled, enabled);
	}

	/** Kept as given; the stand-in view does not pan. */
	public void setPanEnabled(boolean x, boolean y) {
		mPanXEnabled = x;
		mPanYEnabled = y;
	}

	/** Kept as given; the stand-in view does not zoom. */
	public void setZoomEnabled(boolean x, boolean y) {
		mZoomXEnabled = x;
		mZoomYEnabled = y;
	}

	/**
	 * Nothing reads this value here because the view never zooms, whereas in AChartEngine it
	 * limits how far zooming in may go.
	 */
	public void setZoomInLimitX(double limit) {
		mZoomInLimitX = limit;
	}

	public void setZoomInLimitY(double limit) {
		mZoomInLimitY = limit;
	}
}
