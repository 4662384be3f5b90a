/*
 * Draws a two-state switch from three bitmaps and flips it when a touch is released. The
 * background that is drawn, and so the value isChecked returns, comes from nowX, while the
 * slider's end comes from nowStatus. onTouch and setChecked set both and then invalidate, so
 * isChecked only reflects a change after the next onDraw. A release notifies the registered
 * listener with the new state, and touches are handled only while the public clickable flag is
 * true.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.SystemSettingActivity;

public class ClickSwitchNew extends View implements View.OnTouchListener {
	private Bitmap bg_on, bg_off, slipper_btn;
	private float downX, nowX;
	private boolean onSlip = false;
	private boolean nowStatus = false;// 当前状态，初始值false关闭
	private OnChangedListener listener;
	/**
	 * Starts false, so touches are ignored until setClickable(true) is called.
	 */
	public boolean clickable;

	public ClickSwitchNew(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
		switchStatus = false;
	}

	public void init() {
		bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.new_btn);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.old_btn);
		slipper_btn = BitmapFactory.decodeResource(getResources(), R.drawable.bgwhite_btn);
		// 监听事件
		this.setOnTouchListener(this);
	}

	/**
	 * Does not call the View implementation; it only sets the field that gates onTouch.
	 */
	@Override
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	private boolean switchStatus = false;

	public boolean isChecked() {
		return switchStatus;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Matrix matrix = new Matrix();
		Paint paint = new Paint();

		// Integer half-width is the threshold: with a 100-pixel background, nowX 49 draws the off
		// image and 50 draws the on image.
		if (nowX < bg_on.getWidth() / 2) {
			canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景
			switchStatus = false;
		} else {
			canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景
			switchStatus = true;
		}

		float x = 0;
		// The slider snaps to one end by nowStatus. The clamp below only changes x when the slider
		// is wider than the background, which makes the right end negative and raises it to 0.
		if (nowStatus) {
			x = (bg_on.getWidth() - slipper_btn.getWidth());
		} else {
			x = 0;
		}

		if (x < 0) {
			x = 0;
		} else if (x > bg_on.getWidth() - slipper_btn.getWidth()) {
			x = bg_on.getWidth() - slipper_btn.getWidth();
		}

		canvas.drawBitmap(slipper_btn, x, 0, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (clickable) {
					// Returning false for a press outside the off bitmap leaves the gesture
					// unconsumed and skips invalidate.
					if (event.getX() > bg_off.getWidth() || event.getY() > bg_off.getHeight()) {
						return false;
					}
					onSlip = true;
					downX = event.getX();
					nowX = downX;
				} else {
					break;
				}
				break;

			case MotionEvent.ACTION_UP:
				if (clickable) {
					onSlip = false;
					// Only the release position decides the state: with a background 100 wide, a
					// release at x 50 turns it on and moves nowX to the right end.
					if (event.getX() >= (bg_on.getWidth() / 2)) {
						nowStatus = true;
						nowX = (bg_on.getWidth() - slipper_btn.getWidth());
					} else {
						nowStatus = false;
						nowX = 0;
					}

					// Fires on every handled release, even when the state is unchanged.
					if (listener != null) {
						listener.OnChanged(ClickSwitchNew.this, nowStatus);
					}
				} else {
					break;
				}
				break;

			default:
				break;
		}

		invalidate();
		return true;
	}

	/**
	 * The activity must implement OnChangedListener, or the cast throws ClassCastException.
	 */
	public void setOnChangedListener(SystemSettingActivity systemSettingActivity) {
		this.listener = (OnChangedListener) systemSettingActivity;
	}

	public void setChecked(boolean checked) {
		if (checked) {
			// Uses the full background width rather than the slider's end; any value at or past
			// half width selects the on background. The listener is not notified here.
			nowX = bg_off.getWidth();
		} else {
			nowX = 0;
		}

		nowStatus = checked;
		invalidate();
	}

	public interface OnChangedListener {
		public void OnChanged(ClickSwitchNew clickSwitch, boolean checkState);
	}
}
