// Stand-in for com.loopj.android.image.EgretImageView, the app's own image view placed in the
// smart-image-view package (the app's R declares a styleable EgretImageView with borderRadius,
// type, deal and src). It loads pictures like SmartImageView. The styleable is not read: the app's
// R is not available to the stand-ins, so the view does not clip to a circle or rounded corners.
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;

public class EgretImageView extends SmartImageView {
	public EgretImageView(Context context) {
		super(context);
	}

	public EgretImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EgretImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
