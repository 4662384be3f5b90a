/*
 * Builds two stacked TextViews in code: the description above, and below it a right-aligned toggle
 * that listens for clicks. setDesc parses the HTML and uses the caller's comment count to decide
 * whether the toggle is shown. Each click flips mCollapsed through setCollapsed, which keeps the
 * line limit and the toggle label in step with each other.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The comments under a record: HTML text that, when it holds more than COLLAPSED_LINES comments,
 * opens folded to that many lines, with a "展开"/"收起" toggle below it.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 3;

	private TextView mDescView;
	private TextView mToggleView;
	private boolean mCollapsed;

	public CollapsibleTextView(Context context) {
		super(context);
		init(context);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mDescView = new TextView(context);
		mDescView.setTextColor(Color.BLACK);
		addView(mDescView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mToggleView = new TextView(context);
		mToggleView.setTextColor(Color.rgb(0x0f, 0x4a, 0x68));
		mToggleView.setGravity(Gravity.RIGHT);
		mToggleView.setOnClickListener(this);
		addView(mToggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows desc (HTML) with count comments in it, folded when there are more than COLLAPSED_LINES.
	 */
	public void setDesc(String desc, TextView.BufferType type, int count) {
		mDescView.setText(Html.fromHtml(desc), type);
		// Folding depends on the caller's count, not on how many lines the text wraps to. Count 4
		// folds the text to three lines, and count 3 shows all of it and hides the toggle.
		if (count > COLLAPSED_LINES) {
			mToggleView.setVisibility(View.VISIBLE);
			setCollapsed(true);
		} else {
			mToggleView.setVisibility(View.GONE);
			setCollapsed(false);
		}
	}

	@Override
	public void onClick(View v) {
		setCollapsed(!mCollapsed);
	}

	private void setCollapsed(boolean collapsed) {
		mCollapsed = collapsed;
		// Integer.MAX_VALUE lifts the line limit completely while the text is expanded.
		mDescView.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
		mToggleView.setText(collapsed ? "展开" : "收起");
	}
}
