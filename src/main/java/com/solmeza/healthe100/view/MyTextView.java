/*
 * Custom TextView that paints its own text one character at a time. It starts a new line at each
 * newline character, and also whenever the next glyph would not fit in the usable width. XML size
 * and colour attributes configure one shared Paint. onDraw then sets the view height to fit the
 * lines it drew.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import org.xclcharts.common.DensityUtil;

public class MyTextView extends TextView {

	private final String namespace = "http://schemas.android.com/apk/res/android";

	private String text;
	private float textSize;
	private int textColor;
	private Paint paint = new Paint();
	private float paddingLeft;
	private float paddingRight;
	private float marginLeft;
	private float marginRight;
	private float textShowWidth;

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = attrs.getAttributeValue(namespace, "text");

		// When the attribute is absent this falls back to 18 dp converted to pixels; the same
		// value also sets the line step in onDraw.
		textSize = attrs.getAttributeIntValue(namespace, "textSize", DensityUtil.dip2px(getContext(), 18));
		textColor =  attrs.getAttributeIntValue(namespace, "textColor", Color.BLACK);

		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 5);
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 5);

		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		// 消除锯齿
		paint.setAntiAlias(true);

	}
	/**
	 * Only the Paint colour changes here, and the new colour appears on the next onDraw.
	 */
	public void setMyTextColor(int color) {
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int line = 0;

		float lineWidth = 0f;

		textShowWidth = getWidth() - paddingLeft - paddingRight - marginLeft
				- marginRight;
		text = getText().toString();
		if (text != null) {
			char charAry[] = text.toCharArray();

			for (int i = 0; i < charAry.length; i++) {

				float charWidth = paint.measureText(charAry, i, 1);

				if (charAry[i] == '\n') {
					line++;
					lineWidth = 0;
					continue;
				} else {
					// Wrapping is per character. Example: width 200 minus paddings 5 and 5 gives
					// 190; with 180 already used, a 12 px glyph has only 10 left, so it moves down
					// a line.
					if ((textShowWidth - lineWidth) < charWidth) {
						line++;
						lineWidth = 0;
					}
				}
				if (line == 0)
					canvas.drawText(charAry, i, 1, paddingLeft + lineWidth,
							textSize * (line + 1), paint);
				else {
					canvas.drawText(charAry, i, 1, paddingLeft + lineWidth,
							textSize * (line + 1) + 5 * line, paint);
				}
				lineWidth += charWidth;

			}
			// The height counts one gap per line, the first included, so three lines of size 54
			// give 54*3+5*3 = 177.
			setHeight((int) (textSize * (line + 1) + 5 * (line + 1)));
		}
	}

}
