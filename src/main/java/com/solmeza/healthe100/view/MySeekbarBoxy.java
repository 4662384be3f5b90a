/*
 * Draws a vertical gauge: a frame bitmap shifted right by the arrow's width and down by half its
 * height, plus an arrow bitmap at the left edge whose top y comes from a progress value. init and
 * setArr derive the view size, padding and arrow position from drawable minimum sizes. onMeasure
 * reports that size and onDraw uses the stored offsets, so one of them must run before layout to
 * get a nonzero size. D-pad presses are remapped before handling, and colour changes go to a
 * separately registered listener.
 */
package com.solmeza.healthe100.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.branemex.health.e100.R;

public class MySeekbarBoxy extends View {	
	private float spacing = 0; 
	private float paddingTop = 0; 
	private float paddingLeft = 0;
	private float imgHeight = 0; 
	private float height = 0; 
	private float width = 0; 
	private float arrowMinHeight = 0; 
	private float arrowMaxHeight = 0; 
	/**
	 * Top y of the arrow in onDraw, where 0 is the top of the view.
	 */
	private float arrowCurHeight = 0; 
	private float imgX = 0; 
	private float imgY = 0; 
	/**
	 * Never assigned here, so both constructors that call init pass 0.
	 */
	int progress;
	int arrowResId;
	private OnMyVerticalSeekbarChangeListener mOnSeekBarChangeListener;

	public enum MoveColor{
		GREEN, AQUA, YELLOW, ORANGE, RED
	}
	
	public interface OnMyVerticalSeekbarChangeListener{
		void onProgressChanged(MoveColor color);
	}
	public MySeekbarBoxy(Context context) {
		super(context);	
		init(progress);
	}
	
	public MySeekbarBoxy(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(progress);
	}
	
	/**
	 * Skips init, so width, height and arrowResId stay 0 until setArr runs.
	 */
	public MySeekbarBoxy(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
	}
	
	/**
	 * Sizes come from drawable minimum sizes; halving the int arrow height rounds down, so 25
	 * gives 12.
	 */
	public void init(int progress){
		arrowResId = R.drawable.arrow;
		final Drawable bmpFrame = getResources().getDrawable(R.drawable.bgoxygen);
		final Drawable bmpArrow = getResources().getDrawable(R.drawable.arrow);
		final Drawable bmpImg = getResources().getDrawable(R.drawable.button_aqua);
		imgHeight = bmpImg.getMinimumHeight();
		height = bmpFrame.getMinimumHeight()+bmpArrow.getMinimumHeight()/2 ;
		width = bmpFrame.getMinimumWidth() + bmpArrow.getMinimumWidth();
		paddingTop = bmpArrow.getMinimumHeight()/2;
		paddingLeft = bmpArrow.getMinimumWidth();
		// Six image heights and four gaps fill the frame height: with frame 400 and image 40, the
		// gap is (400 - 240) / 4 = 40.
		spacing = (bmpFrame.getMinimumHeight() - imgHeight * 6) /4;
		arrowMinHeight = imgHeight/2;
		// With height 300 and imgHeight 40, progress 0 gives 260 (bottom), 50 gives 130 and 100
		// gives 0 (top).
		arrowCurHeight = (100-progress) * (height-imgHeight)/ 100f;
		arrowMaxHeight = arrowMinHeight + imgHeight*5 + spacing*4;		
		
		imgX = (float) (paddingLeft + width / 4.5);
		imgY = imgHeight / 2 + paddingTop;
	}
	
