// Stand-in for MPAndroidChart's PieChart (Feb-2015 snapshot, com.github.mikephil.charting), which no registry serves; the app names it EgretPieChart. Draws the slices with hole, centre text, labels and legend; a tap selects a slice, a drag rotates.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

public class EgretPieChart extends View {

	private static final float TOUCH_SLOP = 10f;
	private static final float HIGHLIGHT_SHIFT = 12f;

	private PieData mData;
	private float mRotationAngle = 270f;
	private boolean mRotationEnabled = true;
	private boolean mUsePercentValues;
	private boolean mDrawXValues = true;
	private boolean mDrawYValues = true;
	private boolean mDrawCenterText = true;
	private boolean mDrawHole = true;
	private boolean mDrawLegend = true;
	private int mHoleColor = Color.WHITE;
	private boolean mHoleColorTransparent;
	private float mHoleRadiusPercent = 50f;
	private String mCenterText;
	/**
	 * This stub draws no description unless one is set, while MPAndroidChart starts with a default
	 * description text that it draws until cleared.
	 */
	private String mDescription = "";
	private OnChartValueSelectedListener mListener;
	/** Index in the data set's entries of the highlighted slice, or -1. */
	private int mHighlighted = -1;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDownX;
	private float mDownY;
	private float mStartAngle;
	private boolean mRotating;

	public EgretPieChart(Context context) {
		super(context);
	}

	public EgretPieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EgretPieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(PieData data) {
		mData = data;
		mHighlighted = -1;
		invalidate();
	}

	public PieDataSet getDataSetByIndex(int index) {
		return index == 0 && mData != null ? mData.getDataSet() : null;
	}

	public void setHoleColor(int color) {
		mHoleColor = color;
	}

	public void setHoleColorTransparent(boolean transparent) {
		mHoleColorTransparent = transparent;
	}

	/** Hole radius in percent of the pie radius. */
	public void setHoleRadius(float percent) {
		mHoleRadiusPercent = percent;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setDrawXValues(boolean draw) {
		mDrawXValues = draw;
	}

	public void setDrawYValues(boolean draw) {
		mDrawYValues = draw;
	}

	public void setDrawCenterText(boolean draw) {
		mDrawCenterText = draw;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setDrawLegend(boolean draw) {
		mDrawLegend = draw;
	}

	/** Start angle of the first slice, in degrees clockwise from 3 o'clock. */
	public void setRotationAngle(float angle) {
		mRotationAngle = ((angle % 360f) + 360f) % 360f;
		invalidate();
	}

	public float getRotationAngle() {
		return mRotationAngle;
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setUsePercentValues(boolean use) {
		mUsePercentValues = use;
	}

	public void setCenterText(String text) {
		mCenterText = text;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mListener = listener;
	}

	/** Shows the final state at once (no animation). */
	public void animateXY(int durationMillisX, int durationMillisY) {
		invalidate();
	}

	/** Shows the final state at once (no animation). */
	public void animateY(int durationMillis) {
		invalidate();
	}

	/** Highlights the slice at the first highlight's x index; null clears the highlight. */
	public void highlightValues(Highlight[] highs) {
		mHighlighted = -1;
		PieDataSet set = getDataSetByIndex(0);
		if (highs != null && highs.length > 0 && highs[0] != null && set != null) {
			List<Entry> entries = set.getYVals();
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).getXIndex() == highs[0].getXIndex()) mHighlighted = i;
			}
		}
		invalidate();
	}

	private float legendHeight() {
		mPaint.setTextSize(textSize());
		return mDrawLegend ? (mPaint.descent() - mPaint.ascent()) * 1.5f : 0f;
	}

	private float textSize() {
		return 14f * getResources().getDisplayMetrics().density;
	}

	private float centerX() {
		return getWidth() / 2f;
	}

	private float centerY() {
		return (getHeight() - legendHeight()) / 2f;
	}

	private float radius() {
		return Math.max(0f, Math.min(getWidth(), getHeight() - legendHeight()) / 2f - HIGHLIGHT_SHIFT);
	}

	private float holeRadius() {
		return mDrawHole ? radius() * mHoleRadiusPercent / 100f : 0f;
	}

