/*
 * Renders a background image and an arrow image whose vertical offset encodes a 0 to 100 value,
 * and sizes the view to both. The constructors' init and the later setArr each compute the layout
 * fields from drawable minimum sizes, but with different top padding and height rules, so the view
 * changes size and the background moves once setArr runs. onMeasure and onDraw only read those
 * fields, and onDraw decodes the arr resource id that setArr stores, so setArr has to come before
 * the first draw. D-pad keys are rotated and sent back into the view, and a listener receives
 * MoveColor values.
 */
package com.solmeza.healthe100.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.branemex.health.e100.R;

public class MySeekbarHeart extends View {
	private OnMyVerticalSeekbarChangeListener mOnSeekBarChangeListener;
	/**
	 * Values forwarded to the listener by callBackColor.
	 */
	public enum MoveColor{GREEN,AQUA,YELLOW,ORANGE,RED}	
	/**
	 * Arrow resource id kept by setArr for onDraw to decode.
	 */
	int arr;	

	private float spacing = 0f;
	private float paddingTop = 0f;
	private float paddingLeft = 0f;
	private float imgHeight = 0f;
	private float height = 0f;
	private float width = 0f;
	private float arrowMinHeight = 0f;
	private float arrowMaxHeight = 0f;
	private float arrowCurHeight = 0f;
	private float imgX = 0f;
	private float imgY = 0f;
	
	/**
	 * Read as 0 by the constructors, so the arrow starts at the bottom of its range.
	 */
	int x;
	
	public MySeekbarHeart(Context context) {
		super(context);
		init(x);
	}

	public MySeekbarHeart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(x);
	}

	/**
	 * No init call here, so all sizes stay 0 until setArr.
	 */
	public MySeekbarHeart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 */
	public void init(int x) {
		// Minimum drawable sizes in pixels drive every field.
		Drawable bg = this.getResources().getDrawable(R.drawable.heartdisplay);
		Drawable arrow = this.getResources().getDrawable(R.drawable.arrow);
		imgHeight = this.getResources().getDrawable(R.drawable.button_aqua).getMinimumHeight();
		// Unlike setArr, adds nothing for the arrow: the view is exactly as tall as the
		// background.
		height = bg.getMinimumHeight();
		width = bg.getMinimumWidth() + arrow.getMinimumWidth();
		// A fifth of the arrow height with int division; an arrow 50 high gives 10 here, while
		// setArr gives 25.
		paddingTop = arrow.getMinimumHeight() / 5;
		paddingLeft = arrow.getMinimumWidth();
		// Four gaps share what six slots leave of the background height; for example, (400 - 240)
		// / 4 = 40.
		spacing = (bg.getMinimumHeight() - imgHeight * 6) / 4;
		arrowMinHeight = imgHeight / 2;
		// Linear map from x to a top offset: 100 gives 0 and 0 gives height - imgHeight. For
		// example, x 75 with height 300 and imgHeight 40 gives 65.
		arrowCurHeight = (100-x) *(height-imgHeight) / 100.0f;
		arrowMaxHeight = arrowMinHeight + imgHeight * 5 + spacing * 4;
		imgX = (float) (paddingLeft + width/4.5);
		imgY = imgHeight / 2 + paddingTop;	
	}
	
	/**
	 * Repeats the layout with the given arrow resource, but adds half the arrow height to the view
	 * height and the top padding. It does not redraw by itself.
	 */
	public void setArr(int x,int arr){
		this.arr = arr;
		Drawable bg = this.getResources().getDrawable(R.drawable.heartdisplay);
		Drawable arrow = this.getResources().getDrawable(arr);
		imgHeight = this.getResources().getDrawable(R.drawable.button_aqua).getMinimumHeight();
		// Int division: an arrow 25 high adds 12.
		height = bg.getMinimumHeight() + arrow.getMinimumHeight() / 2;
		width = bg.getMinimumWidth() + arrow.getMinimumWidth();
		paddingTop = arrow.getMinimumHeight() / 2;
		paddingLeft = arrow.getMinimumWidth();
		spacing = (bg.getMinimumHeight() - imgHeight * 6) / 4;
		arrowMinHeight = imgHeight / 2;
		arrowCurHeight = (100-x) *(height-imgHeight) / 100.0f;
		arrowMaxHeight = arrowMinHeight + imgHeight * 5 + spacing * 4;
		imgX = (float) (paddingLeft + width/4.5);
		imgY = imgHeight / 2 + paddingTop;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bitmaps are decoded again on each draw, as the lint suppression acknowledges.
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.heartdisplay),
				paddingLeft, paddingTop, null);
		// The arrow is drawn at x 0, in the gap left by paddingLeft.
		canvas.drawBitmap(
				BitmapFactory.decodeResource(getResources(), arr),
				0, arrowCurHeight, null);

	}
	
	private float setImageY(int i) {
		// One slot plus one gap per index below imgY.
		return imgY + (spacing + imgHeight) * i;

	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Uses the stored sizes whatever the parent allows, truncating the fractions.
		setMeasuredDimension((int) width, (int) height);
	}
	
	/**
	 * 监听改变
	 * 
	 */
	public interface OnMyVerticalSeekbarChangeListener {
		public void onProgressChanged(MoveColor moveColor);
	}
	
	void callBackColor(MoveColor moveColor){
		// A listener must already be registered, because the setter never stores null.
		mOnSeekBarChangeListener.onProgressChanged(moveColor);
	}
	
	
	private void attemptClaimDrag() {
		if (getParent() != null) {
			// Keeps parent views from stealing the rest of the touch gesture; this is skipped when
			// the view is unattached.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}
	
	/**
	 * 重写键盘点击事件
	 * 
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Only key-down events are handled; the rest return false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			KeyEvent newEvent;
			// A quarter-turn remap: up to right, right to up, down to left, left to down. The
			// fresh event holds just the action and key code.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				newEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DPAD_RIGHT);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				newEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DPAD_LEFT);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				newEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DPAD_DOWN);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				newEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DPAD_UP);
				break;
			default:
				newEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						event.getKeyCode());
				break;
			}
			// Sends the event to this view's onKeyDown through KeyEvent.Callback and returns
			// whether it was consumed.
			handled = newEvent.dispatch(this);
		}
		return handled;
	}
	
	
	/**
	 * 设置可以监听的接口
	 * 
	 * @param onVerticalSeekbarChangeListener
	 */
	public void setOnMyVerticalSeekbarChangeListener(
			OnMyVerticalSeekbarChangeListener onVerticalSeekbarChangeListener) {
		// null is ignored, so the previous listener stays.
		if ( onVerticalSeekbarChangeListener != null) {			
			mOnSeekBarChangeListener = onVerticalSeekbarChangeListener;
		}
	}
	
}
