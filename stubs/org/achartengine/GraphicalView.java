// Stand-in for AChartEngine 1.1.0 (org.achartengine), which no registry serves: a View that draws the series as lines with point markers, with axes, grid, labels, titles and legend.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Unlike AChartEngine's GraphicalView, this view has no touch, pan, zoom or click handling, and no
 * repaint or bitmap export methods.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	/** null for a numeric x axis. */
	private final String mDateFormat;
	private final Paint mPaint = new Paint();

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String dateFormat) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		mDateFormat = dateFormat;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		XYMultipleSeriesRenderer r = mRenderer;
		int w = getWidth();
		int h = getHeight();
		mPaint.reset();
		mPaint.setAntiAlias(r.isAntialiasing());
		if (r.isApplyBackgroundColor()) canvas.drawColor(r.getBackgroundColor());

		int[] m = r.getMargins();
		if (m == null || m.length < 4) m = new int[] { 0, 0, 0, 0 };
		List<XYSeries> series = mDataset.getSeries();
		float legendHeight = series.isEmpty() ? 0
				: r.getLegendHeight() > 0 ? r.getLegendHeight() : r.getLegendTextSize() * 2;
		float left = m[1];
		float top = m[0];
		float right = w - m[3];
		float bottom = h - m[2] - legendHeight;

		if (Color.alpha(r.getMarginsColor()) != 0) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(r.getMarginsColor());
			canvas.drawRect(0, 0, w, top, mPaint);
			canvas.drawRect(0, bottom, w, h, mPaint);
			canvas.drawRect(0, top, left, bottom, mPaint);
			canvas.drawRect(right, top, w, bottom, mPaint);
		}

		mPaint.setColor(r.getLabelsColor());
		mPaint.setTextAlign(Paint.Align.CENTER);
		if (r.getChartTitle() != null && r.getChartTitle().length() > 0) {
			mPaint.setTextSize(r.getChartTitleTextSize());
			canvas.drawText(r.getChartTitle(), w / 2f, top / 2f + r.getChartTitleTextSize() / 2, mPaint);
		}
		if (right <= left || bottom <= top) return;

		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (XYSeries s : series) {
			for (int i = 0; i < s.getItemCount(); i++) {
				minX = Math.min(minX, s.getX(i));
				maxX = Math.max(maxX, s.getX(i));
				minY = Math.min(minY, s.getY(i));
				maxY = Math.max(maxY, s.getY(i));
			}
		}
		if (minX > maxX) return;
		if (!Double.isNaN(r.getYAxisMin())) minY = r.getYAxisMin();
		if (!Double.isNaN(r.getYAxisMax())) maxY = r.getYAxisMax();
		if (maxX == minX) maxX = minX + 1;
		if (maxY == minY) maxY = minY + 1;

		// grid and labels
		mPaint.setTextSize(r.getLabelsTextSize());
		int yLabels = Math.max(1, r.getYLabels());
		for (int i = 0; i <= yLabels; i++) {
			double v = minY + i * (maxY - minY) / yLabels;
			float y = toY(v, minY, maxY, top, bottom);
			if (r.isShowGridX()) {
				mPaint.setColor(r.getGridColor());
				canvas.drawLine(left, y, right, y, mPaint);
			}
			mPaint.setColor(r.getLabelsColor());
			mPaint.setTextAlign(r.getYLabelsAlign());
			String text = formatNumber(v);
			float shift = r.getYLabelsAlign() == Paint.Align.CENTER ? mPaint.measureText(text) / 2
					: r.getYLabelsAlign() == Paint.Align.LEFT ? mPaint.measureText(text) : 0;
			canvas.drawText(text, left - 4 - shift, y + r.getLabelsTextSize() / 3, mPaint);
		}
		int xLabels = Math.max(1, r.getXLabels());
		for (int i = 0; i <= xLabels; i++) {
			double v = minX + i * (maxX - minX) / xLabels;
			float x = toX(v, minX, maxX, left, right);
			if (r.isShowGridY()) {
				mPaint.setColor(r.getGridColor());
				canvas.drawLine(x, top, x, bottom, mPaint);
			}
			mPaint.setColor(r.getLabelsColor());
			mPaint.setTextAlign(r.getXLabelsAlign());
			// A null format gives plain numbers here, whereas AChartEngine's time chart picks a
			// date pattern itself when none is given.
			String text = mDateFormat == null ? formatNumber(v) : new SimpleDateFormat(mDateFormat).format(new Date((long) v));
			canvas.drawText(text, x, bottom + r.getLabelsTextSize() + 4, mPaint);
		}
		if (r.isShowAxes()) {
			mPaint.setColor(r.getAxesColor());
			canvas.drawLine(left, top, left, bottom, mPaint);
			canvas.drawLine(left, bottom, right, bottom, mPaint);
		}
		mPaint.setTextSize(r.getAxisTitleTextSize());
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(r.getLabelsColor());
		if (r.getXTitle() != null && r.getXTitle().length() > 0)
			canvas.drawText(r.getXTitle(), (left + right) / 2, bottom + r.getLabelsTextSize() + r.getAxisTitleTextSize() + 8, mPaint);
		if (r.getYTitle() != null && r.getYTitle().length() > 0) {
			canvas.save();
			canvas.rotate(-90, r.getAxisTitleTextSize(), (top + bottom) / 2);
			canvas.drawText(r.getYTitle(), r.getAxisTitleTextSize(), (top + bottom) / 2, mPaint);
			canvas.restore();
		}

		// series
		List<SimpleSeriesRenderer> renderers = r.getSeriesRenderers();
		for (int s = 0; s < series.size(); s++) {
			XYSeries xy = series.get(s);
			SimpleSeriesRenderer sr = s < renderers.size() ? renderers.get(s) : null;
			int color = sr == null ? Color.BLUE : sr.getColor();
			XYSeriesRenderer xr = sr instanceof XYSeriesRenderer ? (XYSeriesRenderer) sr : null;
			mPaint.setColor(color);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(xr == null ? 1 : xr.getLineWidth());
			Path path = new Path();
			for (int i = 0; i < xy.getItemCount(); i++) {
				float x = toX(xy.getX(i), minX, maxX, left, right);
				float y = toY(xy.getY(i), minY, maxY, top, bottom);
				if (i == 0) path.moveTo(x, y);
				else path.lineTo(x, y);
			}
			canvas.drawPath(path, mPaint);
			mPaint.setStrokeWidth(1);
			if (xr != null && xr.getPointStyle() != null) {
				mPaint.setStyle(xr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int i = 0; i < xy.getItemCount(); i++) {
					drawPoint(canvas, xr.getPointStyle(), toX(xy.getX(i), minX, maxX, left, right),
							toY(xy.getY(i), minY, maxY, top, bottom));
				}
			}
			if (r.isDisplayValues()) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setTextAlign(Paint.Align.CENTER);
				mPaint.setTextSize(sr == null ? r.getChartValuesTextSize() : sr.getChartValuesTextSize());
				for (int i = 0; i < xy.getItemCount(); i++) {
					canvas.drawText(formatNumber(xy.getY(i)), toX(xy.getX(i), minX, maxX, left, right),
							toY(xy.getY(i), minY, maxY, top, bottom) - 8, mPaint);
				}
			}
		}

		// legend
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(r.getLegendTextSize());
		mPaint.setTextAlign(Paint.Align.LEFT);
		float x = left;
		float y = h - legendHeight / 2 + r.getLegendTextSize() / 3;
		for (int s = 0; s < series.size(); s++) {
			SimpleSeriesRenderer sr = s < renderers.size() ? renderers.get(s) : null;
			mPaint.setColor(sr == null ? Color.BLUE : sr.getColor());
			float size = r.getLegendTextSize() / 2;
			canvas.drawRect(x, y - size, x + size, y, mPaint);
			x += size * 2;
			String title = series.get(s).getTitle() == null ? "" : series.get(s).getTitle();
			mPaint.setColor(r.getLabelsColor());
			canvas.drawText(title, x, y, mPaint);
			x += mPaint.measureText(title) + size * 2;
		}
	}

	private void drawPoint(Canvas canvas, PointStyle style, float x, float y) {
		float size = 3 + mPaint.getStrokeWidth() * 2;
		if (style == PointStyle.DIAMOND) {
			Path p = new Path();
			p.moveTo(x, y - size);
			p.lineTo(x + size, y);
			p.lineTo(x, y + size);
			p.lineTo(x - size, y);
			p.close();
			canvas.drawPath(p, mPaint);
		} else {
			canvas.drawCircle(x, y, size, mPaint);
		}
	}

	private static float toX(double v, double min, double max, float left, float right) {
		return left + (float) ((v - min) / (max - min)) * (right - left);
	}

	private static float toY(double v, double min, double max, float top, float bottom) {
		return bottom - (float) ((v - min) / (max - min)) * (bottom - top);
	}

	private static String formatNumber(double v) {
		return new DecimalFormat("#.##").format(v);
	}
}
