/*
 * Draws a background image with an arrow image to its left, placing the arrow vertically from a 0
 * to 100 value, and sizes the view to fit both images. The two shorter constructors call init, and
 * setArr later redoes the same layout with a caller-chosen arrow resource; both fill the float
 * fields that onMeasure and onDraw read. setArr only updates fields, so its result shows after the
 * next layout and draw pass. D-pad key presses are rotated a quarter turn and sent back into this
 * view, and callBackColor forwards a MoveColor to the registered listener.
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

public class MySeekbarBpLow extends View {
	private OnMyVerticalSeekbarChangeListener mOnSeekBarChangeListener;
	/**
	 * Five values that callBackColor passes to the listener.
	 */
	public enum MoveColor{GREEN,AQUA,YELLOW,ORANGE,RED}
	
	/**
	 * Resource id of the arrow image, stored by setArr; it stays 0 until then, and onDraw leaves
	 * the arrow out while it is 0.
	 */
	int arr;
	
	/**间隔*/
	private float spacing = 0f;
	/**顶部间距*/
	private float paddingTop = 0f;
	/**左边间距*/
	private float paddingLeft = 0f;
	/**Image高度*/
	private float imgHeight = 0f;
	/**自定义的view的高度*/
	private float height = 0f;
	/**自定义的view的宽度*/
	private float width = 0f;
	/**arrow的最小高度*/
	private float arrowMinHeight = 0f;
	/**arrow的最大高度*/
	private float arrowMaxHeight = 0f;
	/**arrow的当前高度*/
	private float arrowCurHeight = 0f;
	/**image的x坐标*/
	private float imgX = 0f;
	/**image的Y坐标*/
	private float imgY = 0f;

	
	/**
	 * The constructors read this field before anything sets it, so they pass 0 to init, which puts
	 * the arrow at the bottom of its range.
	 */
	int x;
	
	public MySeekbarBpLow(Context context) {
		super(context);
		init(x);
	}

	public MySeekbarBpLow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(x);
	}

	/**
	 * This constructor does not call init, so every size stays 0 and onMeasure reports 0 by 0
	 * until setArr runs.
	 */
	public MySeekbarBpLow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 */
	public void init(int x) {
		// All sizes are drawable minimum dimensions in pixels. The view is as wide as the
		// background plus the arrow, and the background is shifted right by the arrow's width and
		// down by half the arrow's height.
		Drawable bg = this.getResources().getDrawable(R.drawable.low);
		Drawable arrow = this.getResources().getDrawable(R.drawable.arrow);
		imgHeight = this.getResources().getDrawable(R.drawable.button_aqua).getMinimumHeight();
		// getMinimumHeight returns an int, so the half is integer division: an arrow 25 pixels
		// high adds 12.
		height = bg.getMinimumHeight() + arrow.getMinimumHeight() / 2;
		width = bg.getMinimumWidth() + arrow.getMinimumWidth();
		paddingTop = arrow.getMinimumHeight() / 2;
		paddingLeft = arrow.getMinimumWidth();
		// Six slots of imgHeight with four gaps between them; for example, a background 400 high
		// with slots 40 high gives (400 - 240) / 4 = 40.
		spacing = (bg.getMinimumHeight() - imgHeight * 6) / 4;
		arrowMinHeight = imgHeight / 2;
		// Maps x from 0..100 to a top offset between height - imgHeight and 0, so a larger x draws
		// the arrow higher. For example, height 312, imgHeight 40 and x 25 give 75 * 272 / 100 =
		// 204. Values outside 0..100 put the arrow outside that span.
		arrowCurHeight = (100-x) *(height-imgHeight) / 100.0f;
		arrowMaxHeight = arrowMinHeight + imgHeight * 5 + spacing * 4;
		imgX = (float) (paddingLeft + width/4.5);
		imgY = imgHeight / 2 + paddingTop;	
	}
	
	/**
	 * Same arithmetic as init, except that the arrow size comes from the given resource id, which
	 * is also kept for onDraw.
	 */
	public void setArr(int x,int arr){
		this.arr = arr;
		Drawable bg = this.getResources().getDrawable(R.drawable.low);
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
		// Both bitmaps are decoded from resources on every draw; the DrawAllocation lint
		// suppression covers these allocations.
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.low),
				paddingLeft, paddingTop, null);
		// 0 is not a valid resource id, so nothing is decoded for the arrow before setArr supplies
		// one.
		if (arr != 0) {
			canvas.drawBitmap(
					BitmapFactory.decodeResource(getResources(), arr),
					0, arrowCurHeight, null);
		}

	}
	
	private float setImageY(int i) {
		// Moves down one slot plus one gap per index from imgY. For example, i = 2 gives imgY + 2
		// * (spacing + imgHeight).
		return imgY + (spacing + imgHeight) * i;

	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Ignores the parent's measure specs and reports the image-based size, truncated to whole
		// pixels.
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
		// Requires a listener to be set beforehand; the setter ignores null, so a listener cannot
		// be cleared.
		mOnSeekBarChangeListener.onProgressChanged(moveColor);
	}
	
	
	private void attemptClaimDrag() {
		if (getParent() != null) {
			// Keeps ancestors from intercepting the rest of the current touch gesture. A view that
			// is not attached has no parent, hence the check.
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
		// Only key-down events are remapped and sent again; any other action returns false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			KeyEvent newEvent;
			// Rotates the arrow keys: up becomes right, right becomes up, down becomes left and
			// left becomes down. The new event carries only the action and the key code.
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
			// dispatch calls this view's KeyEvent.Callback methods, such as onKeyDown, and their
			// result becomes the return value.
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
		// A null argument leaves any earlier listener in place.
		if ( onVerticalSeekbarChangeListener != null) {			
			mOnSeekBarChangeListener = onVerticalSeekbarChangeListener;
		}
	}
}
