/*
 * Vertical gauge view that draws a background image and an arrow image to its left. The arrow's
 * vertical offset comes from a value x on a 0 to 100 scale. init, set and setArr each recompute
 * the same shared geometry fields from the minimum sizes of the chosen drawables. onMeasure
 * reports that size and onDraw positions the two bitmaps with it, so one of these methods must run
 * before layout. D-pad keys are remapped between axes, and a listener can receive MoveColor values
 * through callBackColor.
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

public class MyVerticalSeekbar extends View{

	
	private float spacing = 0;
	private float paddingTop = 0;               //距离顶部的位距离
	private float paddingLeft = 0;              //距离左边的位距离
	private float imgHeight = 0;                  //图片的高度
	private float height = 0;                   //控件高度
	private float width = 0;                    //控件宽度
	private float arrowMinHeight = 0;           //箭头滑动最小高度
	private float arrowMaxHeight = 0;           //箭头滑动的最大高度
	private float arrowCurHeight = 0;           //箭头滑动的的当前高度
	
	private float imgX = 0;                       //显示区域的X
	private float imgY = 0;                       //显示区域的Y
	
	private OnMyVerticalSeekbarChangeListener mOnSeekBarChangeListener;
	/**
	 * The two-argument constructors pass this field to init. Because it is an unset int it is 0
	 * there, which places the arrow at its lowest offset, height - imgHeight.
	 */
	int x;
	
	/**
	 * These drawable ids are decoded on every onDraw; set and setArr replace them.
	 */
	int backgroundResId;
	int arrowResId;
	
	public MyVerticalSeekbar(Context context) {
		super(context);
		init(x);
		// These self-assignments have no effect; init already set backgroundResId and arrowResId.
		backgroundResId = backgroundResId;
		arrowResId = arrowResId;
	}
	
	public MyVerticalSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(x);
		backgroundResId = backgroundResId;
		arrowResId = arrowResId;
		
	}

	public MyVerticalSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化高度参数
	 */
	public void init(int x) {
		// Starts from the default background and arrow drawables and derives every size and offset
		// from their minimum dimensions.
		Drawable resourceImg = getResources().getDrawable(R.drawable.bloodsugar_display1);
		backgroundResId = R.drawable.bloodsugar_display1;
		arrowResId = R.drawable.arrow;
		Drawable resourceArrow = getResources().getDrawable(R.drawable.arrow);
				 
		// The slot height comes from a separate drawable, not from the background.
		imgHeight = getResources().getDrawable(R.drawable.button_aqua).getMinimumHeight();
		// getMinimumHeight returns an int, so halving truncates; a 25 px arrow adds 12.
		height = resourceImg.getMinimumHeight() + (resourceArrow.getMinimumHeight()/2);
		width = resourceImg.getMinimumWidth() + resourceArrow.getMinimumWidth();
		paddingTop = resourceArrow.getMinimumHeight()/2;
		paddingLeft = resourceArrow.getMinimumWidth();
		// With a 400 px background and 40 px slots, this gives (400 - 6*40)/4 = 40 px.
		spacing = (resourceImg.getMinimumHeight() - imgHeight * 6)/4;
		
		arrowMinHeight = imgHeight/2;
		// x = 100 puts the arrow top at 0 and x = 0 puts it at height - imgHeight. With height 300
		// and imgHeight 40, x = 25 gives 75*260/100 = 195. Values outside 0 to 100 are not
		// clamped.
		arrowCurHeight= (100 - x) * (height - imgHeight)/100;
		// Continuing the example: 20 + 200 + 160 = 380.
		arrowMaxHeight = arrowMinHeight + imgHeight*5 + spacing*4;
		
		imgX = (float)(paddingLeft + width/4.5);
		imgY = imgHeight/2 + paddingTop;
		
	}
	
	/**
	 * Swaps the background and recomputes geometry for value x. Arrow sizes still come from
	 * R.drawable.arrow, and arrowResId keeps its current value.
	 */
	public void set(int x, int backgroundResId) {
		this.backgroundResId = backgroundResId;
		Drawable resourceImg = getResources().getDrawable(backgroundResId);
		Drawable resourceArrow = getResources().getDrawable(R.drawable.arrow);
				 
		imgHeight = getResources().getDrawable(R.drawable.button_aqua).getMinimumHeight();
		height = resourceImg.getMinimumHeight() + (resourceArrow.getMinimumHeight()/2);
		width = resourceImg.getMinimumWidth() + resourceArrow.getMinimumWidth();
		paddingTop = resourceArrow.getMinimumHeight()/2;
		paddingLeft = resourceArrow.getMinimumWidth();
		spacing = (resourceImg.getMinimumHeight() - imgHeight * 6)/4;
		
		arrowMinHeight = imgHeight/2;
		arrowCurHeight = (100 - x) * (height - imgHeight)/100;
		arrowMaxHeight = arrowMinHeight + imgHeight*5 + spacing*4;
		
		imgX = (float)(paddingLeft + width/4.5);
		imgY = imgHeight/2 + paddingTop;
		
	}
	
	/**
	 * Like set, but it also replaces the arrow drawable, whose size then drives paddingTop,
	 * paddingLeft and the overall width.
	 */
	public void setArr(int x, int backgroundResId, int arrowResId) {
		this.backgroundResId = backgroundResId;
		this.arrowResId = arrowResId;
		Drawable resourceImg = getResources().getDrawable(backgroundResId);
		Drawable resourceArrow = getResources().getDrawable(arrowResId);
				 
		imgHeight = getResources().getDrawable(R.drawable.button_aqua).getMinimumHeight();
		height = resourceImg.getMinimumHeight() + (resourceArrow.getMinimumHeight()/2);
		width = resourceImg.getMinimumWidth() + resourceArrow.getMinimumWidth();
		paddingTop = resourceArrow.getMinimumHeight()/2;
		paddingLeft = resourceArrow.getMinimumWidth();
		spacing = (resourceImg.getMinimumHeight() - imgHeight * 6)/4;
		
		arrowMinHeight = imgHeight/2;
		arrowCurHeight = (100 - x) * (height - imgHeight)/100;
		arrowMaxHeight = arrowMinHeight + imgHeight*5 + spacing*4;
		
		imgX = (float)(paddingLeft + width/4.5);
		imgY = imgHeight/2 + paddingTop;
		
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		// Both bitmaps are decoded from resources on each draw. The background is shifted right by
		// the arrow width and down by half its height. The arrow is drawn at x 0 with its top at
		// arrowCurHeight.
		super.onDraw(canvas);
		
		//图片
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), backgroundResId), paddingLeft, paddingTop, null);
		//箭头
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), arrowResId), 0, arrowCurHeight, null);
		
	}
	
	/**
	 * 根据序号设置图片显示的Y轴位置
	 */
	private float setImageY(int i) {
		// Each index steps down one slot plus one gap; with both at 40, index 2 is 160 px below
		// imgY.
		return imgY + (spacing + imgHeight) * i;
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the size computed from the drawables and ignores the parent's measure specs.
		setMeasuredDimension((int)width, (int)height);
	}
	

	/**
	 * These are the values passed to OnMyVerticalSeekbarChangeListener.
	 */
	public enum MoveColor {
		GREEN,AQUA,YELLOW, ORANGE, RED
	}
	
	/**
	 * 滑动里面的回调
	 * @param seekbarStats
	 */
	void callBackColor(MoveColor seekbarStats) {
		mOnSeekBarChangeListener.onProgressChanged(seekbarStats);
	}
	
	/**
	 * 設置父母不攔截事件
	 */
	private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are remapped; every other action returns false as unhandled.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyEvent simulatedEvent = null;
            // Swaps the D-pad axes: up becomes right, right becomes up, down becomes left, left
            // becomes down. Other codes are re-sent unchanged. KeyEvent.dispatch delivers the new
            // event to this view's onKeyDown, not back into dispatchKeyEvent.
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            	simulatedEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                return simulatedEvent.dispatch(this);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            	simulatedEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
                return simulatedEvent.dispatch(this);
            case KeyEvent.KEYCODE_DPAD_DOWN:
            	simulatedEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
                return simulatedEvent.dispatch(this);
            case KeyEvent.KEYCODE_DPAD_LEFT:
            	simulatedEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
                return simulatedEvent.dispatch(this);
            default:
            	simulatedEvent = new KeyEvent(KeyEvent.ACTION_DOWN, event.getKeyCode());
                return simulatedEvent.dispatch(this);
            }
        }
        return false;
    }
	
	
	public interface OnMyVerticalSeekbarChangeListener {
		void onProgressChanged(MoveColor seekbarStats);
	}
	
	public void setOnMyVerticalSeekbarChangeListener(OnMyVerticalSeekbarChangeListener mOnSeekBarChangeListener) {
		// A null argument is ignored, so any earlier listener stays in place.
		if(mOnSeekBarChangeListener != null) {
			this.mOnSeekBarChangeListener = mOnSeekBarChangeListener;
		}
	}
	
}
