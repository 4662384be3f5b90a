// Stand-in for XCL-Charts v2.1 (org.xclcharts), which no registry serves: value axis (left), category axis (bottom), grid, clipping and panning, and the drawClipPlot/drawClipLegend hooks.
package org.xclcharts.renderer;

import android.graphics.Canvas;

import java.util.List;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.CategoryAxisRender;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.axis.DataAxisRender;
import org.xclcharts.renderer.plot.AxisTitle;

public abstract class AxesChart extends EventChart {

	protected DataAxisRender dataAxis = new DataAxisRender();
	protected CategoryAxisRender categoryAxis = new CategoryAxisRender();
	/** Pan offset applied to the plot during the current draw. */
	protected float mMoveX;
	protected float mMoveY;

	private final AxisTitle mAxisTitle = new AxisTitle();
	private final ClipExt mClipExt = new ClipExt();
	private IFormatterDoubleCallBack mItemLabelFormatter;
	private XEnum.Location mDataAxisLocation = XEnum.Location.LEFT;
	private XEnum.Location mCategoryAxisLocation = XEnum.Location.BOTTOM;

	/** How far drawing may go past the top and right of the visible plot box. */
	public static class ClipExt {
		private float mExtTop = 10;
		private float mExtRight = 10;

		public void setExtTop(float ext) {
			mExtTop = ext;
		}

		public void setExtRight(float ext) {
			mExtRight = ext;
		}
	}

	public DataAxis getDataAxis() {
		return dataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return categoryAxis;
	}

	public AxisTitle getAxisTitle() {
		return mAxisTitle;
	}

	public ClipExt getClipExt() {
		return mClipExt;
	}

	/** Only LEFT is drawn. */
	public void setDataAxisLocation(XEnum.Location location) {
		mDataAxisLocation = location;
	}

	/** Only BOTTOM is drawn. */
	public void setCategoryAxisLocation(XEnum.Location location) {
		mCategoryAxisLocation = location;
	}

	public void setItemLabelFormatter(IFormatterDoubleCallBack callBack) {
		mItemLabelFormatter = callBack;
	}

	protected String getFormatterItemLabel(double value) {
		return mItemLabelFormatter == null ? Double.toString(value) : mItemLabelFormatter.doubleFormatter(value);
	}

	/** Full plot width, including the extra width reached by panning. */
	protected float getPlotScreenWidth() {
		return plotArea.getWidth() + plotArea.getExtWidth();
	}

	protected float getPlotScreenHeight() {
		return plotArea.getHeight();
	}

	protected float getAxisScreenHeight() {
		return plotArea.getHeight();
	}

	/** Distance between num category points spread over the full plot width. */
	protected float getVerticalXSteps(int num) {
		float width = getPlotScreenWidth();
		return num > 1 ? div(width, num - 1) : width;
	}

	protected abstract void drawClipPlot(Canvas canvas);

	protected abstract void drawClipLegend(Canvas canvas);

	@Override
	protected void drawBody(Canvas canvas) {
		float left = plotArea.getLeft();
		float top = plotArea.getTop();
		float bottom = plotArea.getBottom();
		float fullRight = left + getPlotScreenWidth();
		float[] move = getTranslateXY();
		mMoveX = move[0];
		mMoveY = move[1];

		List<Double> values = dataAxis.getTickValues();
		double range = dataAxis.getAxisRange();
		float[] ys = new float[values.size()];
		for (int i = 0; i < ys.length; i++) {
			ys[i] = range <= 0 ? bottom : bottom - (float) ((values.get(i) - dataAxis.getAxisMin()) / range) * (bottom - top);
		}
		List<String> labels = categoryAxis.getDataSet();
		int count = labels == null ? 0 : labels.size();
		float[] xs = new float[count];
		boolean bar = getType() == XEnum.ChartType.BAR;
		float step = bar ? (count == 0 ? 0 : getPlotScreenWidth() / count) : getVerticalXSteps(count);
		for (int i = 0; i < count; i++) xs[i] = left + (bar ? step / 2 : 0) + i * step;

		canvas.save();
		canvas.clipRect(left, top - mClipExt.mExtTop, plotArea.getRight() + mClipExt.mExtRight, getBottom());
		canvas.translate(mMoveX, mMoveY);
		getPlotGrid().render(canvas, left, fullRight, ys, xs, top, bottom);
		categoryAxis.render(canvas, left, fullRight, bottom, xs);
		drawClipPlot(canvas);
		canvas.restore();

		dataAxis.render(canvas, left, top, bottom, values, ys);
		mAxisTitle.render(canvas, left, top, plotArea.getRight(), bottom, getLeft(), getBottom());
		drawClipLegend(canvas);
	}
}
