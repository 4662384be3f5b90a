/*
 * Describes one swipe-menu button, which SwipeMenuListView turns into a TextView. The title size
 * is applied in sp and the width in pixels. An item whose width is never set keeps 0 and so gives
 * a zero-wide button.
 */
package com.solmeza.healthe100.mymedication.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its background, title (text, size in sp, colour) and width in pixels.
 */
public class SwipeMenuItem {

	/**
	 * The context the button's TextView is created with.
	 */
	private Context mContext;
	private Drawable mBackground;
	private String mTitle;
	private int mTitleSize;
	/**
	 * A colour int, passed as it is to TextView.setTextColor.
	 */
	private int mTitleColor;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getTitleSize() {
		return mTitleSize;
	}

	public void setTitleSize(int titleSize) {
		mTitleSize = titleSize;
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}
}
