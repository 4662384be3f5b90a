/*
 * CompoundButton supplies the checked state and the toggle on tap, and init makes the button
 * clickable; this class only sizes and paints it. onMeasure asks for at least 60x30 dp, or the
 * bottom image's size if that is larger. onDraw paints the image, or a grey rounded track without
 * one, and then a white half-width knob on the side that isChecked picks.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-way slide switch: the bottom image (set with setmBottomRes) shows both choices, and a knob
 * covers the left half when unchecked and the right half when checked. A tap toggles it.
 */
public class Switch2Button extends CompoundButton {

	private static final int DEFAULT_WIDTH_DP = 60;
	private static final int DEFAULT_HEIGHT_DP = 30;

	private Drawable mBottom;
	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public Switch2Button(Context context) {
		super(context);
		init();
	}

	public Switch2Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Switch2Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTrackPaint.setColor(Color.LTGRAY);
		mKnobPaint.setColor(Color.WHITE);
		setClickable(true);
	}

	public void setmBottomRes(int resId) {
		mBottom = getResources().getDrawable(resId);
		// A new image can change the wanted size, so a layout pass is requested as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Redrawing here moves the knob on every state change, whether it comes from a tap or from
		// code.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Converts dp to pixels: at density 2 the default is 120x60 px.
		int width = (int) (DEFAULT_WIDTH_DP * density);
		int height = (int) (DEFAULT_HEIGHT_DP * density);
		if (mBottom != null) {
			width = Math.max(width, mBottom.getIntrinsicWidth());
			height = Math.max(height, mBottom.getIntrinsicHeight());
		}
		// resolveSize lets an exact parent spec, or a smaller at-most spec, override the wanted
		// size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// A corner radius of half the height gives the track and the knob fully round ends.
		float corner = height / 2f;
		if (mBottom != null) {
			mBottom.setBounds(0, 0, width, height);
			mBottom.draw(canvas);
		} else {
			mRect.set(0, 0, width, height);
			canvas.drawRoundRect(mRect, corner, corner, mTrackPaint);
		}
		float left = isChecked() ? width / 2f : 0;
		// The 2 px inset keeps the track visible around the knob: in a 120x60 view, a checked knob
		// spans x 62..118 and y 2..58.
		mRect.set(left + 2, 2, left + width / 2f - 2, height - 2);
		canvas.drawRoundRect(mRect, corner, corner, mKnobPaint);
	}
}
