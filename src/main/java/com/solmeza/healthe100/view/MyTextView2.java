/*
 * TextView variant that draws its text glyph by glyph. It breaks lines at newline characters and
 * whenever the next glyph would overflow the width left after paddings and margins. The default
 * colour comes from an app colour resource, and lines are spaced 8 px apart. Attributes read in
 * the constructor feed a single Paint, which onDraw uses before resizing the view to the line
 * count.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.branemex.health.e100.R;

import org.xclcharts.common.DensityUtil;

public class MyTextView2 extends TextView {
	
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
	public MyTextView2(Context context,AttributeSet attrs) {
		super(context,attrs);
		text = attrs.getAttributeValue(namespace, "text");
		
		textSize = attrs.getAttributeIntValue(namespace, "textSize", DensityUtil.dip2px(getContext(), 18));
		// If the textColor attribute is missing, the history time colour resource is used.
		textColor =  attrs.getAttributeIntValue(namespace, "textColor", getResources().getColor(R.color.history_color_time));
		
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 5);
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 5);
		
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		// 消除锯齿
		paint.setAntiAlias(true);

	}

	public void setMyTextColor(int color) {
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int line = 0;

		float lineWidth = 0f;
		
		textShowWidth = getWidth()-paddingLeft-paddingRight-marginLeft
				-marginRight;
		text=getText().toString();
		if (text != null) {
			char charAry[] = text.toCharArray();
			
			for (int i=0;i<charAry.length;i++) {

				float charWidth = paint.measureText(charAry, i, 1);

				if(charAry[i] == '\n'){
					line++;
					lineWidth = 0;
					continue;
				}else {
					// Example: with 190 px usable and 185 used, a 10 px glyph has only 5 px left
					// and starts the next line at x = paddingLeft.
					if ((textShowWidth - lineWidth) < charWidth) {
						line++;
						lineWidth = 0;
					}
				}
				if (line == 0)
					canvas.drawText(charAry, i, 1, paddingLeft + lineWidth, textSize * (line + 1),
							paint);
				else
				{
					canvas.drawText(charAry, i, 1, paddingLeft + lineWidth, textSize * (line + 1) + 8 * line,
							paint);
				}
				lineWidth += charWidth;
				
			}
			// Three lines of size 40 give 40*3+8*3 = 144 px.
			setHeight((int) (textSize * (line + 1) + 8 * (line + 1)));
		}
	}

}
