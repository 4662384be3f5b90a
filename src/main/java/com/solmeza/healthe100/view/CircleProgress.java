/*
 * Animates a ring from 0 to 100 percent by reposting one Runnable on the view's own queue, one
 * percent per step, and redraws after every step. startCartoom resets the progress and derives the
 * step delay. The runnable raises the progress until it reaches MAX_PROGRESS, then clears mRunning
 * and calls the listener once. stopCartoom clears the flag and removes pending posts.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：startCartoom(秒) 让进度在给定时间内走满一圈，走满后通知
 * OnAnimationFinishListener；stopCartoom() 中途停止。
 */
public class CircleProgress extends View {

	/**
	 * 进度走满时回调
	 */
	public interface OnAnimationFinishListener {
		public void finish();
	}

	private static final int MAX_PROGRESS = 100;

	private OnAnimationFinishListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress = 0;
	private long mStepMillis;
	private boolean mRunning = false;

	private final Runnable mStepRunnable = new Runnable() {
		@Override
		public void run() {
			// Ends the chain without touching progress when a step runs after stopCartoom cleared
			// the flag.
			if (!mRunning) {
				return;
			}
			mProgress++;
			invalidate();
			if (mProgress >= MAX_PROGRESS) {
				mRunning = false;
				if (mListener != null) {
					mListener.finish();
				}
			} else {
				postDelayed(this, mStepMillis);
			}
		}
	};

	public CircleProgress(Context context) {
		super(context);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAnimationFinishListener(OnAnimationFinishListener listener) {
		mListener = listener;
	}

	/**
	 * @param time 走满一圈的秒数
	 */
	public void startCartoom(int time) {
		// Drops any step still queued from an earlier run, so restarting never leaves two chains
		// posting at once.
		removeCallbacks(mStepRunnable);
		mProgress = 0;
		// Integer division over the hundred steps: time 5 gives 5000 / 100 = 50 ms per step, and
		// time 0 gives 0, so the steps run back to back.
		mStepMillis = time * 1000L / MAX_PROGRESS;
		mRunning = true;
		invalidate();
		postDelayed(mStepRunnable, mStepMillis);
	}

	public void stopCartoom() {
		mRunning = false;
		removeCallbacks(mStepRunnable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a twelfth of the shorter side, and the oval is inset by half of it so the
		// whole ring stays inside the padding; a 120 px square gives stroke 10 and inset 5.
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		float half = stroke / 2;
		mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(Color.rgb(0x2a, 0x9d, 0xe0));
		// The sweep starts at -90 degrees, the top of the ring, and grows clockwise; progress 25
		// gives 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX_PROGRESS, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(stroke * 2);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Subtracting half of ascent plus descent moves the baseline so the text sits vertically
		// centred in the ring.
		canvas.drawText(mProgress + "%", mOval.centerX(),
				mOval.centerY() - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
