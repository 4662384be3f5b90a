package com.solmeza.healthe100.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that keeps the state for a moving scan line: an antialiased green fill paint, a
 * 5-pixel line height, an enabled flag, a direction mode and a top position.
 */
public class ZbarImageView extends ImageView
{
	private Paint paint;
	private int lineHeight = 5;
	private boolean lineEnable = Boolean.TRUE;

	public boolean isLineEnable()
	{
		return lineEnable;
	}

	public void setLineEnable(boolean lineEnable)
	{
		this.lineEnable = lineEnable;
		// Only enabling calls invalidate() to request a redraw, while disabling leaves the current
		// frame until the view is next redrawn.
		if (lineEnable)
		{
			this.invalidate();
		}
	}

	/**
	 * 上下动
	 */
	private final int LINE_MODE_ONE = 1;
	/**
	 * 下上动
	 */
	private final int LINE_MODE_TWO = 2;
	private int topY = 0;
	private int lineMode = LINE_MODE_ONE;

	public ZbarImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.FILL);
	}
}
