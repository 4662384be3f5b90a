/*
 * Renders a vertical gauge from a taller frame bitmap with an arrow on its left whose y position
 * tracks a 0 to 100 progress. init and setArr compute the size and offsets from drawable minimum
 * sizes; onMeasure and onDraw only read those fields. init never sets arrowResId, so the arrow is
 * drawn only after setArr supplies a resource that decodes. Key presses are rotated before
 * handling, and colour changes go to a listener that must be registered beforehand.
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

public class MySeekbarBp extends View {	
	private float spacing = 0; 
	private float paddingTop = 0; 
	private float paddingLeft = 0;
	private float imgHeight = 0; 
	private float height = 0; 
	private float width = 0; 
	private float arrowMinHeight = 0; 
	private float arrowMaxHeight = 0; 
	private float arrowCurHeight = 0; 
	private float imgX = 0; 
	private float imgY = 0; 
	/**
	 * No code here writes this field, so init always receives 0 from the constructors.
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
	public MySeekbarBp(Context context) {
		super(context);	
		init(progress);
	}
	
	public MySeekbarBp(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(progress);
	}
	
	/**
	 * Does not call init; the view measures 0 by 0 until setArr runs.
	 */
	public MySeekbarBp(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
	}
	
	/**
	 * Leaves arrowResId unchanged, so onDraw draws no arrow until setArr sets one.
	 */
	public void init(int progress){
		final Drawable bmpFrame = getResources().getDrawable(R.drawable.hight);
		final Drawable bmpArrow = getResources().getDrawable(R.drawable.arrow);
		final Drawable bmpImg = getResources().getDrawable(R.drawable.button_aqua);
		imgHeight = bmpImg.getMinimumHeight();
		// The full arrow height is added here, while setArr adds only half of it, so the two give
		// different view heights.
		height = bmpFrame.getMinimumHeight()+bmpArrow.getMinimumHeight() ;
		width = bmpFrame.getMinimumWidth() + bmpArrow.getMinimumWidth();
		paddingTop = bmpArrow.getMinimumHeight()/2;
		paddingLeft = bmpArrow.getMinimumWidth();
		
		// Leftover frame height after six image heights, split into four gaps: frame 500 and image
		// 50 give (500 - 300) / 4 = 50.
		spacing = (bmpFrame.getMinimumHeight() - imgHeight * 6) /4;
		arrowMinHeight = imgHeight/2;
		// Height 400 and imgHeight 50 give 350 at progress 0, 175 at 50 and 0 at 100; values
		// outside 0 to 100 fall outside that span.
		arrowCurHeight = (100-progress) * (height-imgHeight)/ 100f;
		arrowMaxHeight = arrowMinHeight + imgHeight*5 + spacing*4;		
		
		imgX = (float) (paddingLeft + width / 4.5);
		imgY = imgHeight / 2 + paddingTop;
	}
	
	/**
	 * Records the arrow resource for onDraw and recomputes every layout field from it; calling
	 * invalidate or requestLayout is left to the caller.
	 */
	public void setArr(int progress, int arrowResId){
		this.arrowResId = arrowResId;
		final Drawable bmpFrame = getResources().getDrawable(R.drawable.hight);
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
		final Bitmap bmpFrame = BitmapFactory.decodeResource(getResources(), R.drawable.hight);		
		canvas.drawBitmap(bmpFrame, paddingLeft,paddingTop, null);		
		@SuppressLint("DrawAllocation")
		final Bitmap bmpArrow = BitmapFactory.decodeResource(getResources(), arrowResId);
		// Draws the arrow only when decoding returned a bitmap.
		if (bmpArrow != null) {
			canvas.drawBitmap(bmpArrow, 0, arrowCurHeight, null);
		}
	}
	/**
	 * Slot t sits t times one image height plus one gap below imgY: with imgY 40, gap 50 and image
	 * 50, t 1 gives 140.
	 */
	private float setImageY(int t){
		return imgY + (spacing + imgHeight)*t;
	}
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Requested specs are not consulted; the size comes from the last init or setArr.
		setMeasuredDimension((int)width, (int)height);
	}
	
	void callBackColor(MoveColor color){
		// Throws if no listener was registered, since the field starts null.
		mOnSeekBarChangeListener.onProgressChanged(color);
	}
	
	private void attemptClaimDrag() {
		// Asks the parent chain not to intercept touches, so a drag on this view is not taken by a
		// scrolling container.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}	
	
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event) {  
		boolean dispatch = false;  
		// Key-up and other actions are not forwarded and report false.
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
			// The synthetic event carries only action and key code, and it reaches this view's
			// onKeyDown directly.
			dispatch = down.dispatch(this);    
		}  
		return dispatch;   
	} 

	public void setOnMyVerticalSeekbarChangeListener(final OnMyVerticalSeekbarChangeListener l) {
		// A null argument is ignored, so there is no way to remove a listener once set.
		if(l!=null){
			mOnSeekBarChangeListener = l;
		}
	}	
}
