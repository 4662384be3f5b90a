/*
 * Shows a background image with an arrow image drawn to its left, and moves the arrow up or down
 * according to a 0 to 100 value. Layout fields come from drawable minimum sizes: init fills them
 * at construction, and setArr recomputes them for a chosen arrow resource, which onDraw then
 * decodes. onDraw decodes arr unconditionally, so setArr must supply a resource id before the view
 * first draws. onMeasure reports the stored size. Key presses are remapped a quarter turn before
 * being sent back into this view, and a listener receives MoveColor values through callBackColor.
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

public class MySeekbarChol extends View {
	private OnMyVerticalSeekbarChangeListener mOnSeekBarChangeListener;
	/**
	 * The values that callBackColor passes to the listener.
	 */
	public enum MoveColor{GREEN,AQUA,YELLOW,ORANGE,RED}
	
	/**
	 * Arrow resource id set by setArr and decoded in onDraw.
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
	 * Still 0 when the constructors read it, so init starts the arrow at the bottom position.
	 */
	int x;
	
	public MySeekbarChol(Context context) {
		super(context);
		init(x);
	}

	public MySeekbarChol(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(x);
	}

	/**
	 * Does not call init, so the size stays 0 by 0 until setArr runs.
	 */
	public MySeekbarChol(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 */
	public void init(int x) {
		// Sizes are drawable minimum dimensions in pixels; the background is offset by the arrow
		// so that the arrow fits on its left.
		Drawable bg = this.getResources().getDrawable(R.drawable.chol_display);
		Drawable arrow = this.getResources().getDrawable(R.drawable.arrow);
		imgHeight = this.getResources().getDrawable(R.drawable.button_aqua).getMinimumHeight();
		// Integer division on the int arrow height: an arrow 25 high adds 12 to the view height.
		height = bg.getMinimumHeight() + arrow.getMinimumHeight() / 2;
		width = bg.getMinimumWidth() + arrow.getMinimumWidth();
		paddingTop = arrow.getMinimumHeight() / 2;
		// Uses two thirds of the arrow width in integer arithmetic (30 * 2 / 3 = 20). setArr uses
		// the full width, so the background shifts right once setArr runs.
		paddingLeft = arrow.getMinimumWidth()*2/3;
		// Six slots with four gaps fill the background height; for example, (400 - 6 * 40) / 4 =
		// 40.
		spacing = (bg.getMinimumHeight() - imgHeight * 6) / 4;
		arrowMinHeight = imgHeight / 2;
		// A value of 100 gives offset 0 (top) and a value of 0 gives height - imgHeight (bottom).
		// For example, x 50 with height 312 and imgHeight 40 gives 136.
		arrowCurHeight = (100-x) *(height-imgHeight) / 100.0f;
		arrowMaxHeight = arrowMinHeight + imgHeight * 5 + spacing * 4;
		imgX = (float) (paddingLeft + width/4.5);
		imgY = imgHeight / 2 + paddingTop;	
	}
	
	/**
	 * Repeats init with the given arrow resource and keeps its id. It changes only fields, so the
	 * new size and position appear after the next layout and draw.
	 */
	public void setArr(int x,int arr){
		this.arr = arr;
		Drawable bg = this.getResources().getDrawable(R.drawable.chol_display);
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
		// Decodes both bitmaps on every draw, which is the allocation the lint suppression refers
		// to.
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chol_display),
				paddingLeft, paddingTop, null);
		// The arrow's left edge sits at x 0, inside the space reserved by paddingLeft.
		canvas.drawBitmap(
				BitmapFactory.decodeResource(getResources(), arr),
				0, arrowCurHeight, null);

	}
	
	private float setImageY(int i) {
		// Steps one slot plus one gap per index from imgY.
		return imgY + (spacing + imgHeight) * i;

	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The parent's constraints are not consulted; the float sizes are truncated to ints.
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
		// Needs a listener set beforehand; null is never stored by the setter.
		mOnSeekBarChangeListener.onProgressChanged(moveColor);
	}
	
	
	private void attemptClaimDrag() {
		if (getParent() != null) {
			// Asks ancestors not to take over the current touch stream, if the view has a parent.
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
		// Key-up and other actions skip remapping and return false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			KeyEvent newEvent;
			// Up maps to right, down to left, left to down and right to up; other keys keep their
			// code. Only the action and code are copied into the new event.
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
			// The rebuilt event goes to this view's own onKeyDown through KeyEvent.Callback, and
			// that result is returned.
			handled = newEvent.dispatch(this);
		}
		return handled;
	}
	
	public void setOnMyVerticalSeekbarChangeListener(
			OnMyVerticalSeekbarChangeListener onVerticalSeekbarChangeListener) {
		// Passing null keeps the current listener.
		if ( onVerticalSeekbarChangeListener != null) {			
			mOnSeekBarChangeListener = onVerticalSeekbarChangeListener;
		}
	}
}
