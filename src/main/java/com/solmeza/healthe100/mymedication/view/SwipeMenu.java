package com.solmeza.healthe100.mymedication.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a list row shows when it is swiped left, in order from left to right.
 */
public class SwipeMenu {

	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