	/**
	 * Same derivation as init, but the arrow size and drawn arrow come from the given resource; it
	 * neither invalidates nor requests layout itself.
	 */
	public void setArr(int progress, int arrowResId){
		this.arrowResId = arrowResId;
		final Drawable bmpFrame = getResources().getDrawable(R.drawable.bgoxygen);
		final Drawable bmpArrow = getResources().getDrawable(arrowResId);
		final Drawable bmpImg = getResources().getDrawable(R.drawable.button_aqua);
		
		imgHeight = bmpImg.getMinimumHeight();
		height = bmpFrame.getMinimumHeight()+bmpArrow.getMinimumHeight()/2 ;
		width = bmpFrame.getMinimumWidth() + bmpArrow.getMinimumWidth();
		paddingTop = bmpArrow.getMinimumHeight()/2;
		paddingLeft = bmpArrow.getMinimumWidth();
		spacing = (bmpFrame.getMinimumHeight() - imgHeight * 6) /4;
		arrowMinHeight = imgHeight/2;
		arrowCurHeight = (100-progress) * (height-imgHeight)/ 100f;
		arrowMaxHeight = arrowMinHeight + imgHeight*5 + spacing*4;		
		
		imgX = (float) (paddingLeft + width / 4.5);
		imgY = imgHeight / 2 + paddingTop;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		@SuppressLint("DrawAllocation")
		final Bitmap bmpFrame = BitmapFactory.decodeResource(getResources(), R.drawable.bgoxygen);		
		// The padding leaves a column at x 0 for the arrow and a half-arrow margin so it can reach
		// the frame's top edge.
		canvas.drawBitmap(bmpFrame, paddingLeft,paddingTop, null);		
		@SuppressLint("DrawAllocation")
		final Bitmap bmpArrow = BitmapFactory.decodeResource(getResources(), arrowResId);
		// arrowResId is 0 until init or setArr runs.
		canvas.drawBitmap(bmpArrow, 0, arrowCurHeight, null);		
	}
	/**
	 * Returns the y of the t-th image slot, one image plus one gap per step: imgY 30, gap 10,
	 * image 40 and t 2 give 130.
	 */
	private float setImageY(int t){
		return imgY + (spacing + imgHeight)*t;
	}
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored; the stored float sizes are truncated to ints.
		setMeasuredDimension((int)width, (int)height);
	}
	
	/**
	 * A listener must be registered first, because the field starts null.
	 */
	void callBackColor(MoveColor color){
		mOnSeekBarChangeListener.onProgressChanged(color);
	}
	
	private void attemptClaimDrag() {
		if (getParent() != null) {
			// Stops an enclosing container such as a scroll view from taking over touch events
			// during a drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}	
	
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event) {  
		boolean dispatch = false;  
		// Only key-down events are remapped; any other action returns false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) { 
			KeyEvent down;
			// the bar is vertical, so D-pad directions are rotated by a quarter turn
			switch (event.getKeyCode()) {  
			case KeyEvent.KEYCODE_DPAD_UP:
				down = new KeyEvent(KeyEvent.ACTION_DOWN, 
						KeyEvent.KEYCODE_DPAD_RIGHT);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				down = new KeyEvent(KeyEvent.ACTION_DOWN, 
						KeyEvent.KEYCODE_DPAD_LEFT);
				break; 
			case KeyEvent.KEYCODE_DPAD_LEFT:
				down = new KeyEvent(KeyEvent.ACTION_DOWN, 
						KeyEvent.KEYCODE_DPAD_DOWN);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				down = new KeyEvent(KeyEvent.ACTION_DOWN, 
						KeyEvent.KEYCODE_DPAD_UP);
				break;
			default: 
				down = new KeyEvent(KeyEvent.ACTION_DOWN, 
						event.getKeyCode());
				break;  
			}  
			// The new event goes to this view's onKeyDown rather than super.dispatchKeyEvent, and
			// that result is returned as the handled flag.
			dispatch = down.dispatch(this);    
		}  
		return dispatch;   
	} 

	public void setOnMyVerticalSeekbarChangeListener(final OnMyVerticalSeekbarChangeListener l) {
		// A null argument is ignored, so the previous listener stays and cannot be cleared here.
		if(l!=null){
			mOnSeekBarChangeListener = l;
		}
	}	
}
