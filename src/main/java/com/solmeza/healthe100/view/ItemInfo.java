/*
 * A plain holder that pairs any object with an ImageView through public fields.
 */
package com.solmeza.healthe100.view;

import android.widget.ImageView;

public class ItemInfo {
	public Object obj;
	public ImageView dragImgView;
}
