/*
 * Draws a fixed 80 by 30 pixel two-label toggle shape and logs which half a press lands on.
 * onMeasure stores the measured size, but onDraw overwrites width and height with the fixed
 * values, so after the first draw the split used in onTouchEvent is at x = 40. No on/off state is
 * kept, and nothing is redrawn on touch.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮
 */
public class SwitchButton extends View {

	private int width;
	private int height;
	private Paint mPaint;
	private static final String Tag = "ToogleButton";

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Log.d(Tag, "init()");

		mPaint = new Paint();
		mPaint.setColor(Color.GRAY);//设置画笔颜色
		mPaint.setAlpha(0xff);//设置纯色
		mPaint.setAntiAlias(true);//防止有锯齿
	}

	@Override
	protected void onDraw(Canvas canvas) {

		RectF rectF = new RectF();

		//全局控件
		width = 80;
		height = 30;
		rectF.set(0, 0, width, height);
		mPaint.setColor(Color.GRAY);
		canvas.drawRoundRect(rectF, 7, 7, mPaint);

		//按钮
		mPaint.setColor(Color.BLUE);
		RectF tButton = new RectF();
		tButton.set(0, 0, width / 2, height);
		canvas.drawRoundRect(tButton, 7, 7, mPaint);

		//按钮文本
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(23);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTypeface(Typeface.DEFAULT);
		// With centred alignment these x values are the label centres, and y 25 is the text
		// baseline inside the 30 px tall track.
		canvas.drawText("新版", 15, 25, mPaint);
		canvas.drawText("旧版", 57, 25, mPaint);

		mPaint.setColor(Color.RED);
		RectF button = new RectF();
		button.set(0, 0, width / 2, height);
		canvas.drawRoundRect(button, 7, 7, mPaint);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d(Tag, "widthMeasureSpec =" + widthMeasureSpec);
		Log.d(Tag, "heightMeasureSpec = " + heightMeasureSpec);

		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);

		Log.d(Tag, "width=" + width);
		Log.d(Tag, "height=" + height);

		// The view still reports its size through the default measurement; the stored values are
		// read only by onTouchEvent until onDraw replaces them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			Log.d(Tag, "x = " + x + ", y =" + y);
			if (x < (width / 2)) {
				Log.d(Tag, "开");
			} else {
				Log.d(Tag, "关");
			}
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}

}