	private static float total(List<Entry> entries) {
		float total = 0f;
		for (Entry e : entries) total += Math.abs(e.getVal());
		return total;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PieDataSet set = getDataSetByIndex(0);
		// With no data the stub draws nothing at all, while MPAndroidChart's Chart draws its
		// no-data message in the view.
		if (set == null) return;
		List<Entry> entries = set.getYVals();
		List<String> xVals = mData.getXVals();
		float total = total(entries);
		float cx = centerX();
		float cy = centerY();
		float r = radius();
		float hole = holeRadius();
		mPaint.setTextSize(textSize());
		mPaint.setTextAlign(Paint.Align.CENTER);

		if (total > 0f && r > 0f) {
			float angle = mRotationAngle;
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				float sweep = Math.abs(e.getVal()) / total * 360f;
				float mid = (float) Math.toRadians(angle + sweep / 2f);
				float dx = 0f;
				float dy = 0f;
				if (i == mHighlighted) {
					dx = (float) Math.cos(mid) * HIGHLIGHT_SHIFT;
					dy = (float) Math.sin(mid) * HIGHLIGHT_SHIFT;
				}
				float space = Math.min(set.getSliceSpace(), sweep);
				float start = angle + space / 2f;
				float drawn = sweep - space;
				if (drawn > 0f) {
					RectF outer = new RectF(cx - r + dx, cy - r + dy, cx + r + dx, cy + r + dy);
					Path path = new Path();
					if (drawn >= 360f) {
						path.addCircle(cx + dx, cy + dy, r, Path.Direction.CW);
						if (hole > 0f) path.addCircle(cx + dx, cy + dy, hole, Path.Direction.CCW);
					} else if (hole > 0f) {
						RectF inner = new RectF(cx - hole + dx, cy - hole + dy, cx + hole + dx, cy + hole + dy);
						path.arcTo(outer, start, drawn);
						path.arcTo(inner, start + drawn, -drawn);
						path.close();
					} else {
						path.moveTo(cx + dx, cy + dy);
						path.arcTo(outer, start, drawn);
						path.close();
					}
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(set.getColor(i));
					canvas.drawPath(path, mPaint);
				}
				float labelR = (r + hole) / 2f;
				float lx = cx + dx + (float) Math.cos(mid) * labelR;
				float ly = cy + dy + (float) Math.sin(mid) * labelR;
				mPaint.setColor(Color.WHITE);
				float lineHeight = mPaint.descent() - mPaint.ascent();
				if (mDrawXValues && xVals != null && e.getXIndex() >= 0 && e.getXIndex() < xVals.size()) {
					canvas.drawText(xVals.get(e.getXIndex()), lx, ly, mPaint);
					ly += lineHeight;
				}
				if (mDrawYValues) {
					String value = mUsePercentValues ? String.format("%.1f %%", Math.abs(e.getVal()) / total * 100f)
							: String.valueOf(e.getVal());
					canvas.drawText(value, lx, ly, mPaint);
				}
				angle += sweep;
			}
		}

		if (mDrawHole && !mHoleColorTransparent && hole > 0f) {
			mPaint.setColor(mHoleColor);
			canvas.drawCircle(cx, cy, hole, mPaint);
		}

		if (mDrawCenterText && mCenterText != null) {
			mPaint.setColor(Color.BLACK);
			String[] lines = mCenterText.split("\n");
			float lineHeight = mPaint.descent() - mPaint.ascent();
			float y = cy - lineHeight * lines.length / 2f - mPaint.ascent();
			for (String line : lines) {
				canvas.drawText(line, cx, y, mPaint);
				y += lineHeight;
			}
		}

		if (mDescription != null && mDescription.length() > 0) {
			mPaint.setColor(Color.BLACK);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - 4f, getHeight() - legendHeight() - mPaint.descent(), mPaint);
		}

		if (mDrawLegend && xVals != null) {
			mPaint.setTextAlign(Paint.Align.LEFT);
			float size = (mPaint.descent() - mPaint.ascent()) / 2f;
			float x = 4f;
			float y = getHeight() - mPaint.descent() - 2f;
			for (int i = 0; i < entries.size(); i++) {
				int xIndex = entries.get(i).getXIndex();
				String label = xIndex >= 0 && xIndex < xVals.size() ? xVals.get(xIndex) : "";
				mPaint.setColor(set.getColor(i));
				canvas.drawRect(x, y - size, x + size, y, mPaint);
				x += size * 1.5f;
				mPaint.setColor(Color.BLACK);
				canvas.drawText(label, x, y, mPaint);
				x += mPaint.measureText(label) + size * 2f;
			}
		}
	}

	/** Angle of (x, y) around the centre, in degrees clockwise from 3 o'clock, 0..360. */
	private float angleAt(float x, float y) {
		double a = Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
		return (float) ((a + 360d) % 360d);
	}

	/** Index of the slice under (x, y), or -1. */
	private int sliceAt(float x, float y) {
		PieDataSet set = getDataSetByIndex(0);
		if (set == null) return -1;
		float d = (float) Math.hypot(x - centerX(), y - centerY());
		if (d > radius() || d < holeRadius()) return -1;
		List<Entry> entries = set.getYVals();
		float total = total(entries);
		if (total <= 0f) return -1;
		float a = ((angleAt(x, y) - mRotationAngle) % 360f + 360f) % 360f;
		float end = 0f;
		for (int i = 0; i < entries.size(); i++) {
			end += Math.abs(entries.get(i).getVal()) / total * 360f;
			if (a < end) return i;
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mStartAngle = angleAt(mDownX, mDownY) - mRotationAngle;
			mRotating = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mRotationEnabled
					&& (mRotating || Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > TOUCH_SLOP)) {
				mRotating = true;
				setRotationAngle(angleAt(event.getX(), event.getY()) - mStartAngle);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mRotating) {
				int index = sliceAt(event.getX(), event.getY());
				mHighlighted = index;
				invalidate();
				if (mListener != null) {
					if (index >= 0) mListener.onValueSelected(getDataSetByIndex(0).getYVals().get(index), 0);
					else mListener.onNothingSelected();
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
