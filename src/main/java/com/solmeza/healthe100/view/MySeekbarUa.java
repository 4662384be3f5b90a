/*
 * Displays a background image with an arrow image to its left, whose vertical offset stands for a
 * 0 to 100 value, and measures itself to both images. init, called by two constructors, and
 * setArr, which also takes the arrow resource, both derive the offsets and size from drawable
 * minimum dimensions. onMeasure and onDraw read the stored fields, and onDraw decodes arr
 * unconditionally, so setArr must run before the view is first drawn. Arrow-key presses are
 * rotated a quarter turn and sent back to this view, and callBackColor hands a MoveColor to the
 * listener.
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

public class MySeekbarUa extends View {
	private OnMyVerticalSeekbarChangeListener mOnSeekBarChangeListener;
	/**
	 * Passed to the listener by callBackColor.
	 */
	public enum MoveColor{GREEN,AQUA,YELLOW,ORANGE,RED}
	/**
	 * Arrow resource id recorded by setArr and decoded by onDraw.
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
	 * At construction this is still 0, so init puts the arrow at the bottom.
	 */
	int x;
	
	public MySeekbarUa(Context context) {
		super(context);
		init(x);
	}

	public MySeekbarUa(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(x);
	}

	/**
	 * Leaves all sizes at 0 because init is not called; setArr must set them.
	 */
	public MySeekbarUa(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 */
	public void init(int x) {
		// Sizes are minimum drawable dimensions in pixels. The background is offset right by the
		// arrow width and down by half the arrow height.
		Drawable bg = this.getResources().getDrawable(R.drawable.uric_display);
		Drawable arrow = this.getResources().getDrawable(R.drawable.arrow);
		imgHeight = this.getResources().getDrawable(R.drawable.button_aqua).getMinimumHeight();
		// The int arrow height is halved with integer division, so 25 becomes 12.
		height = bg.getMinimumHeight() + arrow.getMinimumHeight() / 2;
		width = bg.getMinimumWidth() + arrow.getMinimumWidth();
		paddingTop = arrow.getMinimumHeight() / 2;
		paddingLeft = arrow.getMinimumWidth();
		// Space left after six slots, split into four gaps; for example, (400 - 240) / 4 = 40.
		spacing = (bg.getMinimumHeight() - imgHeight * 6) / 4;
		arrowMinHeight = imgHeight / 2;
		// Turns x into a top offset: x 100 gives 0, x 0 gives height - imgHeight. For example, x
		// 40, height 312 and imgHeight 40 give 60 * 272 / 100 = 163.2.
		arrowCurHeight = (100-x) *(height-imgHeight) / 100.0f;
		arrowMaxHeight = arrowMinHeight + imgHeight * 5 + spacing * 4;
		// The fraction is kept as a float, so 270 / 4.5 gives 60.
		imgX = (float) (paddingLeft + width/4.5);
		imgY = imgHeight / 2 + paddingTop;	
	}
	
	/**
	 * Same layout as init, measured with the given arrow resource, whose id is kept for drawing.
	 * It changes fields only; the result appears on the next layout and draw.
	 */
	public void setArr(int x,int arr){
		this.arr = arr;
		Drawable bg = this.getResources().getDrawable(R.drawable.uric_display);
		Drawable arrow = this.getResources().getDrawable(arr);
		imgHeight = this.getResources().getDrawable(R.drawable.button_aqua).getMinimumHeight();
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
		// Each draw decodes fresh bitmaps, the allocation that the lint suppression names.
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.uric_display),
				paddingLeft, paddingTop, null);
		// The arrow's left edge is at x 0, within the width reserved by paddingLeft.
		canvas.drawBitmap(
				BitmapFactory.decodeResource(getResources(), arr),
				0, arrowCurHeight, null);
	}
	
	private float setImageY(int i) {
		// Each index moves one slot plus one gap below imgY.
		return imgY + (spacing + imgHeight) * i;

	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The measure specs are ignored; the stored size is truncated to whole pixels.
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
		// A listener has to be registered first; the setter never stores null.
		mOnSeekBarChangeListener.onProgressChanged(moveColor);
	}
	
	
	private void attemptClaimDrag() {
		if (getParent() != null) {
			// Prevents ancestors from intercepting the ongoing touch gesture when a parent exists.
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
		// Events other than key-down are neither remapped nor sent, and return false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			KeyEvent newEvent;
			// Up becomes right, down becomes left, left becomes down and right becomes up. The new
			// event copies only the action and key code.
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
			// dispatch hands the new event to this view's onKeyDown via KeyEvent.Callback, and
			// that result is returned.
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
		// A null argument is ignored and the earlier listener remains.
		if ( onVerticalSeekbarChangeListener != null) {			
			mOnSeekBarChangeListener = onVerticalSeekbarChangeListener;
		}
	}
}
