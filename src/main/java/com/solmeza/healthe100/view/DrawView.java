/*
 * Draws a square scatter plot of paired integer values on a fixed 0–2500 scale. setData stores two
 * parallel integer lists and an inclusive index range, then requests a redraw. onDraw paints the
 * frame, the diagonal, the ticks and the labels, then plots the points in batches that grow by
 * 10000 each pass, calling invalidate from inside onDraw until the range is done. The count and
 * times fields carry the batch state between those repeated draws and reset once the last index is
 * drawn.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.List;

public class DrawView extends View {
	private Paint mPaint;
	private Context mContext;
	private List<Integer> xList;
	private List<Integer> yList;
	/**
	 * Points drawn so far in the current pass; compared against times*10000 to decide when to stop
	 * and schedule the next pass.
	 */
	private int count = 0;
	/**
	 * Number of 10000-point batches the current pass may draw; it grows by one per pass and goes
	 * back to 1 after the last index.
	 */
	private int times = 1;

	/**
	 * Inclusive bounds into xList and yList; both lists must have an element at every index from
	 * startIdx to endIdx.
	 */
	private int startIdx;
	private int endIdx;

	// 用于触发刷新视图事件
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			invalidate();
		}
	};

	public DrawView(Context context) {
		super(context);
		init(context);
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mPaint = new Paint();
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(2);

		// All layout comes from the width alone: the plot square is width*3/4 on each side,
		// shifted 60 px right to leave room for the left labels, so with width 800 it spans x
		// 60–660 and y 0–600.
		int width = getWidth();
		Log.e("draw", "width=" + width);
		mPaint.setColor(Color.BLACK);

		// 横轴
		canvas.drawLine(60, width * 3 / 4, width * 3 / 4 + 60, width * 3 / 4, mPaint);
		// 左纵
		canvas.drawLine(60, 0, 60, width * 3 / 4, mPaint);
		// 最上横
		canvas.drawLine(60, 0, width * 3 / 4 + 60, 0, mPaint);
		// 右纵
		canvas.drawLine(width * 3 / 4 + 60, 0, width * 3 / 4 + 60, width * 3 / 4, mPaint);
		// 45度
		canvas.drawLine(60, width * 3 / 4, width * 3 / 4 + 60, 0, mPaint);
		// 左纵刻度
		canvas.drawLine(60, width * 3 / 20, 60 + 10, width * 3 / 20, mPaint);// 2000
		canvas.drawLine(60, width * 3 / 10, 60 + 10, width * 3 / 10, mPaint);// 1500
		canvas.drawLine(60, width * 9 / 20, 60 + 10, width * 9 / 20, mPaint);// 1000
		canvas.drawLine(60, width * 12 / 20, 60 + 10, width * 12 / 20, mPaint);// 500
		canvas.drawLine(60, width * 3 / 4, 60 + 10, width * 3 / 4, mPaint);// 0
		// 横轴刻度
		canvas.drawLine(width * 3 / 20 + 60, width * 3 / 4, width * 3 / 20 + 60, width * 3 / 4 - 10, mPaint);// 500
		canvas.drawLine(width * 3 / 10 + 60, width * 3 / 4, width * 3 / 10 + 60, width * 3 / 4 - 10, mPaint);// 1000
		canvas.drawLine(width * 9 / 20 + 60, width * 3 / 4, width * 9 / 20 + 60, width * 3 / 4 - 10, mPaint);// 1500

		canvas.drawLine(width * 12 / 20 + 60, width * 3 / 4, width * 12 / 20 + 60, width * 3 / 4 - 10, mPaint);// 2000
		canvas.drawLine(width * 3 / 4 + 60, width * 3 / 4, width * 3 / 4 + 60, width * 3 / 4 - 10, mPaint);// 2500

		canvas.drawText("0", 50, width * 3 / 4 + 10, mPaint);

		canvas.drawText("500", width * 3 / 20 + 65, width * 3 / 4 - 5, mPaint);
		canvas.drawText("1000", width * 3 / 10 + 65, width * 3 / 4 - 5, mPaint);
		canvas.drawText("1500", width * 9 / 20 + 65, width * 3 / 4 - 5, mPaint);
		canvas.drawText("2000", width * 12 / 20 + 65, width * 3 / 4 - 5, mPaint);
		canvas.drawText("2500", width * 3 / 4 + 45, width * 3 / 4 - 5, mPaint);
		canvas.drawText("500", 60 + 10, width * 12 / 20, mPaint);
		canvas.drawText("1000", 60 + 10, width * 9 / 20, mPaint);
		canvas.drawText("1500", 60 + 10, width * 3 / 10, mPaint);
		canvas.drawText("2000", 60 + 10, width * 3 / 20, mPaint);
		canvas.drawText("2500", 60 + 10, 20, mPaint);
		// Rotated 90 degrees about its anchor so the vertical-axis title runs along the left edge.
		drawText(canvas, "脉搏n+1脉率", 30, width * 3 / 8, mPaint, 90);
		drawText(canvas, "脉搏n脉率", width * 3 / 8, width * 3 / 4 + 30, mPaint, 0);

		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// end caps this pass at times*10000 points past startIdx, or at endIdx when fewer remain.
		int end = 0;
		/* 由于性能问题，只绘制点数不大于10000 */
		if (startIdx + times * 10000 > endIdx) {
			end = endIdx;
		} else {
			end = startIdx + times * 10000;
		}

		if (xList != null && yList != null) {
			for (int i = startIdx; i <= end; i++) {
				// Values map linearly onto the square: v*3*width/10000 is v/2500 of width*3/4, so
				// with width 1000 a value of 1000 lands 300 px in, on the 1000 tick at x 360; y is
				// measured up from the bottom edge.
				canvas.drawPoint(xList.get(i) * 3 * width / 10000 + 60, width * 3 / 4 - yList.get(i) * 3 * width / 10000,
						mPaint);
				count++;
				// 点数超过1万则刷新，分批绘制，避免一次绘制过多点
				if (count == times * 10000 && end != endIdx) {
					times++;
					count = 0;
					invalidate();
					return;
				}
				// Reset so that the next setData or redraw starts again with a single batch.
				if (i == endIdx) {
					count = 0;
					times = 1;
				}
			}
		}

	}

	/**
	 * The rotation is about (x, y) and is undone after drawing, so later drawing on the canvas is
	 * not rotated.
	 */
	private void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		canvas.drawText(text, x, y, paint);
		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}

	/**
	 * Replaces the lists and the range and requests a redraw; the batch counters are left as they
	 * are.
	 */
	public void setData(List<Integer> xList, List<Integer> yList, int startIdx, int endIdx) {
		this.xList = xList;
		this.yList = yList;
		this.startIdx = startIdx;
		this.endIdx = endIdx;
		this.invalidate();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getSizeByMeasureSpec(widthMeasureSpec, 0);
		int height = getSizeByMeasureSpec(widthMeasureSpec, 1);
		setMeasuredDimension(width, height);
	}

	/**
	 * 通过measureSpec得到实际的尺寸大小
	 *
	 * @param measureSpec
	 * @param type
	 *            0为宽度，1为高度
	 * @return
	 */
	private int getSizeByMeasureSpec(int measureSpec, int type) {
		// EXACTLY and AT_MOST both take the spec size. Only UNSPECIFIED falls back to the current
		// width or height plus the matching padding, which is just the padding before the first
		// layout.
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int realSize = size;
		int defaultSize = 0;
		switch (type) {
		case 0:
			defaultSize = getWidth() + getPaddingLeft() + getPaddingRight();
			break;
		case 1:
			defaultSize = getHeight() + getPaddingTop() + getPaddingBottom();
			break;
		}
		switch (mode) {
		case MeasureSpec.EXACTLY:
			realSize = size;
			break;
		case MeasureSpec.AT_MOST:
			realSize = size;
			break;
		case MeasureSpec.UNSPECIFIED:
			realSize = defaultSize;
		}
		return realSize;
	}
}
