/*
 * Draws an on/off switch from three bitmaps and sets its state when a touch is released over the
 * left or right half. onTouch, which init registers on the view itself, updates the slider
 * position and state and notifies the listener. onDraw picks the background from the slider
 * position and records the result that isChecked reports. setChecked changes the state from code
 * without calling the listener.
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

public class ClickSwitch extends View implements View.OnTouchListener {
	private OnChangedListener listener;
	private boolean onSlip = false;
	private float downX;
	private float nowX;
	private boolean nowStatus = false;
	private Bitmap bg_on;//开关ON的图片
	private Bitmap bg_off;//OFF图片
	private Bitmap slipper_btn;//中间部分
	/**
	 * Gates all touch handling in onTouch. It is false by default, so the switch ignores touches
	 * until setClickable(true) is called.
	 */
	public boolean clickable;
	public ClickSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public void init() {
		bg_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.new_btn);
		bg_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.old_btn);
		slipper_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.bgwhite_btn);

		nowX = 0;
		setOnTouchListener(this);
	}

	/**设置滑块是否可以点击
	 * @param bl 开启点击滑块为真
	 */
	public void setClickable(boolean bl){
		// Stores the flag that onTouch reads; View's own clickable state is not changed here.
		clickable=bl;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;
		// The background follows the slider position, not nowStatus: with a 120 px on image, any
		// nowX below 60 draws the off image. The result is stored in switchStatus, so isChecked
		// only changes after a redraw.
		if (nowX < (bg_on.getWidth() * 0.50)) {// 滑动到前半段与后半段的背景不同，在此做判断
			canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景
			this.switchStatus=false;
		} else {
			canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景
			this.switchStatus=true;
		}
		if (nowStatus) {
			x = bg_on.getWidth() - slipper_btn.getWidth();
		} else {
			x = 0; 
		}
		// Limits x to 0 below and to the background width minus the slider width above; when that
		// difference is negative, the upper check wins.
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
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_DOWN:
			if(clickable){
				// A touch that starts outside the off image's bounds returns false, so the rest of
				// that gesture is not delivered here.
				if (event.getX() > bg_off.getWidth()
						|| event.getY() > bg_off.getHeight()) {
					return false;
				}
				onSlip = true;
				downX = event.getX();
				nowX = downX;
			}
			break;
		case MotionEvent.ACTION_UP:
			if(clickable){
				onSlip = false;
				// The release point alone decides the state. With a 120 px image, lifting at x 70
				// turns the switch on and moves the slider to the right end, while lifting at x 50
				// turns it off.
				if (event.getX() >= (bg_on.getWidth() / 2)) {
					nowStatus = true;//开
					nowX = bg_on.getWidth() - slipper_btn.getWidth();
				} else {
					nowStatus = false;//关
					nowX = 0;
				}
				// While clickable, the listener is called on every release, even when the state
				// did not change.
				if (listener != null) {
					listener.OnChanged(ClickSwitch.this, nowStatus);
				}
			}
			break;
		default:
			break;
		}
		// Reached for every event not rejected above, so each such touch redraws the view and is
		// consumed.
		invalidate();
		return true;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public interface OnChangedListener {
		public void OnChanged(ClickSwitch clickSwitch, boolean checkState);
	}
	//checked状态变量：true为开的状态，false为关的状态
	private boolean switchStatus=false;
	
	public boolean isChecked(){
		return switchStatus;
	}
	
	public void setChecked(boolean checked) {
			if(checked){
				// A nowX equal to the full width of the off image is past the halfway mark, so the
				// next draw shows the on background and isChecked becomes true at that point.
				nowX=bg_off.getWidth();
			}else{
				nowX=0;
			}
	       nowStatus=checked;
	       invalidate();
	}
	
}
