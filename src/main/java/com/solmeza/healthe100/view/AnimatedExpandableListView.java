package com.solmeza.healthe100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups can open and close with an animation: the children of a group
 * grow in from the top when it opens and shrink to the top before it closes. Its adapter must be an
 * AnimatedExpandableListAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int ANIMATION_DURATION = 300;

	private AnimatedExpandableListAdapter mAdapter;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(AnimatedExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
	}

	public void expandGroupWithAnimation(int groupPosition) {
		mAdapter.mExpandingGroup = groupPosition;
		expandGroup(groupPosition);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mAdapter.mExpandingGroup = -1;
			}
		}, ANIMATION_DURATION);
	}

	public void collapseGroupWithAnimation(final int groupPosition) {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			long packed = getExpandableListPosition(first + i);
			if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
					&& getPackedPositionGroup(packed) == groupPosition) {
				getChildAt(i).startAnimation(newScaleAnimation(1f, 0f));
			}
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				collapseGroup(groupPosition);
			}
		}, ANIMATION_DURATION);
	}

	private static Animation newScaleAnimation(float fromY, float toY) {
		ScaleAnimation animation = new ScaleAnimation(1f, 1f, fromY, toY);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Adapter of an AnimatedExpandableListView: subclasses give their children through
	 * getRealChildView and getRealChildrenCount.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		private int mExpandingGroup = -1;

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			// A recycled row may still hold the shrink of a closed group.
			if (groupPosition == mExpandingGroup) {
				view.startAnimation(newScaleAnimation(0f, 1f));
			} else {
				view.clearAnimation();
			}
			return view;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
