// Stand-in for AChartEngine 1.1.0 (org.achartengine), which no registry serves: chart-wide settings (title, colours, text sizes, margins, legend, grid) and the series renderers.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private String mChartTitle = "";
	private float mChartTitleTextSize = 15;
	private int mBackgroundColor = Color.BLACK;
	private boolean mApplyBackgroundColor;
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private float mLabelsTextSize = 10;
	private float mLegendTextSize = 12;
	private int mLegendHeight;
	private boolean mFitLegend;
	private boolean mShowAxes = true;
	private boolean mShowGridX;
	private boolean mShowGridY;
	private boolean mAntialiasing = true;
	private boolean mDisplayValues;
	private boolean mClickEnabled;
	private boolean mZoomEnabled = true;
	private boolean mZoomButtonsVisible;
	/** top, left, bottom, right */
	private int[] mMargins = new int[] { 20, 30, 10, 20 };

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public List<SimpleSeriesRenderer> getSeriesRenderers() {
		// Gives the live list, whereas AChartEngine returns an array of the renderers.
		return mRenderers;
	}

	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	public String getChartTitle() {
		return mChartTitle;
	}

	public void setChartTitleTextSize(float size) {
		mChartTitleTextSize = size;
	}

	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLegendTextSize(float size) {
		mLegendTextSize = size;
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	/** 0 sizes the legend from its text. */
	public void setLegendHeight(int height) {
		mLegendHeight = height;
	}

	public int getLegendHeight() {
		return mLegendHeight;
	}

	public void setFitLegend(boolean fit) {
		// Nothing reads this value here, whereas AChartEngine resizes the legend to fit its
		// entries when it is set.
		mFitLegend = fit;
	}

	public void setShowAxes(boolean show) {
		mShowAxes = show;
	}

	public boolean isShowAxes() {
		return mShowAxes;
	}

	public void setShowGrid(boolean show) {
		mShowGridX = show;
		mShowGridY = show;
	}

	/** Horizontal grid lines at the y labels. */
	public void setShowGridX(boolean show) {
		mShowGridX = show;
	}

	public boolean isShowGridX() {
		return mShowGridX;
	}

	public boolean isShowGridY() {
		return mShowGridY;
	}

	public void setAntialiasing(boolean antialiasing) {
		mAntialiasing = antialiasing;
	}

	public boolean isAntialiasing() {
		return mAntialiasing;
	}

	public void setDisplayValues(boolean display) {
		mDisplayValues = display;
	}

	public boolean isDisplayValues() {
		return mDisplayValues;
	}

	/** Kept as given; the stand-in view has no click handling. */
	public void setClickEnabled(boolean enabled) {
		mClickEnabled = enabled;
	}

	/** Kept as given; the stand-in view does not zoom. */
	public void setZoomEnabled(boolean enabled) {
		mZoomEnabled = enabled;
	}

	public void setZoomButtonsVisible(boolean visible) {
		// Nothing reads this value here, whereas AChartEngine draws zoom buttons on the view when
		// it is set.
		mZoomButtonsVisible = visible;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}
}
